/*
 * Serializes a placemark into a JSON object with a geometry entry and a nested attributes object.
 * toKmlFeature writes the geometry through the GeometryNode's own toKmlJson with the given
 * SRTransformations. It then writes the inherited common properties, a style id found by the style
 * URL in the service's flattened style collection, and time values from the time primitive as
 * epoch milliseconds. getExtent and getTimeExtent pass through to the geometry and the time
 * primitive, giving null when either is absent. clone builds a new Placemark and hands each
 * inherited property and the geometry to it through its setters.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.tools.kml.node.TimeSpanNode;
import com.esri.gw.tools.kml.node.TimeStampNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.Date;

public class Placemark
  extends FeatureNode
{
  /**
   * May be null: toKmlFeature then writes JSON null for the geometry entry, and getExtent returns
   * null.
   */
  private GeometryNode geometry;
  
  public Placemark(Utils utils)
  {
    super(utils);
    this.utils = utils;
  }
  
  public GeometryNode getGeometry()
  {
    return this.geometry;
  }
  
  public void setGeometry(GeometryNode geometry)
  {
    this.geometry = geometry;
  }
  
  /**
   * Kept so that clone can build its copy with the same Utils that was passed to the constructor.
   */
  private Utils utils = null;
  /**
   * Output keys chosen by position, indexes 0 to 5, and all six are used by toKmlFeature.
   */
  private static final String[] jsonKeys = { 
    decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
  
  // Strings are stored XOR-encoded with a rotating five-value key.
  private static String decode(String text)
  {
    // Each character is XORed with the value picked by its position mod 5, so position 7 uses the
    // case-2 value; an empty input gives an empty string.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 106;
        break;
      case 1:
        key = 97;
        break;
      case 2:
        key = 64;
        break;
      case 3:
        key = 51;
        break;
      default:
        key = 50;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning makes equal decoded keys share one String instance.
    return new String(chars).intern();
  }
  
  public void toKmlFeature(JSONWriter writer, SRTransformations sr, KmlService kmlService)
    throws JSONException, IOException
  {
    boolean e = KmlObject.branchFlag;
    try
    {
      // The outer object opened here closes at the final endObject, and the attributes object
      // opened below closes just before it, so writes must stay nested in that order.
      writer.object();
      
      // The geometry key is written before the branch, so the entry is present even when there is
      // no geometry.
      writer.key(jsonKeys[3]);
      if (this.geometry != null)
      {
        this.geometry.toKmlJson(writer, sr);
        if (e) {
          writer.value(null);
        }
      }
      else
      {
        writer.value(null);
      }
      writer.key(jsonKeys[1]);
      
      writer.object();
      toKmlCommonProperties(writer, kmlService);
      
      String styleUrl = getStyleUrl();
      // The style is matched by name or alias; when nothing matches, the style entry gets an empty
      // string instead of an id.
      Style style = kmlService.getFlattedStyleCollection().findStyleByNameOrAlias(styleUrl);
      
      writer.key(jsonKeys[2]);
      if (style != null)
      {
        writer.value(style.getId());
        if (e) {
          writer.value("");
        }
      }
      else
      {
        writer.value("");
      }
      // With no time primitive, no time keys are written at all.
      if (getTimePrimitive() != null)
      {
        if ((getTimePrimitive() instanceof TimeSpanNode))
        {
          TimeSpanNode span = (TimeSpanNode)getTimePrimitive();
          Date begin = span.getBegin();
          if (begin != null)
          {
            writer.key(jsonKeys[4]);
            // Begin is written as milliseconds since the epoch, and only when it is set.
            writer.value(begin.getTime());
          }
          Date end = span.getEnd();
          // End is written only when both bounds exist and differ, so a span whose begin and end
          // are both 1000 ms yields only the begin key.
          if ((begin != null) && (end != null) && (begin.getTime() != end.getTime()))
          {
            writer.key(jsonKeys[5]);
            writer.value(end.getTime());
          }
        }
        if ((e || !(getTimePrimitive() instanceof TimeSpanNode)) && (getTimePrimitive() instanceof TimeStampNode))
        {
          TimeStampNode node = (TimeStampNode)getTimePrimitive();
          // A time stamp with no date is still written, with a JSON null value.
          Long when = node.getWhen() != null ? Long.valueOf(node.getWhen().getTime()) : null;
          writer.key(jsonKeys[0]);
          writer.value(when);
        }
      }
      writer.endObject();
      
      writer.endObject();
    }
    catch (JSONException ex)
    {
      throw ex;
    }
  }
  
  /**
   * The extent comes only from the geometry; feature properties play no part.
   */
  public Extent getExtent(KmlService kmlService)
  {
    try
    {
      if (this.geometry != null) {
        return this.geometry.getExtent(kmlService);
      }
      return null;
    }
    catch (JSONException ex)
    {
      throw ex;
    }
  }
  
  /**
   * The time extent comes only from the time primitive; without one the result is null.
   */
  public TimeExtent getTimeExtent(KmlService kmlService)
  {
    try
    {
      if (getTimePrimitive() != null) {
        return getTimePrimitive().getTimeExtent();
      }
      return null;
    }
    catch (JSONException ex)
    {
      throw ex;
    }
  }
  
  @Override
  public Placemark clone()
  {
    boolean e = KmlObject.branchFlag;
    
    // The copy shares this placemark's Utils, and each property below is passed to it through its
    // own setter.
    Placemark el = new Placemark(this.utils);
    try
    {
      el.setId(getId());
      el.setTargetId(getTargetId());
      el.setName(getName());
      el.setVisibility(isVisibility());
      el.setOpen(isOpen());
      el.setAddress(getAddress());
      el.setPhoneNumber(getPhoneNumber());
      el.setSnippet(getSnippet());
      el.setSnippetMaxLines(getSnippetMaxLines());
      el.setDescription(getDescription());
      el.setLookAt(getLookAt());
      el.setTimePrimitive(getTimePrimitive());
      
      el.setStyleUrl(getStyleUrl());
      el.setStyleSelectors(getStyleSelectors());
      el.setRegion(getRegion());
      el.setMetadata(getMetadata());
      el.setExtendedData(getExtendedData());
      
      el.setGeometry(getGeometry());
      if (!e) {
        return el;
      }
    }
    catch (JSONException ex)
    {
      throw ex;
    }
    Node.cloneFlag = !Node.cloneFlag;
    return el;
  }
}
