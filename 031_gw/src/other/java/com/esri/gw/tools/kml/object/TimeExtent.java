/*
 * Keeps the two ends of the range from being half set: setting one end while the other is still
 * null copies the same Date into both. addExtent widens the range to cover another extent by
 * keeping the earlier begin and the later end. toKmlTimeExtent writes the range as a keyed JSON
 * object with begin and end as epoch milliseconds. The key names and some values come by index
 * from stringTable, which the static initializer fills once when the class loads.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.util.json.JSONWriter;

import java.util.Date;

/**
 * TimeExtent class holds a begin/end time range that can be merged with
 * other ranges and written out as a JSON time extent.
 */
public class TimeExtent {
    /**
     * Both ends stay null until a setter or addExtent runs; the Date objects are stored as given,
     * not copied.
     */
    private Date begin;
    private Date end;
    private static final String[] stringTable;

    public Date getBegin() {
        return begin;
    }

    /**
     * On a new instance setBegin(d) gives begin = end = d, a zero-length range; a later
     * setBegin(d2) leaves end at d, and begin <= end is not enforced.
     */
    public void setBegin(Date begin) {
        this.begin = begin;
        if (end == null) {
            end = begin;
        }
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
        if (begin == null) {
            begin = end;
        }
    }

    /**
     * A null ext is ignored. Otherwise a null begin here takes ext's begin, which may itself be
     * null, and a non-null begin is replaced only by an earlier ext begin; end works the same way
     * with later. Example in milliseconds: this [10, 50] plus ext [5, 30] gives [5, 50].
     */
    public void addExtent(TimeExtent ext) {
        if (ext != null) {
            if (begin == null) {
                begin = ext.getBegin();
                if (KmlObject.alwaysMerge) {
                    Date ext_begin = ext.getBegin();
                    if (ext_begin != null) {
                        if (ext_begin.before(begin)) {
                            begin = ext_begin;
                        }
                    }
                }
            } else {
                Date ext_begin = ext.getBegin();
                if (ext_begin != null) {
                    if (ext_begin.before(begin)) {
                        begin = ext_begin;
                    }
                }
            }

            if (end == null) {
                end = ext.getEnd();
                if (KmlObject.alwaysMerge) {
                    Date ext_end = ext.getEnd();
                    if (ext_end != null) {
                        if (ext_end.after(end)) {
                            end = ext_end;
                        }
                    }
                }
            } else {
                Date ext_end = ext.getEnd();
                if (ext_end != null) {
                    if (ext_end.after(end)) {
                        end = ext_end;
                    }
                }
            }
        }
    }

    public void toKmlTimeExtent(JSONWriter generator) {
        // Writes nothing at all unless both ends are set, so no half-filled object is ever
        // emitted.
        if (begin == null || end == null) {
            return;
        }
        // Every key name and string value below is a fixed index into stringTable, so the table's
        // order and its 15 entries must stay as they are.
        generator.key(stringTable[6]);
        generator.object();
        generator.key(stringTable[1]);
        generator.value(stringTable[12]);
        generator.key(stringTable[7]);
        generator.value(stringTable[13]);
        generator.key(stringTable[11]);
        // Null values are written explicitly so that those keys still appear in the output.
        generator.value(null);
        generator.key(stringTable[2]);
        generator.array();
        // getTime gives milliseconds since the epoch, so the array is [begin, end] as two longs.
        generator.value(getBegin() != null ? getBegin().getTime() : null);
        generator.value(getEnd() != null ? getEnd().getTime() : null);
        generator.endArray();
        generator.key(stringTable[3]);
        generator.value(null);
        generator.key(stringTable[10]);
        generator.value(null);
        generator.key(stringTable[14]);
        generator.value(null);
        generator.key(stringTable[0]);
        // This nested object is closed at the first endObject and the outer one at the second; the
        // object and endObject calls must stay paired.
        generator.object();
        generator.key(stringTable[8]);
        generator.value(true);
        generator.key(stringTable[5]);
        generator.value(false);
        generator.key(stringTable[4]);
        generator.value(null);
        generator.key(stringTable[9]);
        generator.value(null);
        generator.endObject();
        generator.endObject();
    }

    /**
     * Runs once at class load, before any toKmlTimeExtent call can read stringTable.
     */
    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Sized to match the 15 entries of encoded; the loop is bounded by encoded.length, so an
        // extra entry without resizing would overflow this array.
        String[] as = new String[15];
        for (int i = 0; i < encoded.length; i++) {
            // each character is XOR-ed with a key cycling over five values
            char[] ac = encoded[i].toCharArray();
            for (int k = 0; k < ac.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 66;
                        break;
                    default:
                        key = 80;
                        break;
                }
                ac[k] = (char) (ac[k] ^ key);
            }
            as[i] = new String(ac).intern();
        }
        // The only assignment to the final stringTable.
        stringTable = as;
    }
}
