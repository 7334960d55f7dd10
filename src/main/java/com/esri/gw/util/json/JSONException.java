package com.esri.gw.util.json;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of the wrong type.
 */
public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
