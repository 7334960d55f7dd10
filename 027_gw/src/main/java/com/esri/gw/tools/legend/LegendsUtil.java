/*
 * Servlet helpers for the legend tool: a blank-string test, writers that send a JSON object as the
 * response body, a typed request-attribute getter and a lowercase hex encoder. Error replies nest
 * one JSON object inside another, with keys taken from a table filled at class load by XOR
 * unmasking.
 */
package com.esri.gw.tools.legend;

import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Legend toolbox util class.
 * 
 * 
 */
public class LegendsUtil {
    /**
     * Filled by the static block at the end; jsonError uses index 0 for the status code, 2 for the
     * reason and 1 for the outer key that wraps both.
     */
    private static final String[] jsonKeys;

    public static boolean isEmpty(String value) {

        // True for null, empty or whitespace-only input; for example, "  " trims to length 0 and
        // counts as empty.
        return !(value != null && value.trim().length() > 0);
    }

    public static void jsonError(String errorReason, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        JSONObject errorJson = new JSONObject();
        JSONObject jsonError = new JSONObject();

        // The code is 500 for every error, whatever the reason text.
        jsonError.put(jsonKeys[0], HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        jsonError.put(jsonKeys[2], errorReason);
        errorJson.put(jsonKeys[1], jsonError);

        jsonResponse(errorJson, request, response);
    }

    public static void jsonResponse(JSONObject json, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The writer is closed after flushing, so nothing more can be written to this response
        // after the call.
        response.getWriter().write(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
    }

    @SuppressWarnings({ "unchecked" })
    public static <T> T attr(ServletRequest request, String name) {
        // The cast is unchecked: the caller's target type fixes T, and a mismatch fails with
        // ClassCastException only where the result is used.
        return (T) request.getAttribute(name);
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    static String toHex(byte[] data) {
        boolean skipLoop = LegendException.skipLoop;
        int len = data.length;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < len) {
            // Masking with 0xff maps a signed byte to 0–255; for example, byte -1 becomes 255,
            // giving high and low nibbles 15 and 15, so "ff".
            int val = data[i] & 0xff;
            sb.append(HEX_DIGITS[(val >> 4) & 0xf]);
            sb.append(HEX_DIGITS[val & 0xf]);
            i++;
            if (skipLoop) {
                break;
            }
        }
        return sb.toString();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        // Same XOR scheme as in LegendRequest, but with a different five-value key.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        jsonKeys = new String[3];
        jsonKeys[0] = decode("");
        jsonKeys[1] = decode("");
        jsonKeys[2] = decode("");
    }
}
