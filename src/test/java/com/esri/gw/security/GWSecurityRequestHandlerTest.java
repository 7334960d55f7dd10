package com.esri.gw.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class GWSecurityRequestHandlerTest {

    /** A request whose trusted header and remote user are both the given name, or absent when it is null. */
    private static HttpServletRequest request(String name) {
        return (HttpServletRequest) Proxy.newProxyInstance(GWSecurityRequestHandlerTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeader":
                        case "getRemoteUser":
                            return name;
                        default:
                            return null;
                    }
                });
    }

    @Test
    void headerHandlerGivesTheHeaderUserAndNoUserWithoutTheHeader() {
        GWSecurityRequestHandler handler = new GWSecurityRequestHandlerHeaderImpl();
        assertEquals("alice", handler.extractUserFromRequest(request("alice"), null).getUsername());
        assertNull(handler.extractUserFromRequest(request(null), null));
    }

    @Test
    void containerHandlerGivesTheRemoteUserAndNoUserWhenNoneSignedIn() {
        GWSecurityRequestHandler handler = new GWSecurityRequestHandlerReqUserImpl();
        assertEquals("alice", handler.extractUserFromRequest(request("alice"), null).getUsername());
        assertNull(handler.extractUserFromRequest(request(null), null));
    }
}
