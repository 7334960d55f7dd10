/*
 * Keeps an ordered list of JSON values, filled by parsing text from a JSONTokener or by put, and
 * writes it back as JSON text. Every value put in goes through wrapValue of the object newObject
 * makes, so a subclass that overrides newObject and newArray decides the kinds of nested values.
 * Gaps left by parsing, or by put at an index past the end, hold JSONObject.NULL, which lets opt
 * use Java null to mean out of range. The get methods throw JSONException where opt would give
 * null, and the opt methods return a default instead.
 */
package com.esri.arcgis.discovery.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ordered sequence of values, read from and written as JSON text.
 */
public class JSONArray implements Iterable<Object> {

    public static boolean flag;

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    public JSONArray(JSONTokener x) {
        if (x.nextClean() != '[') {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        // An empty "[]" ends the parse here with no elements.
        if (x.nextClean() == ']') {
            return;
        }
        x.back();
        while (true) {
            // A comma where a value should be marks a missing element, stored as NULL and the
            // comma pushed back as the separator: "[1,,2]" gives 1, NULL, 2.
            if (x.nextClean() == ',') {
                x.back();
                list.add(JSONObject.NULL);
            } else {
                x.back();
                list.add(x.nextValue());
            }
            char c = x.nextClean();
            // ';' separates values just as ',' does, and a separator right before ']' is allowed,
            // so "[1,]" gives one element.
            if (c == ',' || c == ';') {
                if (x.nextClean() == ']') {
                    return;
                }
                x.back();
            } else if (c == ']') {
                return;
            } else {
                throw x.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    public JSONArray(String source) {
        this(new JSONTokener(source));
    }

    /**
     * A null collection gives an empty array; elements are wrapped but not passed through
     * testValidity, unlike put.
     */
    public JSONArray(Collection<?> values) {
        if (values != null) {
            for (Object o : values) {
                list.add(newObject().wrapValue(o));
            }
        }
    }

    @Override
    public Iterator<Object> iterator() {
        return list.iterator();
    }

    public int length() {
        return list.size();
    }

    /**
     * Null only for an index out of range; a stored NULL comes back as that object.
     */
    public Object opt(int index) {
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    /**
     * A stored NULL is returned rather than rejected, since only Java null counts as not found.
     */
    public Object get(int index) {
        Object value = opt(index);
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return value;
    }

    public boolean isNull(int index) {
        return JSONObject.NULL.equals(opt(index));
    }

    public Object remove(int index) {
        return index < 0 || index >= list.size() ? null : list.remove(index);
    }

    public JSONArray put(Object value) {
        // The check runs before the value is wrapped, so a rejected value is never added.
        JSONObject.testValidity(value);
        list.add(newObject().wrapValue(value));
        return this;
    }

    public JSONArray put(boolean value) {
        return put(Boolean.valueOf(value));
    }

    public JSONArray put(int value) {
        return put(Integer.valueOf(value));
    }

    public JSONArray put(long value) {
        return put(Long.valueOf(value));
    }

    public JSONArray put(double value) {
        return put(Double.valueOf(value));
    }

    public JSONArray put(Collection<?> value) {
        // A null collection or map is stored as an empty array or object of this array's kind
        // rather than as NULL.
        return put(value == null ? newArray() : newObject().wrapValue(value));
    }

    public JSONArray put(Map<?, ?> value) {
        return put(value == null ? newObject() : newObject().wrapValue(value));
    }

    public JSONArray put(int index, Object value) {
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        JSONObject.testValidity(value);
        Object wrapped = newObject().wrapValue(value);
        // Past the end the list is padded with NULL up to the index: put(3, x) on a one-element
        // array gives a, NULL, NULL, x.
        if (index < list.size()) {
            list.set(index, wrapped);
        } else {
            while (index > list.size()) {
                list.add(JSONObject.NULL);
            }
            list.add(wrapped);
        }
        return this;
    }

    public String getString(int index) {
        Object value = get(index);
        // A value that is not a string is turned into text with toString, so a number or NULL
        // still yields a string here.
        return value instanceof String ? (String) value : value.toString();
    }

    public boolean getBoolean(int index) {
        Boolean b = JSONObject.toBoolean(get(index));
        // JSONObject.toBoolean gives null for a value it cannot read as a boolean, and that
        // becomes the exception here.
        if (b == null) {
            throw new JSONException("JSONArray[" + index + "] is not a boolean.");
        }
        return b;
    }

    public double getDouble(int index) {
        return JSONObject.toNumber(index, get(index)).doubleValue();
    }

    public int getInt(int index) {
        return JSONObject.toNumber(index, get(index)).intValue();
    }

    public long getLong(int index) {
        return JSONObject.toNumber(index, get(index)).longValue();
    }

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(int index) {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public String optString(int index) {
        return optString(index, "");
    }

    public String optString(int index, String defaultValue) {
        // Both an index out of range and a stored NULL give the default; optString(index) uses "".
        Object value = opt(index);
        return value == null || JSONObject.NULL.equals(value) ? defaultValue : value.toString();
    }

    public boolean optBoolean(int index) {
        return optBoolean(index, false);
    }

    public boolean optBoolean(int index, boolean defaultValue) {
        Boolean b = JSONObject.toBoolean(opt(index));
        return b == null ? defaultValue : b;
    }

    public int optInt(int index) {
        return optInt(index, 0);
    }

    public int optInt(int index, int defaultValue) {
        Number n = JSONObject.optNumber(opt(index));
        return n == null ? defaultValue : n.intValue();
    }

    public long optLong(int index) {
        return optLong(index, 0);
    }

    public long optLong(int index, long defaultValue) {
        Number n = JSONObject.optNumber(opt(index));
        return n == null ? defaultValue : n.longValue();
    }

    public double optDouble(int index) {
        // NaN is the default so that a missing number can be told apart from any stored one.
        return optDouble(index, Double.NaN);
    }

    public double optDouble(int index, double defaultValue) {
        Number n = JSONObject.optNumber(opt(index));
        return n == null ? defaultValue : n.doubleValue();
    }

    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(int index) {
        Object value = opt(index);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public JSONObject toJSONObject(JSONArray names) {
        // A null or empty name list, or an empty array, gives null rather than an empty object.
        if (names == null || names.length() == 0 || length() == 0) {
            return null;
        }
        JSONObject jo = newObject();
        // Each name is paired with the element at the same index; names past the array's end get
        // opt's null, and elements past the last name are dropped.
        for (int i = 0; i < names.length(); i++) {
            jo.put(names.getString(i), opt(i));
        }
        return jo;
    }

    /** An empty object of this array's kind; a subclass makes its own, and its nested values with it. */
    protected JSONObject newObject() {
        return new JSONObject();
    }

    /** An empty array of this array's kind. */
    protected JSONArray newArray() {
        return new JSONArray();
    }

    public List<Object> toList() {
        List<Object> result = new ArrayList<Object>(list.size());
        // Nested objects and arrays are converted all the way down, and NULL becomes Java null.
        for (Object v : list) {
            if (v instanceof JSONObject) {
                v = ((JSONObject) v).toMap();
            } else if (v instanceof JSONArray) {
                v = ((JSONArray) v).toList();
            } else if (JSONObject.NULL.equals(v)) {
                v = null;
            }
            result.add(v);
        }
        return result;
    }

    public String join(String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Elements are rendered by JSONObject.valueToString and joined with no brackets around
            // them.
            sb.append(JSONObject.valueToString(list.get(i)));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(0, 0);
    }

    public String toString(int indentFactor) {
        return toString(indentFactor, 0);
    }

    String toString(int indentFactor, int indent) {
        StringBuilder sb = new StringBuilder("[");
        // Elements sit one indentFactor deeper than the array itself; indent 0 with factor 2 puts
        // them at 2.
        int inner = indent + indentFactor;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JSONObject.newline(sb, indentFactor, inner);
            sb.append(JSONObject.valueToString(list.get(i), indentFactor, inner));
        }
        // The closing bracket goes back to the outer indent only when there are elements, so an
        // empty array prints as [].
        if (!list.isEmpty()) {
            JSONObject.newline(sb, indentFactor, indent);
        }
        return sb.append(']').toString();
    }

    public Writer write(Writer writer) {
        try {
            // The compact form is written, and the writer is returned without being flushed or
            // closed; an IOException is rethrown wrapped in JSONException.
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }
}
