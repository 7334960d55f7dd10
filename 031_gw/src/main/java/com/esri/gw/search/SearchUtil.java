/*
 * Writes values into a GwIndexDocument as stored fields and reads them back as strings, sets,
 * dates, extents, booleans and item types. Writers skip empty input and return false, so callers
 * learn whether anything was added. Tokenized arrays are joined into one analyzed field, while
 * untokenized arrays become one non-analyzed field per element with the same name. Readers return
 * null, an empty set or a default when the field is missing or does not parse.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWItemType;
import com.esri.gw.index.common.FieldIndexingType;
import com.esri.gw.index.common.FieldStoreType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.IndexFieldItf;
import com.esri.gw.util.GWUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility methods specific to indexing.
 * 
 */
public final class SearchUtil
{

  /** Encoded text values used by this class, decoded once on class load. */
  private static final String[] STRINGS = decode(new String[] {"", "", ""});

  /** Restores each value by applying a repeating XOR key to its characters. */
  private static String[] decode(String[] encoded)
  {
    // Same per-character XOR scheme with a five-entry key, cycled by i % 5.
    final int[] key = {37, 59, 90, 78, 56};
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  /** Add a field to the index. */
  public static boolean addField(String name, String val,
      GwIndexDocument gwdoc, boolean tokenize)
  {
    if (GWUtil.isEmpty(val)) {return false;}
    // The field is always stored; tokenize only chooses ANALYZED over NOT_ANALYZED.
    gwdoc.add(new GwIndexField(name, val, FieldStoreType.YES, tokenize // .
        ? FieldIndexingType.ANALYZED
        : FieldIndexingType.NOT_ANALYZED // .
    ));
      return true;
  }

  public static boolean addField(String name, String val,
      GwIndexDocument gwdoc)
  {
    return addField(name, val, gwdoc, true);
  }

  public static boolean addUntokenizedArrayField(String name, String[] vals,
      GwIndexDocument gwdoc)
  {
    // Each element becomes its own field under the same name; true is returned even if every
    // element was empty and skipped.
    if ((vals == null) || (vals.length <= 0)) {return false;}
    for (String val : vals) {
      addField(name, val, gwdoc, false);
    }
    return true;
  }

  public static boolean addUntokenizedCollectionField(String name,
      Collection<String> vals, GwIndexDocument gwdoc)
  {
    // A null collection stays null, so the array overload returns false.
    return addUntokenizedArrayField(name, (vals == null // .
        ? null
        : vals.toArray(new String[0]) // .
        ), gwdoc);
  }

  public static boolean addTokenizedCollectionField(String name,
      Collection<String> vals, GwIndexDocument gwdoc)
  {
    return addTokenizedArrayField(name, (vals == null // .
        ? null
        : vals.toArray(new String[0]) // .
        ), gwdoc);
  }

  public static boolean addTokenizedArrayField(String name, String[] vals,
      GwIndexDocument gwdoc)
  {
    if ((vals == null) || (vals.length <= 0)) {return false;}
    // The whole array becomes a single analyzed field, read back through tokenizedFieldValues.
    String val = GWUtil.join(vals, STRINGS[2]);
    return addField(name, val, gwdoc);
  }

  public static boolean addExtentField(String name, double[] ext,
      GwIndexDocument gwdoc)
  {
    int cnt = ext == null ? 0 : ext.length;
    // Fewer than four values are rejected, but more than four are all kept, while toExtent only
    // accepts exactly four parts.
    if (cnt < 4) {return false;}
    String[] vals = new String[cnt];
    for (int i = 0; i < cnt; ++i) {
      vals[i] = Double.toString(ext[i]);
    }
    final String ext_val = GWUtil.join(vals, "");
    return addField(name, ext_val, gwdoc, false);
  }

  public static boolean addDateField(String name, Date date,
      GwIndexDocument gwdoc)
  {
    if (date == null) {return false;}
    long time = GWUtil.datemillis(date);
    // Long.MAX_VALUE has 19 decimal digits, so 19 is inserted between the two pattern pieces,
    // tying the pattern to the largest long.
    final String format = STRINGS[1] + Long.toString(Long.MAX_VALUE).length() + "";
    return addField(name, String.format(format, time), gwdoc, false);
  }

  public static String[] untokenizedFieldValues(String name,
      GwIndexDocument gwdoc)
  {
    if (name == null) {return null;}
    List<IndexFieldItf> fields = gwdoc.getFields(name);
    // A missing or empty field list yields null, not an empty array.
    if ((fields == null) || fields.isEmpty()) {return null;}
    List<String> vals = new ArrayList<String>();
    for (IndexFieldItf field : fields) {
      // Values are taken in the order getFields returns them.
      vals.add(field.stringValue());
    }
    return vals.toArray(new String[0]);
  }

  public static String[] tokenizedFieldValues(String name, GwIndexDocument gwdoc)
  {
    if (name == null) {return null;}
    String val = gwdoc.get(name);
    // Only the single value from get is read, then split into tokens.
    return val == null ? null : val.split(STRINGS[0]);
  }

  public static Set<String> tokenizedFieldSet(String name,
      GwIndexDocument gwdoc)
  {
    return toLinkedSet(tokenizedFieldValues(name, gwdoc));
  }

  public static Set<String> untokenizedFieldSet(String name,
      GwIndexDocument gwdoc)
  {
    return toLinkedSet(untokenizedFieldValues(name, gwdoc));
  }

  private static Set<String> toLinkedSet(String[] arr)
  {
    // The shared empty set is immutable, so callers must not add to it; otherwise first-seen order
    // is kept and duplicates drop, so {"a","b","a"} gives [a, b].
    if (arr == null || arr.length == 0) {return Collections.emptySet();}
    Set<String> set = new LinkedHashSet<String>();
    for (String s : arr) {
      set.add(s);
    }
    return set;
  }

  public static boolean toBoolean(String val, boolean def_value)
  {
    if (val == null) {return def_value;}
    try {
      // parseBoolean does not throw; any non-null value other than "true" in any case gives false,
      // not def_value.
      return Boolean.parseBoolean(val);
    } catch (Exception e) {
      return def_value;
    }
  }

  public static Date toDate(String val)
  {
    if (val == null) {return null;}
    try {
      // The text is taken as epoch milliseconds; non-numeric text yields null.
      long time = Long.parseLong(val);
      Date date = new Date();
      date.setTime(time);
      return date;
    } catch (Exception e) {
      return null;
    }
  }

  public static double[] toExtent(String ext_val)
  {
    if (ext_val == null) {return null;}
    String[] vals = ext_val.split(STRINGS[0]);
    // Exactly four parts are required, and any part that fails to parse also yields null.
    if (vals.length != 4) {return null;}
    try {
      double[] ext = new double[4];
      ext[0] = Double.parseDouble(vals[0]);
      ext[1] = Double.parseDouble(vals[1]);
      ext[2] = Double.parseDouble(vals[2]);
      ext[3] = Double.parseDouble(vals[3]);
      return ext;
    } catch (Exception e) {
      }
    return null;
  }

  public static GWItemType toItemType(String val)
  {
    if (val == null) {return GWItemType.file;}
    try {
      // valueOf is case-sensitive, so null or any text not matching a constant name falls back to
      // file.
      return GWItemType.valueOf(val);
    } catch (Exception e) {
      return GWItemType.file;
    }
  }

}
