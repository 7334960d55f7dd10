/*
 * Streams JSON text to a Writer while a small state machine rejects calls made out of order. The
 * mode char tracks what may come next: 'i' before anything, 'o' where an object value is due, 'k'
 * where a key is due, 'a' inside an array, and 'd' once the outermost container is closed.
 * object() and array() push a mode onto a bounded stack, and endObject() and endArray() pop it
 * through closeContainer. key() and the value() overloads both feed writeValue, which writes comma
 * separators and advances the mode.
 */
package com.esri.arcgis.discovery.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A streaming JSON writer. Values can be
 * objects, arrays, strings, numbers, and literals.
 * <p>
 * Usage example:
 *
 * <pre>
 * JSONWriter json = new JSONWriter(myWriter);
 * json.object();
 * json.key("foo");
 * json.value(&quot;bar&quot;);
 * json.endObject();
 * </pre>
 */
public class JSONWriter {
    /**
     * Deepest nesting allowed; pushMode refuses to open a 21st container.
     */
    private static final int MAX_DEPTH = 20;
    /**
     * Set after each value or closed container so that the next sibling is preceded by a comma;
     * cleared right after a container is opened or a key is written.
     */
    private boolean needComma = false;
    protected char mode = 'i';
    /**
     * Holds the mode of each open container, innermost at depth - 1, so that popMode can restore
     * the enclosing mode.
     */
    private char[] modeStack = new char[MAX_DEPTH];
    private int depth = 0;
    protected Writer writer;

    public JSONWriter(Writer w) {
        this.writer = w;
    }

    /**
     * Only modes 'o' and 'a' accept a value. In 'o' the key has already written its separator, so
     * a comma is written only in array mode. A value written in 'o' switches the mode to 'k', so
     * the object next expects a key.
     */
    private JSONWriter writeValue(String string) throws JSONException {
        try {
            if (string == null) {
                throw new JSONException(JSONWriter.messages[8]);
            }
            if (this.mode == 'o' || this.mode == 'a') {
                if (needComma) {
                    try {
                        if (this.mode == 'a') {
                            this.writer.write(',');
                        }
                    } catch (IOException ex) {
                        throw ex;
                    }
                }
                writer.write(string);
            } else {
                throw new JSONException(JSONWriter.messages[7]);
            }

            if (mode == 'o') {
                this.mode = 'k';
            }

            needComma = true;
            return this;
        } catch (IOException ex) {
            throw new JSONException(ex);
        }
    }

    public JSONWriter array() throws JSONException {
        if (mode == 'i' || mode == 'o' || mode == 'a') {
            pushMode('a');
            // The mode is already 'a' here, so this empty write only adds the comma that separates
            // the new array from a previous sibling in an enclosing array.
            writeValue("");
            // The new array has no elements yet, so its first value must not be preceded by a
            // comma.
            needComma = false;
            return this;
        } else {
            throw new JSONException(JSONWriter.messages[3]);
        }
    }

    /**
     * The tag must match both the current mode and the top of the stack. An object is closed with
     * tag 'k' because that is its mode after each key-value pair.
     */
    private JSONWriter closeContainer(char tag, char containerClosingChar) throws JSONException {
        if (mode != tag) {
            String error = (tag == 'o') ? JSONWriter.messages[10] : JSONWriter.messages[9];
            throw new JSONException(error);
        }

        popMode(tag);
        try {
            writer.write(containerClosingChar);
        } catch (IOException e) {
            throw new JSONException(e);
        }
        // The closed container counts as a value of its parent, so a following sibling gets a
        // comma.
        needComma = true;
        return this;
    }

    public JSONWriter endArray() throws JSONException {
        return closeContainer('a', ']');
    }

    public JSONWriter endObject() throws JSONException {
        return closeContainer('k', '}');
    }

    public JSONWriter key(String name) throws JSONException {
        boolean flag = JSONArray.flag;
        if (name == null) {
            throw new JSONException(JSONWriter.messages[1]);
        }
        // Keys are allowed only where an object expects one; for example, a second key() right
        // after key("a") finds mode 'o' and throws.
        if (mode == 'k') {
            try {
                if (needComma) {
                    try {
                        writer.write(',');
                    } catch (IOException ex) {
                        throw ex;
                    }
                }
                writer.write(JSONObject.quote(name));
                writer.write(':');
                needComma = false;
                // Mode 'o' with needComma false lets exactly one value follow without a leading
                // comma; writeValue then switches back to 'k'.
                mode = 'o';
                if (flag) {
                    int x = JSONObject.counter;
                    x++;
                    JSONObject.counter = x;
                }
            } catch (IOException e) {
                throw new JSONException(e);
            }
            return this;
        } else {
            throw new JSONException(JSONWriter.messages[0]);
        }
    }

    public JSONWriter object() throws JSONException {
        // A top-level object is treated as a value slot, so the check below accepts it.
        if (mode == 'i') {
            mode = 'o';
        }
        if (mode == 'o' || mode == 'a') {
            writeValue("");
            // Pushing 'k' leaves the writer expecting the first key of the new object.
            pushMode('k');
            needComma = false;
            return this;
        } else {
            throw new JSONException(JSONWriter.messages[11]);
        }
    }

    private void popMode(char value) throws JSONException {
        if ((depth <= 0) || (modeStack[depth - 1] != value)) {
            throw new JSONException(JSONWriter.messages[6]);
        } else {
            depth--;
            // Emptying the stack puts the writer in 'd', where object(), array() and writeValue
            // all throw, so only one top-level value can be written.
            mode = ((depth == 0) ? 'd' : modeStack[depth - 1]);
            return;
        }
    }

    private void pushMode(char mode) throws JSONException {
        if (depth >= MAX_DEPTH) {
            throw new JSONException(JSONWriter.messages[2]);
        }
        modeStack[depth] = mode;
        this.mode = mode;
        ++depth;
    }

    public JSONWriter value(boolean b) throws JSONException {
        return writeValue((b) ? JSONWriter.messages[5] : JSONWriter.messages[4]);
    }

    /**
     * Boxes the number so that its text is produced by JSONObject.valueToString, as for any other
     * object.
     */
    public JSONWriter value(double d) throws JSONException {
        return value(new Double(d));
    }

    public JSONWriter value(long l) throws JSONException {
        return writeValue(Long.toString(l));
    }

    public JSONWriter value(Object o) throws JSONException {
        return writeValue(JSONObject.valueToString(o));
    }

    /**
     * Twelve texts selected by index at each call site: the exception messages and the two texts
     * that value(boolean) writes.
     */
    private static final String[] messages;

    static {
        messages = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }

    // Decodes an obfuscated string constant by XOR with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key repeats every five characters, so index 7 uses the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning returns the pooled instance, so equal texts share one object.
        return new String(chars).intern();
    }

}
