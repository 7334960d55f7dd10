/*
 * Walks a string with a single cursor that next advances and back moves back by one, using the
 * char 0 as the end-of-text mark. nextValue chooses what to read from the first non-whitespace
 * char. A quote starts a string read by nextString, while '{' or '[' is stepped back over and the
 * tokener is handed to the JSONObject or JSONArray constructor through newObject/newArray. Any
 * other run of chars is a bare token that JSONObject.stringToValue converts.
 */
package com.esri.arcgis.discovery.json;

/**
 * Reads JSON text into {@link JSONObject}, {@link JSONArray}, strings, numbers,
 * booleans and {@link JSONObject#NULL}.
 */
public class JSONTokener {
    private final String source;
    private int index;

    public JSONTokener(String source) {
        if (source == null) {
            throw new JSONException("JSON text is null");
        }
        this.source = source;
    }

    public boolean more() {
        return index < source.length();
    }

    public char next() {
        // At the end of the text it returns 0 without moving index.
        return more() ? source.charAt(index++) : 0;
    }

    public void back() {
        if (index > 0) {
            index--;
        }
    }

    public char nextClean() {
        char c;
        do {
            c = next();
        } while (c != 0 && c <= ' ');
        return c;
    }

    public JSONException syntaxError(String message) {
        return new JSONException(message + " at character " + index);
    }

    public String nextString(char quote) {
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = next();
            // A NUL char in the text also reads as 0, so more() tells the real end apart.
            if (c == 0 && !more()) {
                throw syntaxError("Unterminated string");
            }
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                c = next();
                switch (c) {
                    case 'b': sb.append('\b'); break;
                    case 't': sb.append('\t'); break;
                    case 'n': sb.append('\n'); break;
                    case 'f': sb.append('\f'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u':
                        if (index + 4 > source.length()) {
                            throw syntaxError("Bad unicode escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                        } catch (NumberFormatException e) {
                            throw syntaxError("Bad unicode escape");
                        }
                        index += 4;
                        break;
                    // Any other escaped char stands for itself, so \" gives " and \/ gives /.
                    default: sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
    }

    /** Reads the object that starts here; a subclass reads objects of its own kind. */
    protected JSONObject newObject() {
        return new JSONObject(this);
    }

    /** Reads the array that starts here. */
    protected JSONArray newArray() {
        return new JSONArray(this);
    }

    public Object nextValue() {
        char c = nextClean();
        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                // Steps back so that the constructor sees the opening brace it checks for.
                back();
                return newObject();
            case '[':
                back();
                return newArray();
            default:
        }
        StringBuilder sb = new StringBuilder();
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        // At the real end, next returned 0 without advancing, so stepping back would re-read the
        // token's last char.
        if (c != 0 || more()) {
            back();
        }
        String s = sb.toString().trim();
        // Arises when a stop char comes first, as in {"a":}.
        if (s.isEmpty()) {
            throw syntaxError("Missing value");
        }
        return JSONObject.stringToValue(s);
    }
}
