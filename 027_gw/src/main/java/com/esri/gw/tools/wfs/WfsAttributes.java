/*
 * Holds a feature's attributes as three parallel lists (names, types, values) kept aligned by
 * index, and writes them out as JSON field descriptions and field aliases. add appends to all
 * three lists together. Every lookup, update and print matches names without regard to case.
 * setValueByName rewrites the stored text according to the attribute's type. The print methods
 * pass each name through WfsUtils.removeNameSpace and map its type through
 * wfsAttributeTypeToEsriFieldType. The static initializer fills lookupStrings, which supplies the
 * fixed JSON keys and values the print methods emit.
 */
package com.esri.gw.tools.wfs;

import com.esri.gw.util.json.JSONWriter;

import java.util.ArrayList;
import java.util.List;

public class WfsAttributes implements Cloneable {
  /**
   * Index i of names, types and values describes one attribute; add and update write all three at
   * once and setValue writes only values, so the three sizes stay equal.
   */
  List<String> names = null;
  List<WfsTypeEnum> types = null;
  List<String> values = null;
  WfsUtils utils = new WfsUtils();
  /**
   * Filled once by the static initializer with 26 entries; setValueByName and the print methods
   * refer to its indices directly.
   */
  private static final String[] lookupStrings;

  public WfsAttributes() {
    this.names = new ArrayList<>();
    this.types = new ArrayList<>();
    this.values = new ArrayList<>();
  }

  public void add(String name, WfsTypeEnum type, String value) {
    this.names.add(name);
    this.types.add(type);
    this.values.add(value);
  }

  /**
   * Replaces the first entry whose name matches case-insensitively, storing the passed name in
   * place of the old spelling; when no name matches nothing changes and no error is raised. When
   * exitEarly is set, only index 0 is examined.
   */
  public void update(String name, WfsTypeEnum type, String value) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;
    int i = -1;

    for (int j = 0; j < this.names.size(); ++j) {
      if (this.names.get(j).equalsIgnoreCase(name)) {
        i = j;
        if (!exitEarly) {
          break;
        }
      }

      if (exitEarly) {
        break;
      }
    }

    if (i != -1) {
      this.names.set(i, name);
      this.types.set(i, type);
      this.values.set(i, value);
    }

  }

  public int size() {
    return this.names.size();
  }

  public String getName(int i) {
    return this.names.get(i);
  }

  public WfsTypeEnum getType(int i) {
    return this.types.get(i);
  }

  public String getValue(int i) {
    return this.values.get(i);
  }

  public void setValue(int i, String value) {
    this.values.set(i, value);
  }

  /**
   * Stores value into the first name match, converted by that entry's type: a boolean becomes
   * lookupStrings[0] when Boolean.valueOf reads it as true (only "true" in any case) and
   * lookupStrings[1] otherwise; a double is reparsed, so "3" is stored as "3.0"; an int is
   * reparsed, so "007" becomes "7"; a string is kept as given. Text that does not parse as the
   * number throws NumberFormatException. Returns false when no name matches or the matching entry
   * has none of these four types, in which case scanning continues.
   */
  public boolean setValueByName(String name, String value) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;

    for (int i = 0; i < this.names.size(); ++i) {
      if (this.names.get(i).equalsIgnoreCase(name)) {
        WfsTypeEnum wte = this.types.get(i);
        if (wte == WfsTypeEnum.attrBoolean) {
          this.values.set(i, Boolean.valueOf(value).booleanValue() ? lookupStrings[0] : lookupStrings[1]);
          return true;
        }

        if (wte == WfsTypeEnum.attrDouble) {
          this.values.set(i, String.valueOf(Double.valueOf(value)));
          return true;
        }

        if (wte == WfsTypeEnum.attrInt) {
          this.values.set(i, String.valueOf(Integer.valueOf(value)));
          return true;
        }

        if (wte == WfsTypeEnum.attrString) {
          this.values.set(i, value);
          return true;
        }
      }

      // Here and in the other loops that test exitEarly, setting it limits the scan to the first
      // attribute.
      if (exitEarly) {
        break;
      }
    }

    return false;
  }

  /**
   * Returns the value of the first case-insensitive name match, or null when none matches, so a
   * stored null value looks the same as an absent name.
   */
  public String getValueByName(String name) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;

    for (int i = 0; i < this.names.size(); ++i) {
      if (this.names.get(i).equalsIgnoreCase(name)) {
        return this.values.get(i);
      }

      if (exitEarly) {
        break;
      }
    }

    return null;
  }

  @Override
  public WfsAttributes clone() {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;
    WfsAttributes attributes = new WfsAttributes();

    for (int i = 0; i < this.names.size(); ++i) {
      attributes.add(this.names.get(i), this.types.get(i), this.values.get(i));
      if (exitEarly) {
        break;
      }
    }

    return attributes;
  }

  /**
   * Writes one JSON array: two fixed objects built from lookupStrings, then one object per
   * selected attribute holding the stripped name, its mapped type and the name again. A null
   * outFields emits only the two fixed objects; an empty string selects every attribute except one
   * whose stripped name equals lookupStrings[10]; any other text selects attributes matching the
   * pieces of outFields. Both return statements close the array first and return false.
   */
  public boolean printWfsAttributes(JSONWriter generator, String outFields) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;
    generator.array();
    generator.object();
    generator.key(lookupStrings[3]);
    generator.value(lookupStrings[16]);
    generator.key(lookupStrings[21]);
    generator.value(lookupStrings[4]);
    generator.key(lookupStrings[11]);
    generator.value(lookupStrings[13]);
    generator.endObject();
    generator.object();
    generator.key(lookupStrings[19]);
    generator.value(lookupStrings[12]);
    generator.key(lookupStrings[5]);
    generator.value(lookupStrings[20]);
    generator.key(lookupStrings[9]);
    generator.value(lookupStrings[17]);
    generator.endObject();
    if (outFields != null) {
      String fieldName;
      if (outFields.equalsIgnoreCase("")) {
        // Attributes appear in stored order, and the exclusion compares the name after
        // removeNameSpace; when exitEarly is set the exclusion test is bypassed.
        for (int i = 0; i < this.size(); ++i) {
          fieldName = this.utils.removeNameSpace(this.getName(i));
          if (!fieldName.equalsIgnoreCase(lookupStrings[10]) || exitEarly) {
            WfsTypeEnum attrType = this.getType(i);
            String esriType = this.utils.wfsAttributeTypeToEsriFieldType(attrType);
            generator.object();
            generator.key(lookupStrings[6]);
            generator.value(fieldName);
            generator.key(lookupStrings[18]);
            generator.value(esriType);
            generator.key(lookupStrings[2]);
            generator.value(fieldName);
            generator.endObject();
          }

          if (exitEarly) {
            break;
          }
        }

        // Returning here keeps the empty-string case from also running the selection loop below.
        if (!exitEarly) {
          generator.endArray();
          return false;
        }
      }

      String[] requestedFields = outFields.split("");
      int fieldCount = requestedFields.length;

      // Output follows the order of requestedFields rather than stored order; a piece that appears
      // twice, or matches two stored names, yields an object each time, and pieces that match
      // nothing are skipped. The exclusion here uses lookupStrings[14] rather than
      // lookupStrings[10].
      for (int k = 0; k < fieldCount; ++k) {
        String requestedField = requestedFields[k];

        for (int j = 0; j < this.size(); ++j) {
          fieldName = this.utils.removeNameSpace(this.getName(j));
          if ((!fieldName.equalsIgnoreCase(lookupStrings[14]) || exitEarly) && fieldName.equalsIgnoreCase(requestedField)) {
            WfsTypeEnum attrType = this.getType(j);
            String esriType = this.utils.wfsAttributeTypeToEsriFieldType(attrType);
            generator.object();
            generator.key(lookupStrings[7]);
            generator.value(fieldName);
            generator.key(lookupStrings[8]);
            generator.value(esriType);
            generator.key(lookupStrings[15]);
            generator.value(fieldName);
            generator.endObject();
          }

          if (exitEarly) {
            break;
          }
        }

        if (exitEarly) {
          break;
        }
      }
    }

    generator.endArray();
    return false;
  }

  /**
   * Writes one JSON object that starts with a fixed key/value pair from lookupStrings and then
   * maps each selected stripped name to itself. Attributes are selected as in printWfsAttributes,
   * but with lookupStrings[23] and lookupStrings[22] as the excluded names and no null case.
   * outFields must not be null, since equalsIgnoreCase is called on it first.
   */
  public void printFieldAliases(JSONWriter generator, String outFields) {
    boolean exitEarly = EsriFeatureTypeEnum.exitEarly;
    generator.object();
    generator.key(lookupStrings[24]);
    generator.value(lookupStrings[25]);
    if (outFields.equalsIgnoreCase("")) {
      for (int i = 0; i < this.size(); ++i) {
        String fieldName = this.utils.removeNameSpace(this.getName(i));
        if (!fieldName.equalsIgnoreCase(lookupStrings[23]) || exitEarly) {
          generator.key(fieldName);
          generator.value(fieldName);
        }

        if (exitEarly) {
          break;
        }
      }

      // Closing the object and returning here keeps the empty-string case out of the selection
      // loop below.
      if (!exitEarly) {
        generator.endObject();
        return;
      }
    }

    String[] requestedFields = outFields.split("");
    int fieldCount = requestedFields.length;

    for (int k = 0; k < fieldCount; ++k) {
      String requestedField = requestedFields[k];

      // A name matched more than once is written as the same key more than once into the object.
      for (int j = 0; j < this.size(); ++j) {
        String fieldName = this.utils.removeNameSpace(this.getName(j));
        if ((!fieldName.equalsIgnoreCase(lookupStrings[22]) || exitEarly) && fieldName.equalsIgnoreCase(requestedField)) {
          generator.key(fieldName);
          generator.value(fieldName);
        }

        if (exitEarly) {
          break;
        }
      }

      if (exitEarly) {
        break;
      }
    }

    generator.endObject();
  }

  // Decodes the XOR-encoded string table.
  static {
    // The decode loop produces one entry per pass: step starts at -1, so the default case stores
    // index 0, and each numbered case stores the current index before advancing index and step by
    // one, until case 24 stores index 25 and publishes the array to lookupStrings.
    String[] decoded = new String[26];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int step = -1;
    decode: while (true) {
      int currentStep = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int remaining = length;
      char[] buffer = chars;
      int state;
      // State 0 transforms one character and state 1 checks whether all characters are done; a
      // one-character string starts in state 0, and any other starts with the check.
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int at = pos;
          while (true) {
            char ch = work[at];
            int key;
            // The key cycles through five values by position, so characters 0, 5, 10 and so on
            // share one key.
            switch (pos % 5) {
              case 0:
                key = 65;
                break;
              case 1:
                key = 119;
                break;
              case 2:
                key = 72;
                break;
              case 3:
                key = 98;
                break;
              default:
                key = 114;
                break;
            }
            // Each character is XORed in place in the buffer, and pos advances so the next pass
            // uses the next key in the cycle.
            work[at] = (char) (ch ^ key);
            pos++;
            if (remaining != 0) {
              break;
            }
            work = buffer;
            at = remaining;
          }
          state = 1;
          continue;
        }
        if (remaining <= pos) {
          // Interning makes each table entry the canonical String instance for its text.
          String value = new String(buffer).intern();
          switch (currentStep) {
            case 0:
              target[index] = value;
              target = decoded;
              index = 2;
              encoded = "";
              step = 1;
              continue decode;
            case 1:
              target[index] = value;
              target = decoded;
              index = 3;
              encoded = "";
              step = 2;
              continue decode;
            case 2:
              target[index] = value;
              target = decoded;
              index = 4;
              encoded = "";
              step = 3;
              continue decode;
            case 3:
              target[index] = value;
              target = decoded;
              index = 5;
              encoded = "";
              step = 4;
              continue decode;
            case 4:
              target[index] = value;
              target = decoded;
              index = 6;
              encoded = "";
              step = 5;
              continue decode;
            case 5:
              target[index] = value;
              target = decoded;
              index = 7;
              encoded = "";
              step = 6;
              continue decode;
            case 6:
              target[index] = value;
              target = decoded;
              index = 8;
              encoded = "";
              step = 7;
              continue decode;
            case 7:
              target[index] = value;
              target = decoded;
              index = 9;
              encoded = "";
              step = 8;
              continue decode;
            case 8:
              target[index] = value;
              target = decoded;
              index = 10;
              encoded = "";
              step = 9;
              continue decode;
            case 9:
              target[index] = value;
              target = decoded;
              index = 11;
              encoded = "";
              step = 10;
              continue decode;
            case 10:
              target[index] = value;
              target = decoded;
              index = 12;
              encoded = "";
              step = 11;
              continue decode;
            case 11:
              target[index] = value;
              target = decoded;
              index = 13;
              encoded = "";
              step = 12;
              continue decode;
            case 12:
              target[index] = value;
              target = decoded;
              index = 14;
              encoded = "";
              step = 13;
              continue decode;
            case 13:
              target[index] = value;
              target = decoded;
              index = 15;
              encoded = "";
              step = 14;
              continue decode;
            case 14:
              target[index] = value;
              target = decoded;
              index = 16;
              encoded = "";
              step = 15;
              continue decode;
            case 15:
              target[index] = value;
              target = decoded;
              index = 17;
              encoded = "";
              step = 16;
              continue decode;
            case 16:
              target[index] = value;
              target = decoded;
              index = 18;
              encoded = "";
              step = 17;
              continue decode;
            case 17:
              target[index] = value;
              target = decoded;
              index = 19;
              encoded = "";
              step = 18;
              continue decode;
            case 18:
              target[index] = value;
              target = decoded;
              index = 20;
              encoded = "";
              step = 19;
              continue decode;
            case 19:
              target[index] = value;
              target = decoded;
              index = 21;
              encoded = "";
              step = 20;
              continue decode;
            case 20:
              target[index] = value;
              target = decoded;
              index = 22;
              encoded = "";
              step = 21;
              continue decode;
            case 21:
              target[index] = value;
              target = decoded;
              index = 23;
              encoded = "";
              step = 22;
              continue decode;
            case 22:
              target[index] = value;
              target = decoded;
              index = 24;
              encoded = "";
              step = 23;
              continue decode;
            case 23:
              target[index] = value;
              target = decoded;
              index = 25;
              encoded = "";
              step = 24;
              continue decode;
            case 24:
              target[index] = value;
              lookupStrings = decoded;
              break decode;
            default:
              target[index] = value;
              target = decoded;
              index = 1;
              encoded = "";
              step = 0;
              continue decode;
          }
        }
        // Characters remain, so the next iteration transforms the one at pos.
        state = 0;
      }
    }
  }
}
