/*
 * Checks two request handlers against a stub HttpServletRequest, and the online security store
 * against a stub account service. Each handler must return a user with the request's name, and
 * null when the request carries none. The store test raises the static AccessToken.debugFlag and
 * restores it in finally, so the change does not leak into other tests.
 */
package com.esri.gw.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.esri.agol.acc.client.AccountInfo;
import com.esri.gw.data.GWUser;

import org.junit.jupiter.api.Test;

class GWSecurityRequestHandlerTest {

    /** A request whose trusted header and remote user are both the given name, or absent when it is null. */
    private static HttpServletRequest request(String name) {
        return (HttpServletRequest) Proxy.newProxyInstance(GWSecurityRequestHandlerTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    // Every other request method returns null, so the handlers see no session,
                    // cookies or parameters.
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
        // With no name, the handler returns null rather than a user with an empty name.
        assertNull(handler.extractUserFromRequest(request(null), null));
    }

    @Test
    void containerHandlerGivesTheRemoteUserAndNoUserWhenNoneSignedIn() {
        GWSecurityRequestHandler handler = new GWSecurityRequestHandlerReqUserImpl();
        assertEquals("alice", handler.extractUserFromRequest(request("alice"), null).getUsername());
        assertNull(handler.extractUserFromRequest(request(null), null));
    }

    @Test
    void onlineStoreGivesNoUserWhenTheSignUpIsRefusedEvenWithTheDebugFlag() {
        GWSecurityStoreAgolImpl store = new GWSecurityStoreAgolImpl();
        // the account service refuses the sign-up (503) but knows the user afterwards
        store.setAccountInfo(new AccountInfo() {
            @Override
            public Map<String, String> getUserInfo(String username) {
                // Any name gets back a map that holds just that username.
                return Map.of("username", username);
            }

            @Override
            public long getUserStorageQuota(String username) {
                // Every user is given a quota of 1.
                return 1;
            }
        });
        // the user name pattern is one of the class's hidden strings, empty in this build
        GWUser user = new GWUser().setUsername("").setPassword("secret");
        // Saved first so that finally can put back whatever value it held before.
        boolean debug = AccessToken.debugFlag;
        AccessToken.debugFlag = true;
        try {
            // registerUser gives null for the refused sign-up.
            assertNull(store.registerUser(user));
        } finally {
            AccessToken.debugFlag = debug;
        }
    }
}
