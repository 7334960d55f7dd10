/*
 * Tracks a begin and end date and writes them as a JSON time-extent object. The setters keep the
 * range from being half-empty: setting one bound while the other is null fills both, so a single
 * date makes a zero-length range. addExtent widens this range to cover another extent, taking the
 * earlier begin and the later end and skipping null bounds from the other extent. toKmlTimeExtent
 * writes nothing unless both bounds are set; otherwise it writes the bounds as epoch milliseconds
 * beside fixed values.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.util.json.JSONWriter;

import java.util.Date;

public class TimeExtent
{
  private Date begin;
  private Date end;
  
  public Date getBegin()
  {
    return this.begin;
  }
  
  public void setBegin(Date begin)
  {
    this.begin = begin;
    if (this.end == null) {
      this.end = begin;
    }
  }
  
  public Date getEnd()
  {
    return this.end;
  }
  
  public void setEnd(Date end)
  {
    this.end = end;
    if (this.begin == null) {
      this.begin = end;
    }
  }
  
  /**
   * Fifteen output strings chosen by position, and all are used by toKmlTimeExtent; entries 1 and
   * 11 are written as values rather than keys.
   */
  private static final String[] jsonKeys = { 
    decode(""), decode(""), decode(""), decode(""), decode(""), 
    decode(""), decode(""), decode(""), decode(""), 
    decode(""), decode(""), decode(""), 
    decode(""), decode(""), decode("") };
  
  // Strings are stored XOR-encoded with a rotating five-value key.
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 100;
        break;
      case 1:
        key = 88;
        break;
      case 2:
        key = 103;
        break;
      case 3:
        key = 118;
        break;
      default:
        key = 4;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  public void addExtent(TimeExtent extent)
  {
    if (extent != null)
    {
      // An unset begin takes the other extent's begin as is, even when that is null.
      if (this.begin == null)
      {
        this.begin = extent.getBegin();
      }
      else
      {
        Date date = extent.getBegin();
        // The earlier date wins: a begin of 5000 ms merged with one of 1000 ms becomes 1000 ms.
        if ((date != null) && (date.before(this.begin))) {
          this.begin = date;
        }
      }
      if (this.end == null)
      {
        this.end = extent.getEnd();
      }
      else
      {
        Date date = extent.getEnd();
        // The later date wins: an end of 2000 ms merged with one of 9000 ms becomes 9000 ms.
        if ((date != null) && (date.after(this.end))) {
          this.end = date;
        }
      }
    }
  }
  
  public void toKmlTimeExtent(JSONWriter writer)
  {
    // If either bound is missing, nothing is written, not even the key.
    if ((this.begin != null) && (this.end != null))
    {
      writer.key(jsonKeys[13]);
      
      writer.object();
      
      writer.key(jsonKeys[4]);
      writer.value(jsonKeys[11]);
      
      writer.key(jsonKeys[0]);
      writer.value(jsonKeys[1]);
      
      writer.key(jsonKeys[10]);
      writer.value(null);
      
      writer.key(jsonKeys[5]);
      // The bounds go into a two-element array, begin then end, as milliseconds since the epoch.
      writer.array();
      writer.value(getBegin() != null ? Long.valueOf(getBegin().getTime()) : null);
      writer.value(getEnd() != null ? Long.valueOf(getEnd().getTime()) : null);
      writer.endArray();
      
      writer.key(jsonKeys[14]);
      writer.value(null);
      
      writer.key(jsonKeys[12]);
      writer.value(null);
      
      writer.key(jsonKeys[8]);
      writer.value(null);
      
      writer.key(jsonKeys[6]);
      // A nested object holding two booleans and two JSON null entries, closed before the outer
      // object.
      writer.object();
      
      writer.key(jsonKeys[2]);
      writer.value(true);
      
      writer.key(jsonKeys[7]);
      writer.value(false);
      
      writer.key(jsonKeys[9]);
      writer.value(null);
      
      writer.key(jsonKeys[3]);
      writer.value(null);
      
      writer.endObject();
      
      writer.endObject();
    }
  }
}
