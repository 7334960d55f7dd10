package com.esri.arcgis.discovery.json;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of the wrong type; the sharing API's
 * JSON classes extend these, so their callers catch it as com.esri.gw.util.json.JSONException.
 */
public class JSONException extends com.esri.gw.util.json.JSONException {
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
