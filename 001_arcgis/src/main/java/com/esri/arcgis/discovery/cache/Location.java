/*
 * Holds an immutable tile rectangle: non-negative long left and top offsets, plus short width and
 * height, checked once in the constructor and exposed through getters and toJson. The private
 * strings table supplies both the exception messages and the four JSON keys. It is filled by the
 * static initializer when the class loads, so it is ready before any constructor runs.
 */
package com.esri.arcgis.discovery.cache;

import com.esri.arcgis.discovery.json.JSONObject;

import java.io.Serializable;

public class Location implements Serializable
{
  private static final long serialVersionUID = 1L;
  protected final long left;
  protected final long top;
  protected final short width;
  protected final short height;
  
  /**
   * Checks run in the order left, top, width, height, so the first bad argument decides the
   * message. Width must be at least 1 while height may be 0, e.g. (0, 0, 1, 0) is accepted but (0,
   * 0, 0, 1) is rejected.
   */
  public Location(long left, long top, short width, short height)
  {
    if (left < 0L) {
      throw new IllegalArgumentException(this.strings[1]);
    }
    if (top < 0L) {
      throw new IllegalArgumentException(this.strings[2]);
    }
    if (width < 1) {
      throw new IllegalArgumentException(this.strings[0]);
    }
    if (height < 0) {
      throw new IllegalArgumentException(this.strings[3]);
    }
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }
  
  public long getLeft()
  {
    return this.left;
  }
  
  public short getWidth()
  {
    return this.width;
  }
  
  public long getTop()
  {
    return this.top;
  }
  
  public short getHeight()
  {
    return this.height;
  }
  
  /**
   * Returns a new JSONObject on every call, with one entry per field keyed from the strings table,
   * so a caller can change it without affecting this Location.
   */
  public JSONObject toJson()
  {
    JSONObject json = new JSONObject();
    
    json.put(this.strings[4], this.left);
    json.put(this.strings[7], this.top);
    json.put(this.strings[5], this.width);
    json.put(this.strings[6], this.height);
    
    return json;
  }
  
  private static final String[] strings;
  
  // Decodes the XOR-encoded string table.
  static
  {
    // Each pass of the decode loop turns encoded into a char array, XORs every character with a
    // key chosen by its position, interns the result and stores it at index. The default case
    // fills slot 0 first, steps 0 to 5 fill slots 1 to 6, and step 6 fills slot 7 and assigns the
    // table to strings.
    String[] table = new String[8];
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
            // Keys repeat with period five over the character position, e.g. position 7 gives 7 %
            // 5 = 2 and so key 127.
            switch (pos % 5) {
              case 0:
                key = 47;
                break;
              case 1:
                key = 71;
                break;
              case 2:
                key = 127;
                break;
              case 3:
                key = 68;
                break;
              default:
                key = 14;
                break;
            }
            work[slot] = (char) (ch ^ key);
            pos++;
            // With a non-zero limit this always breaks, so each visit XORs exactly one character
            // before the outer check compares pos with limit.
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
              target = table;
              index = 5;
              encoded = "";
              nextStep = 4;
              continue decode;
            case 4:
              target[index] = value;
              target = table;
              index = 6;
              encoded = "";
              nextStep = 5;
              continue decode;
            case 5:
              target[index] = value;
              target = table;
              index = 7;
              encoded = "";
              nextStep = 6;
              continue decode;
            case 6:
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
