/*
 * Streams JSON text to a Writer and checks call order with a small state machine. mode says what
 * may come next, a stack holds an 'a' or 'o' mark for each open container, and comma decides
 * whether a separator comes before the next element. Any out-of-order call throws JSONException.
 */
package com.esri.gw.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a Writer as a stream: object()/key()/value()/endObject(),
 * array()/value()/endArray(), nested up to 200 levels.
 */
public class JSONWriter {
    private static final int MAX_DEPTH = 200;

    private boolean comma;
    /** 'i' initial, 'o' object (expecting a key), 'k' after a key, 'a' array, 'd' done. */
    protected char mode = 'i';
    /**
     * One mark per open container, with top counting them; once MAX_DEPTH levels are open, a
     * further array() or object() throws.
     */
    private final char[] stack = new char[MAX_DEPTH];
    private int top;
    protected Writer writer;

    public JSONWriter(Writer w) {
        this.writer = w;
    }

    private JSONWriter append(String string) throws JSONException {
        if (string == null) {
            throw new JSONException("Null pointer");
        }
        // Rejects mode 'o', because a value inside an object needs a key first, and mode 'd',
        // because a finished document takes nothing more.
        if (mode != 'k' && mode != 'a' && mode != 'i') {
            throw new JSONException("Value out of sequence.");
        }
        try {
            // Inside objects the comma is written by key(), so here it is needed only between
            // array elements.
            if (comma && mode == 'a') {
                writer.write(',');
            }
            writer.write(string);
        } catch (IOException e) {
            throw new JSONException(e);
        }
        if (mode == 'k') {
            mode = 'o';
        } else if (mode == 'i') {
            mode = 'd';
        }
        comma = true;
        return this;
    }

    public JSONWriter array() throws JSONException {
        return open('a', "[");
    }

    public JSONWriter object() throws JSONException {
        return open('o', "{");
    }

    private JSONWriter open(char m, String c) throws JSONException {
        if (mode != 'i' && mode != 'k' && mode != 'a') {
            throw new JSONException("Misplaced " + (m == 'a' ? "array." : "object."));
        }
        // append is called for the bracket only to check order and write it, and the mode it
        // leaves is dropped; after close() the enclosing level's mode comes back from the stack,
        // for example 'o' again for an object.
        char outer = mode;
        append(c);
        mode = outer;
        if (top >= MAX_DEPTH) {
            throw new JSONException("Nesting too deep.");
        }
        stack[top++] = m;
        mode = m;
        comma = false;
        return this;
    }

    private JSONWriter close(char m, char c) throws JSONException {
        // An object can close only in mode 'o', so a key left without its value makes endObject()
        // throw.
        if (top <= 0 || stack[top - 1] != m || (m == 'o' && mode != 'o')) {
            throw new JSONException(m == 'a' ? "Misplaced endArray." : "Misplaced endObject.");
        }
        top--;
        try {
            writer.write(c);
        } catch (IOException e) {
            throw new JSONException(e);
        }
        if (top == 0) {
            mode = 'd';
        } else {
            mode = stack[top - 1];
        }
        // Set so the next array element, or the next key, gets a leading comma; for example
        // object().key("a").value(1).key("b").array().value(true).endArray().endObject() writes
        // {"a":1,"b":[true]}.
        comma = true;
        return this;
    }

    public JSONWriter endArray() throws JSONException {
        return close('a', ']');
    }

    public JSONWriter endObject() throws JSONException {
        return close('o', '}');
    }

    public JSONWriter key(String name) throws JSONException {
        if (name == null) {
            throw new JSONException("Null key.");
        }
        if (mode != 'o') {
            throw new JSONException("Misplaced key.");
        }
        try {
            if (comma) {
                writer.write(',');
            }
            writer.write(JSONObject.quote(name));
            writer.write(':');
        } catch (IOException e) {
            throw new JSONException(e);
        }
        comma = false;
        mode = 'k';
        return this;
    }

    public JSONWriter value(boolean b) throws JSONException {
        return append(b ? "true" : "false");
    }

    public JSONWriter value(double d) throws JSONException {
        return value(Double.valueOf(d));
    }

    public JSONWriter value(long l) throws JSONException {
        return append(Long.toString(l));
    }

    public JSONWriter value(Object o) throws JSONException {
        return append(JSONObject.valueToString(o));
    }
}
