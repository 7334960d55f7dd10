/*
 * Pairs a Location with a non-empty list of tile bytes and two flags, all fixed at construction,
 * and renders them as a JSON string. toJsonString nests the Location's own toJson object and
 * converts the byte list through JSONUtil. The valid flag is returned by isValid but is not
 * written into the JSON. Keys and exception messages come from the strings table built when the
 * class loads.
 */
package com.esri.arcgis.discovery.cache;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.JSONUtil;

import java.io.Serializable;
import java.util.List;

public class TileMap implements Serializable
{
  private static final long serialVersionUID = 1L;
  protected final boolean valid;
  protected final boolean adjusted;
  protected final Location location;
  protected final List<Byte> data;
  
  public TileMap(boolean valid, boolean adjusted, Location location, List<Byte> data)
  {
    // A null location is rejected first, then a null or empty data list, e.g. an empty list fails
    // even with a valid Location.
    if (location == null) {
      throw new IllegalArgumentException(this.strings[3]);
    }
    if ((data == null) || (data.isEmpty())) {
      throw new IllegalArgumentException(this.strings[4]);
    }
    this.valid = valid;
    this.adjusted = adjusted;
    this.location = location;
    // The list is stored as given, so later changes the caller makes to it show up through getData
    // and toJsonString.
    this.data = data;
  }
  
  public boolean isValid()
  {
    return this.valid;
  }
  
  public boolean isAdjusted()
  {
    return this.adjusted;
  }
  
  public Location getLocation()
  {
    return this.location;
  }
  
  public List<Byte> getData()
  {
    return this.data;
  }
  
  public String toJsonString()
  {
    // Calls Location.toJson on every call, so the nested object is rebuilt each time.
    JSONObject json = new JSONObject();
    
    json.put(this.strings[1], this.adjusted);
    json.put(this.strings[0], this.location.toJson());
    json.put(this.strings[2], JSONUtil.toJsonArray(this.data));
    
    return json.toString();
  }
  
  private static final String[] strings;
  
  // Decodes the XOR-encoded string table.
  static
  {
    // Keys 123, 32, 67, 18 and 14 cycle with position % 5. The default case fills slot 0, steps 0
    // to 2 fill slots 1 to 3, and step 3 fills slot 4 and assigns the table to strings.
    String[] table = new String[5];
    String[] target = table;
    int index = 0;
    String encoded = "";
    int nextStep = -1;
    decode: while (true) {
      int step = nextStep;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int done;
      if (length == 1) {
        done = 0;
      } else {
        done = 1;
      }
      while (true) {
        if (done == 0) {
          char[] work = buffer;
          int slot = pos;
          while (true) {
            char ch = work[slot];
            int key;
            switch (pos % 5) {
              case 0:
                key = 123;
                break;
              case 1:
                key = 32;
                break;
              case 2:
                key = 67;
                break;
              case 3:
                key = 18;
                break;
              default:
                key = 14;
                break;
            }
            work[slot] = (char) (ch ^ key);
            pos++;
            if ((limit = limit) != 0) {
              break;
            }
            work = buffer;
            slot = limit;
          }
          done = 1;
          continue;
        }
        if ((limit = limit) <= pos) {
          String value = new String(buffer).intern();
          int end = limit;
          switch (step) {
            case 0:
              target[index] = value;
              target = table;
              index = 2;
              encoded = "";
              nextStep = 1;
              continue decode;
            case 1:
              target[index] = value;
              target = table;
              index = 3;
              encoded = "";
              nextStep = 2;
              continue decode;
            case 2:
              target[index] = value;
              target = table;
              index = 4;
              encoded = "";
              nextStep = 3;
              continue decode;
            case 3:
              target[index] = value;
              strings = table;
              break decode;
            default:
              target[index] = value;
              target = table;
              index = 1;
              encoded = "";
              nextStep = 0;
              continue decode;
          }
        }
        done = 0;
      }
    }
  }
}
