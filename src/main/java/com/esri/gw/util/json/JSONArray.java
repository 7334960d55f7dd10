/*
 * Gives the sharing API a JSON array of the base discovery type whose nested containers and
 * chained results are this package's kinds. Constructors pass parsing to this package's
 * JSONTokener, and the two factory overrides make the base build this package's JSONObject and
 * JSONArray. Each other override calls the base method and casts what it returns, so callers chain
 * calls and read nested values without casting.
 */
package com.esri.gw.util.json;

import java.util.Collection;
import java.util.Map;

/**
 * The sharing API's JSON array: com.esri.arcgis.discovery.json.JSONArray, whose nested objects
 * and arrays are of this package's kind.
 */
public class JSONArray extends com.esri.arcgis.discovery.json.JSONArray {

    public JSONArray() {
    }

    public JSONArray(JSONTokener x) {
        super(x);
    }

    /**
     * Parsing goes through this package's JSONTokener, whose factories yield this package's
     * objects and arrays.
     */
    public JSONArray(String source) {
        this(new JSONTokener(source));
    }

    public JSONArray(Collection<?> values) {
        super(values);
    }

    /**
     * A factory override: any base code that calls it gets this package's JSONObject rather than
     * the base kind.
     */
    @Override
    protected JSONObject newObject() {
        return new JSONObject();
    }

    @Override
    protected JSONArray newArray() {
        return new JSONArray();
    }

    /**
     * Each put cast relies on the base returning an instance of this package's JSONArray; anything
     * else throws ClassCastException.
     */
    @Override
    public JSONArray put(Object value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(boolean value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(int value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(long value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(double value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(Collection<?> value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(Map<?, ?> value) {
        return (JSONArray) super.put(value);
    }

    @Override
    public JSONArray put(int index, Object value) {
        return (JSONArray) super.put(index, value);
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return (JSONObject) super.getJSONObject(index);
    }

    @Override
    public JSONArray getJSONArray(int index) {
        return (JSONArray) super.getJSONArray(index);
    }

    @Override
    public JSONObject optJSONObject(int index) {
        return (JSONObject) super.optJSONObject(index);
    }

    @Override
    public JSONArray optJSONArray(int index) {
        return (JSONArray) super.optJSONArray(index);
    }

    @Override
    public JSONObject toJSONObject(com.esri.arcgis.discovery.json.JSONArray names) {
        return (JSONObject) super.toJSONObject(names);
    }
}
