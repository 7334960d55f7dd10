/*
 * Signs a parameter map with the account package's Signature and checks it with the hmacsign
 * Signature over a stub POST request. Both use the same secret and the signature parameter name.
 * Changing a value after signing, signing with another key, or dropping the signature must each
 * fail the check.
 */
package com.esri.gw.security.hmacsign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class SignatureTest {
    private static final String KEY = "shared-secret";

    /** A POST to /arcgis/sharing/rest/x with the given parameters. */
    private static HttpServletRequest request(Map<String, String> params) {
        return (HttpServletRequest) Proxy.newProxyInstance(SignatureTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter":
                            return params.get(args[0]);
                        case "getParameterNames":
                            // Names come from the map's keys, which include signature once it has
                            // been added.
                            return Collections.enumeration(params.keySet());
                        case "getMethod":
                            return "POST";
                        case "getRequestURI":
                            return "/arcgis/sharing/rest/x";
                        default:
                            return null;
                    }
                });
    }

    private static Map<String, String> signed(String key) {
        // Insertion order is kept here, but the signer gets a sorted TreeMap copy, so its result
        // does not depend on this order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("f", "json");
        // A name with a space and a value with an ampersand must come through signing and checking
        // unchanged.
        params.put("user name", "a&b");
        // The signer is given lower-case post while the request reports POST; the first test shows
        // the check still passes.
        String sig = new com.esri.gw.account.asm.Signature(key, "signature")
                .generateSignature("post", "/arcgis/sharing/rest/x", null, new TreeMap<String, String>(params));
        params.put("signature", sig);
        return params;
    }

    @Test
    void requestSignedWithTheSharedKeyPasses() {
        assertTrue(new Signature(KEY, "signature").checkSignature(request(signed(KEY))));
    }

    @Test
    void changedParameterWrongKeyOrNoSignatureFail() {
        Map<String, String> tampered = signed(KEY);
        // Changed after signing, so the signature no longer matches the parameters.
        tampered.put("f", "pjson");
        assertFalse(new Signature(KEY, "signature").checkSignature(request(tampered)));
        assertFalse(new Signature(KEY, "signature").checkSignature(request(signed("other"))));
        Map<String, String> unsigned = signed(KEY);
        unsigned.remove("signature");
        assertFalse(new Signature(KEY, "signature").checkSignature(request(unsigned)));
    }
}
