/*
 * Gives the sharing API a JSON object of the base discovery type whose nested containers and
 * chained results are this package's kinds. Parsing constructors go through this package's
 * JSONTokener, and the two factory overrides make the base build this package's JSONObject and
 * JSONArray. The put, accessor and names overrides cast the base's result, so chains and nested
 * reads need no casts. Writing renders the whole object with toString and wraps any IOException in
 * the unchecked JSONException.
 */
package com.esri.gw.util.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * The sharing API's JSON object: com.esri.arcgis.discovery.json.JSONObject, whose nested objects
 * and arrays are of this package's kind.
 */
public class JSONObject extends com.esri.arcgis.discovery.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(JSONTokener x) {
        super(x);
    }

    public JSONObject(String source) {
        this(new JSONTokener(source));
    }

    public JSONObject(Map<?, ?> values) {
        super(values);
    }

    public JSONObject(JSONObject source, String[] names) {
        super(source, names);
    }

    @Override
    protected JSONObject newObject() {
        return new JSONObject();
    }

    @Override
    protected JSONArray newArray() {
        return new JSONArray();
    }

    /**
     * The cast holds only while the base returns an instance of this package's JSONObject;
     * anything else throws ClassCastException.
     */
    @Override
    public JSONObject put(String key, Object value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject put(String key, boolean value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject put(String key, int value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject put(String key, long value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject put(String key, double value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject put(String key, Collection<?> value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject put(String key, Map<?, ?> value) {
        return (JSONObject) super.put(key, value);
    }

    @Override
    public JSONObject putOpt(String key, Object value) {
        return (JSONObject) super.putOpt(key, value);
    }

    @Override
    public JSONObject putOnce(String key, Object value) {
        return (JSONObject) super.putOnce(key, value);
    }

    @Override
    public JSONObject accumulate(String key, Object value) {
        return (JSONObject) super.accumulate(key, value);
    }

    @Override
    public JSONObject append(String key, Object value) {
        return (JSONObject) super.append(key, value);
    }

    @Override
    public JSONArray names() {
        return (JSONArray) super.names();
    }

    @Override
    public JSONArray toJSONArray(com.esri.arcgis.discovery.json.JSONArray names) {
        return (JSONArray) super.toJSONArray(names);
    }

    @Override
    public JSONObject getJSONObject(String key) {
        return (JSONObject) super.getJSONObject(key);
    }

    @Override
    public JSONArray getJSONArray(String key) {
        return (JSONArray) super.getJSONArray(key);
    }

    @Override
    public JSONObject optJSONObject(String key) {
        return (JSONObject) super.optJSONObject(key);
    }

    @Override
    public JSONArray optJSONArray(String key) {
        return (JSONArray) super.optJSONArray(key);
    }

    /**
     * Overrides the base write so all output goes through the indenting variant below with
     * indentFactor 0.
     */
    @Override
    public Writer write(Writer writer) {
        return write(writer, 0);
    }

    /**
     * Builds the full text in memory with toString(indentFactor) before writing any of it, then
     * writes it in one call; the writer is neither flushed nor closed, so the caller still owns
     * it.
     */
    public Writer write(Writer writer, int indentFactor) {
        try {
            writer.write(toString(indentFactor));
            return writer;
        } catch (IOException e) {
            // IOException is checked, so it is wrapped in the runtime JSONException, whose
            // constructor copies the cause's message as its own.
            throw new JSONException(e);
        }
    }
}
