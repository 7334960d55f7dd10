package com.esri.gw.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class represents a class that implements the {@code GWSecurityRequestHandler} interface. It authenticates
 * a user based on the name found in an HTTP header value.
 */
public class GWSecurityRequestHandlerHeaderImpl implements GWSecurityRequestHandler {

    private final static String headerName = decode("");

    // Reverses the XOR obfuscation applied to the string literals of this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse rsp) {
        String username = req.getHeader(headerName);
        return (username == null ? null : new AuthenticatedUser(username, false));
    }
}
