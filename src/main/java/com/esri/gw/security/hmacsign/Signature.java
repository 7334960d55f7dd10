/*
 * Recomputes a request's signature from its method, URI and parameters with the account-side
 * generator, then compares it with the signature the request carries.
 */
package com.esri.gw.security.hmacsign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks the HMAC signature a request carries in its signature parameter: the HMAC-SHA256 (see
 * com.esri.gw.account.asm.Signature) of its method, URI and other parameters, with the shared secret key.
 */
public class Signature {
    private final String secretKey;
    private final String signatureParamName;

    public Signature(String secretKey, String signatureParamName) {
        this.secretKey = secretKey;
        this.signatureParamName = signatureParamName;
    }

    public boolean checkSignature(HttpServletRequest request) {
        String given = request.getParameter(signatureParamName);
        // A request with no signature, or a checker with no key, fails instead of throwing.
        if (given == null || secretKey == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Only the first value of a repeated parameter is kept, because getParameter returns that
        // one.
        for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            params.put(name, request.getParameter(name));
        }
        String expected = new com.esri.gw.account.asm.Signature(secretKey, signatureParamName)
                .generateSignature(request.getMethod(), request.getRequestURI(), null, params);
        // MessageDigest.isEqual takes the same time wherever the two byte arrays first differ.
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }
}
