/*
 * Holds name/value pairs in insertion order and converts them to and from JSON text. Parsing runs
 * through a JSONTokener: the tokener constructor reads each key and value, nested objects and
 * arrays are built by the tokener's own newObject/newArray, and each pair goes in through putOnce,
 * so a repeated key fails. Plain Java maps, collections, arrays and enums become JSON kinds
 * through wrapValue, whose newObject/newArray hooks let a subclass keep nested values in its own
 * kind. The get getters throw JSONException on a missing or mistyped value, while the opt getters
 * fall back to defaults. Writing goes through valueToString, which dispatches on the value's type
 * and indents by indentFactor.
 */
package com.esri.arcgis.discovery.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An ordered collection of name/value pairs, read from and written as JSON text.
 * Values are Boolean, Number, String, JSONObject, JSONArray or {@link #NULL}.
 */
public class JSONObject {

    /** Stands for the JSON null value. */
    public static final Object NULL = new Object() {
        @Override
        public boolean equals(Object o) {
            // Equal to itself and to Java null, so NULL.equals(v) is true both for an absent value
            // and for a stored JSON null; isNull, optString and toMap rely on this.
            return o == null || o == this;
        }

        @Override
        public int hashCode() {
            // A constant hash keeps hashCode consistent with equals, since there is only one
            // instance.
            return 0;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * Static, so it is shared by every instance and every thread rather than kept per object.
     */
    public static int counter;
    public static int modeFlag;
    private static int state;

    /**
     * LinkedHashMap keeps keys in insertion order, so keys, names and toString give pairs in the
     * order they were put or parsed. It never holds a Java null value, because put removes the key
     * instead.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    public JSONObject(JSONTokener x) {
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        while (true) {
            char c = x.nextClean();
            // nextClean returns 0 at the end of the text, so an unclosed object fails here instead
            // of looping.
            if (c == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            }
            if (c == '}') {
                return;
            }
            // Steps back over the key's first char so that nextValue can read the key as a quoted
            // string or a bare token. A non-string key such as 12 becomes "12" through toString.
            x.back();
            String key = x.nextValue().toString();
            c = x.nextClean();
            if (c != ':' && c != '=') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            // A JSON null is stored as NULL rather than dropped, because nextValue returns NULL
            // for the token null and putOnce skips only Java null.
            putOnce(key, x.nextValue());
            c = x.nextClean();
            // ';' also separates pairs, and a separator directly before '}' is allowed, so
            // {"a":1,} parses with one pair.
            if (c == ';' || c == ',') {
                if (x.nextClean() == '}') {
                    return;
                }
                x.back();
            } else if (c == '}') {
                return;
            } else {
                throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public JSONObject(String source) {
        this(new JSONTokener(source));
    }

    /**
     * Entries with a Java null value are skipped, and keys go through String.valueOf, so a null
     * key becomes "null". Keys that are equal as strings overwrite one another.
     */
    public JSONObject(Map<?, ?> values) {
        if (values != null) {
            for (Map.Entry<?, ?> e : values.entrySet()) {
                if (e.getValue() != null) {
                    map.put(String.valueOf(e.getKey()), wrapValue(e.getValue()));
                }
            }
        }
    }

    /**
     * Copies only the named values that exist. The values are shared with source, so nested
     * objects are the same instances.
     */
    public JSONObject(JSONObject source, String[] names) {
        for (String name : names) {
            Object value = source.opt(name);
            if (value != null) {
                map.put(name, value);
            }
        }
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int value) {
        counter = value;
    }

    public static int getState() {
        return state;
    }

    /**
     * A null value removes the key rather than storing it; store NULL to keep a JSON null.
     * Non-finite Double or Float values are rejected by testValidity before the map changes. Maps,
     * collections and arrays are converted by wrapValue, and other objects are stored as given.
     */
    public JSONObject put(String key, Object value) {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value == null) {
            map.remove(key);
        } else {
            testValidity(value);
            map.put(key, value instanceof Collection || value instanceof Map || value.getClass().isArray() ? wrapValue(value) : value);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, Collection<?> value) {
        // Overload resolution picks this method for values statically typed as Collection, and the
        // wrapped result then passes through put(String, Object) unchanged.
        return put(key, value == null ? null : wrapValue(value));
    }

    public JSONObject put(String key, Map<?, ?> value) {
        return put(key, value == null ? null : wrapValue(value));
    }

    public JSONObject putOpt(String key, Object value) {
        // Silently skips a null key or value, where put would throw or remove.
        if (key != null && value != null) {
            put(key, value);
        }
        return this;
    }

    public JSONObject putOnce(String key, Object value) {
        if (key != null && value != null) {
            // Only a key that is already present is rejected; a null key or value is ignored.
            if (map.containsKey(key)) {
                throw new JSONException("Duplicate key \"" + key + "\"");
            }
            put(key, value);
        }
        return this;
    }

    public JSONObject accumulate(String key, Object value) {
        Object current = opt(key);
        // The first value is stored alone, and a second one turns the slot into an array holding
        // both. A JSONArray given as the first value is put into a new array, so it is kept as one
        // element rather than becoming the list itself. A stored NULL is not Java null, so it
        // becomes the first element of the new array.
        if (current == null) {
            put(key, value instanceof JSONArray ? newArray().put(value) : value);
        } else if (current instanceof JSONArray) {
            ((JSONArray) current).put(value);
        } else {
            put(key, newArray().put(current).put(value));
        }
        return this;
    }

    public JSONObject append(String key, Object value) {
        Object current = opt(key);
        // Unlike accumulate, the slot is always an array: a missing key starts one, and an
        // existing non-array value throws.
        if (current == null) {
            put(key, newArray().put(value));
        } else if (current instanceof JSONArray) {
            ((JSONArray) current).put(value);
        } else {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
        }
        return this;
    }

    public Object opt(String key) {
        // A stored JSON null comes back as NULL, not as Java null.
        return key == null ? null : map.get(key);
    }

    public Object get(String key) {
        Object value = opt(key);
        // Throws only for absent keys; a stored NULL is returned as a value.
        if (value == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return value;
    }

    public boolean has(String key) {
        // Also true for keys that hold NULL.
        return map.containsKey(key);
    }

    public boolean isNull(String key) {
        // An absent key also counts as null, because NULL.equals(null) is true.
        return NULL.equals(opt(key));
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public int length() {
        return map.size();
    }

    public Iterator<String> keys() {
        // The iterator works on the live key set, so its remove deletes pairs from this object.
        return map.keySet().iterator();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public JSONArray names() {
        // Returns null rather than an empty array when there are no keys.
        if (map.isEmpty()) {
            return null;
        }
        return (JSONArray) wrapValue(map.keySet());
    }

    public static String[] getNames(JSONObject jo) {
        if (jo == null || jo.length() == 0) {
            return null;
        }
        return jo.map.keySet().toArray(new String[0]);
    }

    /**
     * Converts nested objects and arrays recursively; NULL becomes Java null, so keys holding a
     * JSON null are kept with null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONObject) {
                v = ((JSONObject) v).toMap();
            } else if (v instanceof JSONArray) {
                v = ((JSONArray) v).toList();
            } else if (NULL.equals(v)) {
                v = null;
            }
            result.put(e.getKey(), v);
        }
        return result;
    }

    public JSONArray toJSONArray(JSONArray names) {
        // Values come out in the order of names, looked up through opt.
        if (names == null || names.length() == 0) {
            return null;
        }
        JSONArray ja = newArray();
        for (int i = 0; i < names.length(); i++) {
            ja.put(opt(names.getString(i)));
        }
        return ja;
    }

    // typed getters

    public String getString(String key) {
        Object value = get(key);
        // Non-string values are converted with toString, so a number 5 gives "5" and NULL gives
        // "null".
        return value instanceof String ? (String) value : value.toString();
    }

    public boolean getBoolean(String key) {
        // Accepts a Boolean or the strings true/false in any case; anything else, NULL included,
        // throws.
        Boolean b = toBoolean(get(key));
        if (b == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
        }
        return b;
    }

    public double getDouble(String key) {
        return toNumber(key, get(key)).doubleValue();
    }

    public int getInt(String key) {
        // intValue narrows without a range check: a stored Long 4294967297 gives 1, and the string
        // "2.9" gives 2.
        return toNumber(key, get(key)).intValue();
    }

    public long getLong(String key) {
        return toNumber(key, get(key)).longValue();
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        // Both an absent key and NULL give the default.
        return value == null || NULL.equals(value) ? defaultValue : value.toString();
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Boolean b = toBoolean(opt(key));
        return b == null ? defaultValue : b;
    }

    public double optDouble(String key) {
        return optDouble(key, Double.NaN);
    }

    public double optDouble(String key, double defaultValue) {
        // Unparseable strings, NULL and non-numbers give the default.
        Number n = optNumber(opt(key));
        return n == null ? defaultValue : n.doubleValue();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Number n = optNumber(opt(key));
        return n == null ? defaultValue : n.intValue();
    }

    public long optLong(String key) {
        return optLong(key, 0);
    }

    public long optLong(String key, long defaultValue) {
        Number n = optNumber(opt(key));
        return n == null ? defaultValue : n.longValue();
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    // conversions shared with JSONArray

    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Strings are trimmed and parsed as BigDecimal, so " 1e3 " gives 1000 through intValue. "NaN"
     * does not parse as BigDecimal and gives null.
     */
    static Number optNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Number toNumber(Object name, Object value) {
        Number n = optNumber(value);
        if (n == null) {
            throw new JSONException("JSON value [" + name + "] is not a number.");
        }
        return n;
    }

    static void testValidity(Object o) {
        // Only Double and Float can be non-finite; BigDecimal and the integer types pass
        // unchecked.
        if (o instanceof Double && (((Double) o).isInfinite() || ((Double) o).isNaN())
                || o instanceof Float && (((Float) o).isInfinite() || ((Float) o).isNaN())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
    }

    /** Turns a bare token of JSON text into a Boolean, Number, NULL or String. */
    public static Object stringToValue(String s) {
        if (s.isEmpty()) {
            return s;
        }
        // Literals are matched ignoring case, so TRUE and Null are accepted.
        if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(s)) {
            return NULL;
        }
        char b = s.charAt(0);
        // Only tokens that start with a digit or '-' are tried as numbers, so "+1" and ".5" stay
        // strings.
        if ((b >= '0' && b <= '9') || b == '-') {
            try {
                // A '.', 'e' or 'E' makes the token a Double. A Double that overflows to infinity
                // falls through to the string case, so 1e999 stays the string "1e999".
                if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                    Double d = Double.valueOf(s);
                    if (!d.isInfinite() && !d.isNaN()) {
                        return d;
                    }
                } else {
                    BigInteger bi = new BigInteger(s);
                    // bitLength excludes the sign bit, so below 32 fits an int. 2147483647 has 31
                    // bits and becomes an Integer, 2147483648 has 32 and becomes a Long, and 64
                    // bits or more keep the BigInteger.
                    if (bi.bitLength() < 32) {
                        return Integer.valueOf(bi.intValue());
                    }
                    if (bi.bitLength() < 64) {
                        return Long.valueOf(bi.longValue());
                    }
                    return bi;
                }
            } catch (NumberFormatException ignore) {
                // not a number: kept as a string
            }
        }
        return s;
    }

    /** Wraps maps, collections and arrays into JSONObject / JSONArray; other values are kept. */
    public static Object wrap(Object o) {
        // Uses a base JSONObject, so nested results are base JSONObject/JSONArray whichever
        // subclass calls it.
        return new JSONObject().wrapValue(o);
    }

    /** As wrap(o), with the objects and arrays made of this object's kind (newObject, newArray). */
    protected Object wrapValue(Object o) {
        if (o == null) {
            return NULL;
        }
        // JSON kinds and scalars are kept as they are; a Character is kept too and later written
        // quoted through toString.
        if (o instanceof JSONObject || o instanceof JSONArray || NULL.equals(o) || o instanceof String
                || o instanceof Number || o instanceof Boolean || o instanceof Character) {
            return o;
        }
        if (o instanceof Collection || o.getClass().isArray()) {
            JSONArray ja = newArray();
            if (o instanceof Collection) {
                for (Object e : (Collection<?>) o) {
                    ja.put(e);
                }
            } else {
                // Arrays are read reflectively, so primitive arrays such as int[] are handled as
                // well.
                for (int i = 0; i < Array.getLength(o); i++) {
                    ja.put(Array.get(o, i));
                }
            }
            return ja;
        }
        if (o instanceof Map) {
            JSONObject jo = newObject();
            // Null map values are dropped and keys are turned into strings. Each value is wrapped
            // through jo, so nested maps become objects of the same kind.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (e.getValue() != null) {
                    jo.map.put(String.valueOf(e.getKey()), jo.wrapValue(e.getValue()));
                }
            }
            return jo;
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        // Any other object is returned unchanged, and valueToString then writes it as its quoted
        // toString.
        return o;
    }

    /** An empty object of this object's kind; a subclass makes its own, and its nested values with it. */
    protected JSONObject newObject() {
        return new JSONObject();
    }

    /** An empty array of this object's kind. */
    protected JSONArray newArray() {
        return new JSONArray();
    }

    // writing

    public static String quote(String string) {
        // Null and empty input both give "".
        if (string == null || string.isEmpty()) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder(string.length() + 4);
        sb.append('"');
        char prev = 0;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '/':
                    // A '/' is escaped only right after '<', so "</" is written as <\/.
                    if (prev == '<') {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\b': sb.append("\\b"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\f': sb.append("\\f"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
            prev = c;
        }
        return sb.append('"').toString();
    }

    public static String numberToString(Number n) {
        if (n == null) {
            throw new JSONException("Null pointer");
        }
        testValidity(n);
        String s = n.toString();
        // Trailing zeros are trimmed only when the text has a '.' and no exponent. 1.50 gives 1.5
        // and 100.0 gives 100, because trimming stops at the '.', while 1.0E10 is left alone.
        if (s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    public static String valueToString(Object value) {
        return valueToString(value, 0, 0);
    }

    static String valueToString(Object value, int indentFactor, int indent) {
        // The order matters: nulls and numbers first, then the JSON kinds, JSONSerializable, and
        // finally wrap for maps, collections, arrays and enums. A String comes back from wrap
        // unchanged and is quoted.
        if (value == null || NULL.equals(value)) {
            return "null";
        }
        if (value instanceof Number) {
            return numberToString((Number) value);
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toString(indentFactor, indent);
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toString(indentFactor, indent);
        }
        if (value instanceof JSONSerializable) {
            return ((JSONSerializable) value).toJSON().toString(indentFactor, indent);
        }
        Object wrapped = wrap(value);
        // Recurses only when wrap produced a new value: an enum becomes its name string, and the
        // second pass quotes it.
        if (wrapped != value) {
            return valueToString(wrapped, indentFactor, indent);
        }
        return quote(value.toString());
    }

    static void newline(StringBuilder sb, int indentFactor, int indent) {
        // Does nothing when indentFactor is 0, which gives compact output with no spaces.
        if (indentFactor > 0) {
            sb.append('\n');
            for (int i = 0; i < indent; i++) {
                sb.append(' ');
            }
        }
    }

    @Override
    public String toString() {
        return toString(0, 0);
    }

    public String toString(int indentFactor) {
        return toString(indentFactor, 0);
    }

    String toString(int indentFactor, int indent) {
        StringBuilder sb = new StringBuilder("{");
        // indent is the column of this object's closing brace and inner is the column of its
        // members. With a factor of 2, {"a":{"b":1}} writes b at 4 spaces and the inner closing
        // brace at 2.
        int inner = indent + indentFactor;
        boolean first = true;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            newline(sb, indentFactor, inner);
            sb.append(quote(e.getKey())).append(indentFactor > 0 ? ": " : ":");
            sb.append(valueToString(e.getValue(), indentFactor, inner));
        }
        // An empty object gets no newline, so it prints as {} at any indent.
        if (!first) {
            newline(sb, indentFactor, indent);
        }
        return sb.append('}').toString();
    }

    public Writer write(Writer writer) {
        try {
            // The whole text is built in memory before the write; an IOException is rethrown
            // wrapped in JSONException.
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }
}
