package com.esri.gw.account.asm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 request signatures: the string signed is the method, the URI path and the request's
 * parameters in canonical form (sorted by name, URL-encoded, joined with '&'), one per line.
 */
public class Signature {
    private static final String ALGORITHM = "HmacSHA256";

    private final String defaultSecretKey;
    private final String signatureParamName;

    /** @param signatureParamName the parameter that carries the signature; left out of what is signed */
    public Signature(String defaultSecretKey, String signatureParamName) {
        this.defaultSecretKey = defaultSecretKey;
        this.signatureParamName = signatureParamName;
    }

    public String getDefaultSecretKeyStr() {
        return defaultSecretKey;
    }

    public static String getParametersInCanonicalForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The base64 HMAC of the request with the given secret key (the default key when null). */
    public String generateSignature(String method, String uriPath, String secretKey, Map<String, String> params) {
        Map<String, String> signed = new TreeMap<String, String>(params);
        if (signatureParamName != null) {
            signed.remove(signatureParamName);
        }
        String key = secretKey == null ? defaultSecretKey : secretKey;
        String stringToSign = method.toUpperCase() + "\n" + uriPath + "\n" + getParametersInCanonicalForm(signed);
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot sign the request", e);
        }
    }
}
