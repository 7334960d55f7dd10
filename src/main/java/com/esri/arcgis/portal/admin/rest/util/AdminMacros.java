package com.esri.arcgis.portal.admin.rest.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The JSON objects the administration API answers with (success, warning, error) and checks of
 * request parameters.
 */
public class AdminMacros {

    public static JSONObject createOperationSuccessObject() {
        return new JSONObject().put("status", "success");
    }

    public static JSONObject createJSONErrorObject(String message) {
        return createJSONErrorObject(message, 500, null);
    }

    public static JSONObject createJSONErrorObject(String message, int code, String[] details) {
        JSONObject jo = new JSONObject();
        jo.put("status", "error");
        jo.put("messages", new JSONArray().put(message == null ? "" : message));
        jo.put("code", code);
        if (details != null) {
            JSONArray array = new JSONArray();
            for (String detail : details) {
                array.put(detail);
            }
            jo.put("details", array);
        }
        return jo;
    }

    public static JSONObject createJSONWarningObject(String message, String[] details) {
        JSONObject jo = new JSONObject();
        jo.put("status", "warning");
        jo.put("messages", new JSONArray().put(message == null ? "" : message));
        if (details != null) {
            JSONArray array = new JSONArray();
            for (String detail : details) {
                array.put(detail);
            }
            jo.put("details", array);
        }
        return jo;
    }

    /** The answer to an operation that changes something asked for with GET. */
    public static JSONObject postOnlyRequest() {
        return createJSONErrorObject("This operation is supported only with an HTTP POST request.", 405, null);
    }

    /** The value as an integer; the default when it is empty; an error when it is no integer. */
    public static int getValidInteger(String value, String name, int defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The value '" + value + "' of " + name + " is not an integer.");
        }
    }
}
