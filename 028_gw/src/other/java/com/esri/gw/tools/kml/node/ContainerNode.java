/*
 * Holds the child features of a KML container and walks that tree recursively to produce JSON for
 * a service: folder descriptions, per-type feature lists, style names, attribute field
 * definitions, spatial and time extents, and overlay and network-link output. Most traversals
 * share one shape. A first loop handles this node's direct children (placemarks, overlays, links),
 * then a second loop recurses into child containers, so a node's own items come out before those
 * of its sub-containers. Each traversal reads GeometryNode.getControlToken() and, while that token
 * is set, checks kmlService.isTimeOut() before each child so it can stop early. The features list
 * and the inherited kmlUtils are the state every method relies on; replaceMultiGeometryFeature
 * rewrites the list and flatedOutStyles rewrites children's style URLs, and only passes that run
 * after them see those changes. JSON keys and fixed values come from decodeString, which reads a
 * static table built once and caches each decoded entry.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.AttributeField;
import com.esri.gw.tools.kml.FlattedStyleCollection;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Line;
import com.esri.gw.tools.kml.object.MultiGeometry;
import com.esri.gw.tools.kml.object.NetworkLink;
import com.esri.gw.tools.kml.object.Placemark;
import com.esri.gw.tools.kml.object.Polyline;
import com.esri.gw.tools.kml.object.Style;
import com.esri.gw.tools.kml.object.StyleMap;
import com.esri.gw.tools.kml.object.StyleSelector;
import com.esri.gw.tools.kml.object.TimeExtent;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for container features; subclasses inherit the child list and every recursive
 * pass. A container is itself a FeatureNode, so containers nest inside containers through the same
 * list.
 */
public abstract class ContainerNode
  extends FeatureNode
{
  /**
   * Direct children in document order. It stays null until addFeature or setFeatures supplies a
   * list, and every traversal treats null as having no children. Output order in every pass
   * follows this list's order.
   */
  private List<FeatureNode> features = null;
  /**
   * Enclosing container, set from outside through setParent. toKmlFolder writes this container's
   * numeric id, or -1 when it is null, so a root container is the one whose parent is left null.
   */
  private ContainerNode parent = null;
  
  public ContainerNode(Utils utils)
  {
    super(utils);
    // Containers do not keep body content; their data lives in their children.
    setBodyStore(false);
    // kmlUtils supplies the id filter (isInList), fresh ids (generateId), extended-data text and
    // style-map lookups for the passes below, so it must be set before any of them runs.
    super.kmlUtils = utils;
  }
  
  public List<FeatureNode> getFeatures()
  {
    // Returns the live list, not a copy, so changes made through it show up in later traversals;
    // the result may be null.
    return this.features;
  }
  
  public void setFeatures(List<FeatureNode> features)
  {
    // Replaces the child list wholesale. Passing null makes every traversal treat the container as
    // empty.
    this.features = features;
  }
  
  public void addFeature(FeatureNode feature)
  {
    try
    {
      // The list is created on the first add. Duplicates and null entries are appended as given,
      // with no filtering.
      if (this.features == null) {
        this.features = new ArrayList();
      }
    }
    catch (JSONException e)
    {
      // The catch blocks throughout the class pass the caught exception through wrapException,
      // which hands back the same object, so it is rethrown unchanged.
      throw wrapException(e);
    }
    this.features.add(feature);
  }
  
  public ContainerNode getParent()
  {
    return this.parent;
  }
  
  public void setParent(ContainerNode parent)
  {
    this.parent = parent;
  }
  
  public void toKmlFolder(JSONWriter generator, String folders, KmlService kmlService)
    throws JSONException, IOException
  {
    // the loops below only run past their first step while this token is set
    String throwingException = GeometryNode.getControlToken();
    // When the child list is null, neither the folder object nor the recursion runs, so the
    // container writes nothing. A non-null but empty list still writes an object, with empty
    // arrays.
    if (this.features != null)
    {
      // Ids of direct child containers are gathered first because the child-id array has to be
      // written inside this object before recursion into those children starts.
      List<String> subNetworkFeatureids = new ArrayList();
      for (FeatureNode feature : this.features) {
        try
        {
          // If the service has timed out, the loop stops, and the child-id array lists only the
          // containers seen before that point.
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof ContainerNode)) {
            // A child container's id must be a decimal string. It is parsed with Long.parseLong
            // when written below, and a non-numeric id throws NumberFormatException there.
            subNetworkFeatureids.add(((ContainerNode)feature).getId());
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
      try
      {
        // Opens one JSON object per container. The keys written inside come from decodeString, so
        // their text is fixed by the table and not by this method.
        generator.object();
        
        // The shared fields are written first, so every folder object starts with the same five
        // keys as toKmlCommonProperties produces.
        toKmlCommonProperties(generator, kmlService);
        
        // The parent reference is the parent's id parsed as a long, or -1 for a root container.
        // For example, a parent with id "12" is written as 12.
        generator.key(decodeString(-27787, -1164));
        if (getParent() != null)
        {
          generator.value(Long.parseLong(getParent().getId()));
          if (throwingException == null) {
            generator.value(-1L);
          }
        }
        else
        {
          generator.value(-1L);
        }
        // Array of direct child container ids, in list order. For example, two sub-folders with
        // ids 4 and 9 give [4, 9].
        generator.key(decodeString(-27807, -23460));
        generator.array();
        for (String id : subNetworkFeatureids)
        {
          generator.value(Long.parseLong(id));
          if (throwingException == null) {
            break;
          }
        }
        generator.endArray();
        // Per-child entries come from toKmlFeatureInfos. Each is an object carrying a kind string
        // and a numeric id, and only children accepted by the folders filter are written, apart
        // from sub-containers.
        generator.key(decodeString(-27819, -16079));
        generator.array();
        toKmlFeatureInfos(generator, folders, kmlService);
        generator.endArray();
        // Ids of child network links from toNetworkLinkIds, written as plain int values inside
        // this array.
        generator.key(decodeString(-27805, 32571));
        generator.array();
        toNetworkLinkIds(generator, folders);
        generator.endArray();
        
        generator.endObject();
      }
      catch (JSONException e)
      {
        throw wrapException(e);
      }
    }
    // Recursion starts only after endObject, so folder objects are never nested inside each other.
    // The output is a flat run in pre-order (a folder, then each sub-folder tree in list order),
    // with each object pointing back to its parent by id.
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode)) {
          ((ContainerNode)feature).toKmlFolder(generator, folders, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  @Override
  public void toKmlCommonProperties(JSONWriter generator, KmlService kmlService)
    throws JSONException, IOException
  {
    try
    {
      generator.key(decodeString(-27789, -25165));
      // The id is written as JSON null when the node has no id. Otherwise it is parsed as a long,
      // so "7" becomes 7, and a non-numeric id throws NumberFormatException.
      Long longId = null;
      if (getId() != null) {
        longId = Long.valueOf(Long.parseLong(getId()));
      }
      generator.value(longId);
      generator.key(decodeString(-27796, -25489));
      // The name goes through replaceExtendedData with the service's schemas and this node's
      // extended data, so the written name can differ from getName().
      generator.value(this.kmlUtils.replaceExtendedData(kmlService.getSchemas(), getExtendedData(), null, getName()));
      generator.key(decodeString(-27802, 20117));
      // Visibility is written as the number 1 or 0, not as a JSON boolean.
      generator.value(isVisibility() ? 1L : 0L);
      generator.key(decodeString(-27793, -31913));
      generator.value(getSnippet());
      generator.key(decodeString(-27782, -27850));
      generator.value(getDescription());
    }
    catch (JSONException e)
    {
      throw wrapException(e);
    }
  }
  
  /**
   * Writes one object per qualifying direct child into the array the caller has already opened. It
   * writes no array brackets itself and does not descend into sub-containers; toKmlFolder handles
   * those by recursion.
   */
  public void toKmlFeatureInfos(JSONWriter generator, String folders, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    // A null child list writes nothing, which leaves the caller's array empty.
    if (this.features == null) {
      return;
    }
    for (FeatureNode feature : this.features)
    {
      try
      {
        // The timeout check is the same as in toKmlFolder, so the entries can stop partway through
        // the list.
        if ((kmlService.isTimeOut()) && (throwingException != null)) {
          break;
        }
        // Child containers are listed without the folders filter, unlike every other kind below.
        // Their entries use a different key for the kind slot than the others, but the same id
        // key.
        if ((feature instanceof ContainerNode))
        {
          generator.object();
          
          generator.key(decodeString(-27820, -3594));
          generator.value(decodeString(-27788, 8259));
          generator.key(decodeString(-27803, 9187));
          generator.value(Long.parseLong(feature.getId()));
          generator.endObject();
        }
        else if ((feature instanceof GroundOverlayNode))
        {
          GroundOverlayNode groundOverlay = (GroundOverlayNode)feature;
          // Overlays, network links and placemarks appear only when kmlUtils.isInList accepts
          // their id against folders. The id is parsed with Integer.parseInt for the test and with
          // Long.parseLong for output, so it must fit an int to pass the test.
          if (this.kmlUtils.isInList(folders, Integer.parseInt(groundOverlay.getId())))
          {
            generator.object();
            
            generator.key(decodeString(-27783, 6119));
            generator.value(decodeString(-27786, 2256));
            generator.key(decodeString(-27803, 9187));
            generator.value(Long.parseLong(feature.getId()));
            generator.endObject();
          }
        }
        else if ((feature instanceof ScreenOverlayNode))
        {
          ScreenOverlayNode screenOverlay = (ScreenOverlayNode)feature;
          if (this.kmlUtils.isInList(folders, Integer.parseInt(screenOverlay.getId())))
          {
            generator.object();
            
            generator.key(decodeString(-27783, 6119));
            generator.value(decodeString(-27808, -11387));
            generator.key(decodeString(-27803, 9187));
            generator.value(Long.parseLong(feature.getId()));
            generator.endObject();
          }
        }
        else
        {
          // From here the kind checks are separate if statements, not an else-if chain, so each
          // one is tested on its own for the same child.
          if ((feature instanceof NetworkLink))
          {
            NetworkLink networkLink = (NetworkLink)feature;
            // A network link accepted by the filter gets its own kind string, with the id written
            // as a long.
            if (this.kmlUtils.isInList(folders, Integer.parseInt(networkLink.getId())))
            {
              generator.object();
              
              generator.key(decodeString(-27783, 6119));
              generator.value(decodeString(-27780, 10843));
              generator.key(decodeString(-27803, 9187));
              generator.value(Long.parseLong(feature.getId()));
              generator.endObject();
            }
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            // Placemarks use the same folders filter before any geometry is inspected, so a
            // placemark whose id is not in folders writes nothing, whatever its geometry.
            if (this.kmlUtils.isInList(folders, Integer.parseInt(placemark.getId())))
            {
              // The geometry class picks the kind string. Point, line, polyline and polygon each
              // have their own string. A Line and a Polyline get different strings, while a
              // polyline-like multi-geometry shares the Polyline's string (same decodeString
              // arguments).
              if ((placemark.getGeometry() instanceof PointNode))
              {
                generator.object();
                
                generator.key(decodeString(-27783, 6119));
                generator.value(decodeString(-27781, -25869));
                generator.key(decodeString(-27803, 9187));
                generator.value(Long.parseLong(placemark.getId()));
                generator.endObject();
              }
              if ((placemark.getGeometry() instanceof Line))
              {
                generator.object();
                
                generator.key(decodeString(-27783, 6119));
                generator.value(decodeString(-27779, -23310));
                generator.key(decodeString(-27803, 9187));
                generator.value(Long.parseLong(placemark.getId()));
                generator.endObject();
              }
              if ((placemark.getGeometry() instanceof Polyline))
              {
                generator.object();
                
                generator.key(decodeString(-27783, 6119));
                generator.value(decodeString(-27791, 7020));
                generator.key(decodeString(-27803, 9187));
                generator.value(Long.parseLong(placemark.getId()));
                generator.endObject();
              }
              if ((placemark.getGeometry() instanceof PolygonNode))
              {
                generator.object();
                
                generator.key(decodeString(-27783, 6119));
                generator.value(decodeString(-27804, -6833));
                generator.key(decodeString(-27803, 9187));
                generator.value(Long.parseLong(placemark.getId()));
                generator.endObject();
              }
              // A multi-geometry placemark writes a single object whose kind comes from its
              // bestApproachGeometryType result, not from the classes of its parts.
              if ((placemark.getGeometry() instanceof MultiGeometry))
              {
                // The enum result selects which kind string is written below. With the control
                // token set, each listed case writes exactly one value before its break.
                FeatureTypeEnum mGFType = ((MultiGeometry)placemark.getGeometry()).bestApproachGeometryType();
                generator.object();
                
                generator.key(decodeString(-27783, 6119));
                switch (mGFType)
                {
                case esriGeometryUnknown: 
                  generator.value(decodeString(-27795, 31314));
                  if (throwingException != null) {
                    break;
                  }
                case esriGeometryPoint: 
                  generator.value(decodeString(-27800, 30469));
                  if (throwingException != null) {
                    break;
                  }
                case esriGeometryPolyline: 
                  generator.value(decodeString(-27791, 7020));
                  if (throwingException != null) {
                    break;
                  }
                case esriGeometryPolygon: 
                  generator.value(decodeString(-27790, -30110));
                  break;
                default: 
                  break;
                }
                // The id key and value are written after the kind for multi-geometries too, so
                // every entry has the same two-key layout.
                generator.key(decodeString(-27803, 9187));
                generator.value(Long.parseLong(placemark.getId()));
                generator.endObject();
              }
            }
          }
        }
      }
      catch (JSONException e)
      {
        throw wrapException(e);
      }
      if (throwingException == null) {
        break;
      }
    }
  }
  
  public void toNetworkLinkIds(JSONWriter generator, String folders)
    throws JSONException, IOException
  {
    // The control token is held here under a different local name; it plays the same role as
    // throwingException in the other passes.
    String interrptedException = GeometryNode.getControlToken();
    if (this.features == null) {
      return;
    }
    // This loop has no timeout check and writes only values, so the caller must already have
    // opened an array on generator.
    for (FeatureNode feature : this.features)
    {
      if ((feature instanceof NetworkLink))
      {
        NetworkLink networkLink = (NetworkLink)feature;
        try
        {
          // Only network links whose id passes isInList are written, as bare ints. For example,
          // accepted links with ids 3 and 8 add the elements 3, 8 to the enclosing array.
          if (this.kmlUtils.isInList(folders, Integer.parseInt(networkLink.getId()))) {
            generator.value(Integer.parseInt(networkLink.getId()));
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
      }
      if (interrptedException == null) {
        break;
      }
    }
  }
  
  /**
   * Gathers, without duplicates, the style names used by placemarks of exactly reqFType. Names are
   * appended to the caller's styleUrlList in first-seen order, and the same list is passed into
   * every sub-container.
   */
  public void collectStyles(List<String> styleUrlList, FeatureTypeEnum reqFType, FlattedStyleCollection flattedStyleCollection, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        try
        {
          // Stopping on timeout leaves styleUrlList holding whatever was collected so far. The
          // recursion loop below has no timeout check of its own, but each nested call checks at
          // its start.
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            // Geometry classification shared by the collect passes: point maps to the point type,
            // Line and Polyline both map to polyline, polygon to polygon, and a multi-geometry to
            // its bestApproachGeometryType. Anything else, including a missing geometry, stays
            // unknown.
            FeatureTypeEnum placemarkFType = FeatureTypeEnum.esriGeometryUnknown;
            if ((placemark.getGeometry() instanceof PointNode)) {
              placemarkFType = FeatureTypeEnum.esriGeometryPoint;
            } else if ((placemark.getGeometry() instanceof Line)) {
              placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
            } else if ((placemark.getGeometry() instanceof Polyline)) {
              placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
            } else if ((placemark.getGeometry() instanceof PolygonNode)) {
              placemarkFType = FeatureTypeEnum.esriGeometryPolygon;
            } else if ((placemark.getGeometry() instanceof MultiGeometry)) {
              placemarkFType = ((MultiGeometry)placemark.getGeometry()).bestApproachGeometryType();
            }
            // The enum values are compared by identity with no wildcard, so a null reqFType does
            // not mean all types here, unlike in collectTimeExtent and collectExtent.
            if (placemarkFType == reqFType)
            {
              String gyleUrl = placemark.getStyleUrl();
              if (gyleUrl != null)
              {
                // A style URL that names a style map is first resolved to that map's style name;
                // if no map matches, the URL itself is kept. Either result then goes through
                // substituteForAliases, so two URLs aliasing one style add a single entry.
                String realStyleUrl = flattedStyleCollection.findStyleNameInStyleMaps(gyleUrl);
                if (realStyleUrl == null) {
                  realStyleUrl = gyleUrl;
                }
                realStyleUrl = flattedStyleCollection.substituteForAliases(realStyleUrl);
                try
                {
                  // List.contains keeps the entries unique, and a null left after alias
                  // substitution is skipped.
                  if ((realStyleUrl != null) && (!styleUrlList.contains(realStyleUrl))) {
                    styleUrlList.add(realStyleUrl);
                  }
                }
                catch (JSONException e)
                {
                  throw wrapException(e);
                }
                // a placemark with a style URL does not contribute its inline selectors
                if (throwingException != null) {
                  continue;
                }
              }
              // Inline selectors each contribute a name. A Style contributes its own id and a
              // StyleMap contributes the name kmlUtils finds for its normal state. Each name is
              // alias-substituted and deduplicated the same way.
              List<StyleSelector> selectors = placemark.getStyleSelectors();
              if (selectors != null) {
                for (StyleSelector styleSelector : selectors)
                {
                  if ((styleSelector instanceof Style))
                  {
                    Style style = (Style)styleSelector;
                    String styleName = flattedStyleCollection.substituteForAliases(style.getId());
                    try
                    {
                      if ((styleName != null) && (!styleUrlList.contains(styleName))) {
                        styleUrlList.add(styleName);
                      }
                    }
                    catch (JSONException e)
                    {
                      throw wrapException(e);
                    }
                  }
                  if ((styleSelector instanceof StyleMap))
                  {
                    String styleName = flattedStyleCollection.substituteForAliases(this.kmlUtils.getStyleNameFromStyleMap((StyleMap)styleSelector, StyleStateEnum.normal));
                    try
                    {
                      if ((styleName != null) && (!styleUrlList.contains(styleName))) {
                        styleUrlList.add(styleName);
                      }
                    }
                    catch (JSONException e)
                    {
                      throw wrapException(e);
                    }
                  }
                  if (throwingException == null) {
                    break;
                  }
                }
              }
            }
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    // The recursion shares styleUrlList, so a name already added by an outer container is not
    // added again by an inner one, and the outer container's names come first.
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode)) {
          ((ContainerNode)feature).collectStyles(styleUrlList, reqFType, flattedStyleCollection, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * Merges the time extents of in-list placemarks of the requested type across the whole subtree
   * into one TimeExtent. A null reqFType accepts every geometry type.
   */
  public TimeExtent collectTimeExtent(String folders, FeatureTypeEnum reqFType, KmlService kmlService)
  {
    String throwingException = GeometryNode.getControlToken();
    // A fresh TimeExtent is created on every call and returned even when nothing matches, so this
    // method never returns null.
    TimeExtent tExtent = new TimeExtent();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        try
        {
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            // Placemarks are filtered by isInList before classification, so an id outside folders
            // never contributes even when its type matches.
            if (this.kmlUtils.isInList(folders, Integer.parseInt(placemark.getId())))
            {
              FeatureTypeEnum placemarkFType = FeatureTypeEnum.esriGeometryUnknown;
              if ((placemark.getGeometry() instanceof PointNode)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPoint;
              } else if ((placemark.getGeometry() instanceof Line)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
              } else if ((placemark.getGeometry() instanceof Polyline)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
              } else if ((placemark.getGeometry() instanceof PolygonNode)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolygon;
              } else if ((placemark.getGeometry() instanceof MultiGeometry)) {
                placemarkFType = ((MultiGeometry)placemark.getGeometry()).bestApproachGeometryType();
              }
              try
              {
                if ((reqFType == null) || (placemarkFType == reqFType)) {
                  // addExtent folds each matching placemark's time extent, computed with
                  // kmlService, into the running result.
                  tExtent.addExtent(placemark.getTimeExtent(kmlService));
                }
              }
              catch (JSONException e)
              {
                throw wrapException(e);
              }
            }
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode))
        {
          ContainerNode container = (ContainerNode)feature;
          // Each child container returns its own merged TimeExtent, which is folded into this one.
          // The root call therefore reflects every nested container that the walk reached.
          tExtent.addExtent(container.collectTimeExtent(folders, reqFType, kmlService));
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    return tExtent;
  }
  
  /**
   * The same traversal as collectTimeExtent, but for spatial extents from placemark.getExtent. It
   * uses the same filter, the same classification and the same rule that a null reqFType accepts
   * all types.
   */
  public Extent collectExtent(String folders, FeatureTypeEnum reqFType, KmlService kmlService)
  {
    String throwingException = GeometryNode.getControlToken();
    // A new Extent is returned even for an empty or null child list, so callers always receive an
    // object.
    Extent extent = new Extent();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        try
        {
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            if (this.kmlUtils.isInList(folders, Integer.parseInt(placemark.getId())))
            {
              FeatureTypeEnum placemarkFType = FeatureTypeEnum.esriGeometryUnknown;
              if ((placemark.getGeometry() instanceof PointNode)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPoint;
              } else if ((placemark.getGeometry() instanceof Line)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
              } else if ((placemark.getGeometry() instanceof Polyline)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
              } else if ((placemark.getGeometry() instanceof PolygonNode)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolygon;
              } else if ((placemark.getGeometry() instanceof MultiGeometry)) {
                placemarkFType = ((MultiGeometry)placemark.getGeometry()).bestApproachGeometryType();
              }
              try
              {
                if ((reqFType == null) || (placemarkFType == reqFType)) {
                  // Only placemarks that pass both the id filter and the type test add their
                  // extent. For example, with reqFType set to polygon, a point placemark in
                  // folders is skipped.
                  extent.addExtent(placemark.getExtent(kmlService));
                }
              }
              catch (JSONException e)
              {
                throw wrapException(e);
              }
            }
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode))
        {
          ContainerNode container = (ContainerNode)feature;
          // Sub-container extents are merged after this container's own placemarks, with the same
          // filter and type passed down.
          extent.addExtent(container.collectExtent(folders, reqFType, kmlService));
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    return extent;
  }
  
  /**
   * Rewrites the child list so that each placemark whose geometry is a multi-geometry is replaced,
   * at its position, by one placemark per part. It then applies the same rewrite to every child
   * container.
   */
  public void replaceMultiGeometryFeature(KmlService kmlService)
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null)
    {
      // The new list is built separately and swapped in afterwards, so the list being iterated is
      // not modified during the loop.
      List<FeatureNode> newFeatures = new ArrayList();
      for (FeatureNode feature : this.features)
      {
        try
        {
          // If the timeout stops this loop, the assignment below still runs with only the children
          // copied so far, so the children not yet visited are no longer in this container
          // afterwards.
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            if ((placemark.getGeometry() instanceof MultiGeometry))
            {
              MultiGeometry multiGeo = (MultiGeometry)placemark.getGeometry();
              // The part placemarks are appended where the original stood. With the control token
              // set, neither of the guarded adds runs, so the original multi-geometry placemark
              // itself is not kept.
              replaceMultiGeometry(multiGeo, placemark, newFeatures);
              if (throwingException == null) {
                newFeatures.add(feature);
              }
            }
            else
            {
              // Placemarks with a simple geometry are copied unchanged; the else branch below does
              // the same for every non-placemark child.
              newFeatures.add(feature);
            }
            if (throwingException == null) {
              newFeatures.add(feature);
            }
          }
          else
          {
            newFeatures.add(feature);
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
      this.features = newFeatures;
    }
    // The recursion walks the rewritten list. The new part placemarks are not containers, so only
    // the sub-containers that already existed are visited.
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode))
        {
          ContainerNode container = (ContainerNode)feature;
          container.replaceMultiGeometryFeature(kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * Appends to newFeatures one clone of placemark per part of mg. Each clone gets a fresh id from
   * generateId and the part as its geometry. Nested multi-geometries are flattened by recursion
   * with the same source placemark, so a multi-geometry holding a point and an inner
   * multi-geometry of two polygons yields three clones in that order.
   */
  public void replaceMultiGeometry(MultiGeometry mg, Placemark placemark, List<FeatureNode> newFeatures)
  {
    String throwingException = GeometryNode.getControlToken();
    List<GeometryNode> geometries = mg.getGeometries();
    // A null part list adds nothing. In replaceMultiGeometryFeature with the token set, the
    // original placemark then leaves the list with no replacement.
    if (geometries != null) {
      for (GeometryNode geometry : geometries)
      {
        try
        {
          if ((geometry instanceof PointNode))
          {
            // Every clone starts from the same source placemark, so the parts share its name,
            // description and style settings and differ only in id and geometry.
            Placemark pmp = placemark.clone();
            pmp.setId(this.kmlUtils.generateId());
            pmp.setGeometry(geometry);
            newFeatures.add(pmp);
          }
          else if ((geometry instanceof Line))
          {
            // A lone Line is wrapped in a new one-line Polyline before it is set on the clone, so
            // split parts carry a Polyline rather than a bare Line.
            Polyline pl = new Polyline();
            pl.addLine((Line)geometry);
            Placemark pmp = placemark.clone();
            pmp.setId(this.kmlUtils.generateId());
            pmp.setGeometry(pl);
            newFeatures.add(pmp);
          }
          else
          {
            // Polyline and polygon parts are set on the clone as the same objects taken from the
            // multi-geometry; they are not rebuilt.
            if ((geometry instanceof Polyline))
            {
              Placemark pmp = placemark.clone();
              pmp.setId(this.kmlUtils.generateId());
              pmp.setGeometry(geometry);
              newFeatures.add(pmp);
            }
            if ((geometry instanceof PolygonNode))
            {
              Placemark pmp = placemark.clone();
              pmp.setId(this.kmlUtils.generateId());
              pmp.setGeometry(geometry);
              newFeatures.add(pmp);
            }
            else if ((geometry instanceof MultiGeometry))
            {
              MultiGeometry mGeo = (MultiGeometry)geometry;
              // The recursion appends into the same newFeatures list, so the inner parts land
              // between the outer siblings in document order.
              replaceMultiGeometry(mGeo, placemark, newFeatures);
            }
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * Writes every in-list placemark of exactly reqFType through placemark.toKmlFeature. This
   * container's placemarks come first, then each sub-container's, all into whatever structure the
   * caller has opened on generator.
   */
  public void collectFeature(JSONWriter generator, String folders, FeatureTypeEnum reqFType, SRTransformations srTransformations, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        try
        {
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            if (this.kmlUtils.isInList(folders, Integer.parseInt(placemark.getId())))
            {
              FeatureTypeEnum placemarkFType = FeatureTypeEnum.esriGeometryUnknown;
              if ((placemark.getGeometry() instanceof PointNode)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPoint;
              } else if ((placemark.getGeometry() instanceof Line)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
              } else if ((placemark.getGeometry() instanceof Polyline)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolyline;
              } else if ((placemark.getGeometry() instanceof PolygonNode)) {
                placemarkFType = FeatureTypeEnum.esriGeometryPolygon;
              } else if ((placemark.getGeometry() instanceof MultiGeometry)) {
                placemarkFType = ((MultiGeometry)placemark.getGeometry()).bestApproachGeometryType();
              }
              try
              {
                // No null wildcard here: the same identity comparison as in collectStyles, so a
                // null reqFType writes nothing. srTransformations is passed unchanged to each
                // placemark's writer.
                if (placemarkFType == reqFType) {
                  placemark.toKmlFeature(generator, srTransformations, kmlService);
                }
              }
              catch (JSONException e)
              {
                throw wrapException(e);
              }
            }
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode))
        {
          ContainerNode container = (ContainerNode)feature;
          // Sub-containers write into the same generator, so all matching placemarks of the
          // subtree form one continuous sequence.
          container.collectFeature(generator, folders, reqFType, srTransformations, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * Grows the attribute definitions in fieldNameAndTypeAndLength to fit every in-list placemark of
   * the subtree. Fixed text fields have their length raised to the longest value seen, and
   * extended-data and time fields are added when missing. The map is shared and changed in place
   * across the whole recursion.
   */
  public void collectFieldNames(Map<String, AttributeField> fieldNameAndTypeAndLength, String folders, FeatureTypeEnum reqFType, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        try
        {
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
          if ((feature instanceof Placemark))
          {
            Placemark placemark = (Placemark)feature;
            if (this.kmlUtils.isInList(folders, Integer.parseInt(placemark.getId())))
            {
              // Name, snippet, description, style URL and balloon text are each measured only when
              // non-null, so a missing value never lowers or creates a field.
              String name = placemark.getName();
              if (name != null)
              {
                long nameLen = name.length();
                // The map must already hold an entry under this fixed key; a missing entry leaves
                // field null, and the length check then throws NullPointerException. The same
                // holds for the four lookups that follow.
                AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27792, -14673));
                try
                {
                  // Lengths only grow. Names of 5 and then 12 characters leave 12, and a later
                  // 8-character name keeps it at 12. Length is String.length(), counted in UTF-16
                  // code units.
                  if (field.getAttributeLength() < nameLen) {
                    field.setAttributeLength(nameLen);
                  }
                }
                catch (JSONException e)
                {
                  throw wrapException(e);
                }
              }
              String snippet = placemark.getSnippet();
              if (snippet != null)
              {
                long snippetLen = snippet.length();
                AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27799, -29723));
                try
                {
                  if (field.getAttributeLength() < snippetLen) {
                    field.setAttributeLength(snippetLen);
                  }
                }
                catch (JSONException e)
                {
                  throw wrapException(e);
                }
              }
              String description = placemark.getDescription();
              if (description != null)
              {
                long descriptionLen = description.length();
                AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27784, -28240));
                try
                {
                  if (field.getAttributeLength() < descriptionLen) {
                    field.setAttributeLength(descriptionLen);
                  }
                }
                catch (JSONException e)
                {
                  throw wrapException(e);
                }
              }
              String styleUrl = placemark.getStyleUrl();
              if (styleUrl != null)
              {
                long styleUrlLen = styleUrl.length();
                AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27801, 122));
                try
                {
                  if (field.getAttributeLength() < styleUrlLen) {
                    field.setAttributeLength(styleUrlLen);
                  }
                }
                catch (JSONException e)
                {
                  throw wrapException(e);
                }
              }
              String balloonText = placemark.getBalloonStyleText();
              if (balloonText != null)
              {
                long balloonStyleTextLen = balloonText.length();
                AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27798, 8424));
                try
                {
                  if (field.getAttributeLength() < balloonStyleTextLen) {
                    field.setAttributeLength(balloonStyleTextLen);
                  }
                }
                catch (JSONException e)
                {
                  throw wrapException(e);
                }
              }
              ExtendedDataNode extendedData = placemark.getExtendedData();
              if (extendedData != null)
              {
                // Extended data keys use the display name, falling back to the plain name when the
                // display name is null or empty. A key that is still null or empty is skipped.
                for (DataNode data : extendedData.getDatas()) {
                  if (data != null)
                  {
                    String dataKey = data.getDisplayName();
                    try
                    {
                      if ((dataKey == null) || (dataKey.isEmpty())) {
                        dataKey = data.getName();
                      }
                      if ((dataKey != null) && (!dataKey.isEmpty()))
                      {
                        AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(dataKey);
                        try
                        {
                          if (field == null) {
                            // New fields get a fixed type string and length 0. An existing entry
                            // under the same key is left as it is, so the first definition
                            // registered wins.
                            fieldNameAndTypeAndLength.put(dataKey, new AttributeField(dataKey, decodeString(-27794, -9657), 0L));
                          }
                        }
                        catch (JSONException e)
                        {
                          throw wrapException(e);
                        }
                      }
                    }
                    catch (JSONException e)
                    {
                      throw wrapException(e);
                    }
                  }
                  if (throwingException == null) {
                    break;
                  }
                }
                // Schema data adds one field per simple data, keyed by that data's name, under the
                // same add-if-missing rule and with its own fixed type string.
                for (SchemaDataNode schemaData : extendedData.getSchemaDatas()) {
                  if (schemaData != null)
                  {
                    List<SimpleDataNode> simpleDatas = schemaData.getSimpleDatas();
                    if (simpleDatas != null)
                    {
                      for (SimpleDataNode data : simpleDatas)
                      {
                        AttributeField field = (AttributeField)fieldNameAndTypeAndLength.get(data.getName());
                        try
                        {
                          if (field == null) {
                            fieldNameAndTypeAndLength.put(data.getName(), new AttributeField(data.getName(), decodeString(-27818, -31436), 0L));
                          }
                        }
                        catch (JSONException e)
                        {
                          throw wrapException(e);
                        }
                        if (throwingException == null) {
                          break;
                        }
                      }
                    }
                  }
                  if (throwingException == null) {
                    break;
                  }
                }
              }
              TimePrimitiveNode timePrimitive = placemark.getTimePrimitive();
              try
              {
                // Only time spans and time stamps trigger these inserts. Any other time primitive,
                // or none at all, adds nothing.
                if (((timePrimitive instanceof TimeSpanNode)) || ((timePrimitive instanceof TimeStampNode)))
                {
                  // Each put runs only when the lookup under its own fixed key returns null, and
                  // it registers a field of length 0 under the put's key.
                  AttributeField timeSpanField = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27797, -19922));
                  try
                  {
                    if (timeSpanField == null) {
                      fieldNameAndTypeAndLength.put(decodeString(-27817, 12382), new AttributeField(decodeString(-27817, 12382), decodeString(-27785, 7250), 0L));
                    }
                  }
                  catch (JSONException e)
                  {
                    throw wrapException(e);
                  }
                  timeSpanField = (AttributeField)fieldNameAndTypeAndLength.get(decodeString(-27806, 19479));
                  try
                  {
                    if (timeSpanField == null) {
                      fieldNameAndTypeAndLength.put(decodeString(-27777, 23252), new AttributeField(decodeString(-27777, 23252), decodeString(-27778, -4031), 0L));
                    }
                  }
                  catch (JSONException e)
                  {
                    throw wrapException(e);
                  }
                }
              }
              catch (JSONException e)
              {
                throw wrapException(e);
              }
            }
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
    if (this.features != null) {
      for (FeatureNode feature : this.features) {
        if ((feature instanceof ContainerNode))
        {
          ContainerNode container = (ContainerNode)feature;
          // The recursion passes the same map, so the lengths end up as maxima over the whole
          // subtree, not per container.
          container.collectFieldNames(fieldNameAndTypeAndLength, folders, reqFType, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * Visits the children in order, descending into each sub-container before moving on, and lets
   * each ground overlay write itself. The folders filter is passed down rather than applied here,
   * and this walk makes no timeout check.
   */
  public void toKmlGroundOverlay(JSONWriter generator, String folders, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        if ((feature instanceof ContainerNode)) {
          try
          {
            ((ContainerNode)feature).toKmlGroundOverlay(generator, folders, kmlService);
          }
          catch (JSONException e)
          {
            throw wrapException(e);
          }
        }
        // Because the checks are sequential, a nested container's overlays are written before any
        // overlay that follows it in this list, which keeps the output in document order.
        if ((feature instanceof GroundOverlayNode)) {
          ((GroundOverlayNode)feature).toKmlGroundOverlay(generator, folders, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * The same depth-first walk as toKmlGroundOverlay, delegating each screen overlay to its own
   * writer along with the folders filter.
   */
  public void toKmlScreenOverlay(JSONWriter generator, String folders, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        if ((feature instanceof ContainerNode)) {
          try
          {
            ((ContainerNode)feature).toKmlScreenOverlay(generator, folders, kmlService);
          }
          catch (JSONException e)
          {
            throw wrapException(e);
          }
        }
        if ((feature instanceof ScreenOverlayNode)) {
          ((ScreenOverlayNode)feature).toKmlScreenOverlay(generator, folders, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * The same depth-first walk, delegating each network link to its own writer. Filtering by
   * folders happens inside that writer, not here.
   */
  public void toKmlNetworkLink(JSONWriter generator, String folders, KmlService kmlService)
    throws JSONException, IOException
  {
    String throwingException = GeometryNode.getControlToken();
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        if ((feature instanceof ContainerNode)) {
          try
          {
            ((ContainerNode)feature).toKmlNetworkLink(generator, folders, kmlService);
          }
          catch (JSONException e)
          {
            throw wrapException(e);
          }
        }
        if ((feature instanceof NetworkLink)) {
          ((NetworkLink)feature).toKmlNetworkLink(generator, folders, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  /**
   * Registers every style selector of the subtree in flattedStyleCollection under its id, and
   * points each child's style URL at a registered style, merging inline styles with the style they
   * referenced.
   */
  public void flatedOutStyles(FlattedStyleCollection flattedStyleCollection, KmlService kmlService)
  {
    String throwingException = GeometryNode.getControlToken();
    List<StyleSelector> selectors = getStyleSelectors();
    if (selectors != null) {
      for (StyleSelector selector : selectors)
      {
        // This container's own selectors are registered as they are before any child is processed,
        // so a child's lookup below can find them.
        flattedStyleCollection.addStyle(selector.getId(), selector);
        if (throwingException == null) {
          break;
        }
      }
    }
    if (this.features != null) {
      for (FeatureNode feature : this.features)
      {
        try
        {
          // A timeout stops the walk, leaving the children not yet visited with their original
          // style URLs and their selectors unregistered.
          if ((kmlService.isTimeOut()) && (throwingException != null)) {
            break;
          }
        }
        catch (JSONException e)
        {
          throw wrapException(e);
        }
        // buildInternalFields runs before the child's selectors and style URL are read, so the
        // lookup below sees what it has set up.
        feature.buildInternalFields(kmlService);
        
        selectors = feature.getStyleSelectors();
        // The referenced style is looked up once, before the loop rewrites the child's URL, so
        // every inline Style merges with the style originally referenced. A null result means
        // nothing to merge.
        Style parentStyle = flattedStyleCollection.findStyleByNameOrAlias(feature.getStyleUrl());
        if (selectors != null) {
          for (StyleSelector selector : selectors)
          {
            try
            {
              if ((selector instanceof Style))
              {
                Style styleSelector = (Style)selector;
                if (parentStyle != null)
                {
                  // With a referenced style, a clone of it gets a fresh id and is overridden by
                  // the inline style. For example, a child referencing style A with inline style B
                  // gets a new style C, which is A overridden by B, and its URL becomes C's id.
                  // Without a referenced style, the inline style is registered under its own id.
                  styleSelector = parentStyle.clone();
                  styleSelector.setId(this.kmlUtils.generateId());
                  styleSelector.override((Style)selector);
                }
                // Each selector rewrites the style URL, so when a child has several, the last
                // Style or StyleMap processed decides it.
                feature.setStyleUrl(styleSelector.getId());
                flattedStyleCollection.addStyle(styleSelector.getId(), styleSelector);
              }
              if ((selector instanceof StyleMap))
              {
                // Style maps are registered and referenced unchanged, without any merging.
                feature.setStyleUrl(((StyleMap)selector).getId());
                flattedStyleCollection.addStyle(selector.getId(), selector);
              }
            }
            catch (JSONException e)
            {
              throw wrapException(e);
            }
            if (throwingException == null) {
              break;
            }
          }
        }
        // The recursion comes after the child's own selectors are handled, so the sub-container's
        // selectors are also registered under their own ids at the start of its call.
        if ((feature instanceof ContainerNode))
        {
          ContainerNode container = (ContainerNode)feature;
          container.flatedOutStyles(flattedStyleCollection, kmlService);
        }
        if (throwingException == null) {
          break;
        }
      }
    }
  }
  
  private static JSONException wrapException(JSONException e)
  {
    // Returns its argument unchanged; every catch block in the class rethrows through this method.
    return e;
  }
  
  /**
   * Entries filled once by the static initializer below; decodeString reads them by slot.
   */
  private static final String[] encodedStrings;
  /**
   * Cache with one slot per entry. A slot stays null until decodeString first fills it, and later
   * calls return the cached, interned string.
   */
  private static final String[] decodedStrings;
  
  // Fills the encoded string table from two packed sources; each further segment is preceded by its length
  static
  {
    // Room for 36 entries, the same size as the decoded cache.
    String[] strings = new String[36];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first segment length is fixed. Each later length is read from the character just before
    // its segment.
    int segmentLength = 14;
    int position = -1;
    int salt = 52;
    boolean secondSource = false;
    while (true)
    {
      // position starts at -1 and is advanced by one before each read. For the first segment this
      // gives 0; for later segments it steps over the length character.
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int charIndex = 0;
      do
      {
        int mask;
        // Each character is XORed with salt ^ mask, where mask cycles through seven constants by
        // position within the segment. For example, with salt 52 the first character of a segment
        // uses 52 ^ 124 = 72.
        switch (charIndex % 7)
        {
          case 0:
              mask = 124;
              break;
          case 1:
              mask = 110;
              break;
          case 2:
              mask = 121;
              break;
          case 3:
              mask = 10;
              break;
          case 4:
              mask = 68;
              break;
          case 5:
              mask = 73;
              break;
          default:
              mask = 54;
              break;
        }
        chars[charIndex] = (char)(chars[charIndex] ^ (salt ^ mask));
        charIndex++;
      } while (charIndex < chars.length);
      // Entries are interned, so equal entries share one instance.
      strings[count++] = new String(chars).intern();
      position += segmentLength;
      // While data remains, the character at position gives the next segment's length.
      if (position < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      // The first time the data runs out, the loop switches to the second source with segment
      // length 5 and salt 109. The second time, it ends.
      if (secondSource) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = 5;
      position = -1;
      salt = 109;
      secondSource = true;
    }
    encodedStrings = strings;
    // The decoded cache starts empty and is filled lazily by decodeString.
    decodedStrings = new String[36];
  }
  
  // Decodes and caches the table entry selected by index, using key as the seed
  private static String decodeString(int index, int key)
  {
      // Maps the caller's argument to a slot by XOR with 0xffff9375 and keeping the low 16 bits.
      // For example, -27787 is 0xFFFF9375 in two's complement and gives slot 0, while -27788 gives
      // slot 1.
      index = (index ^ 0xffff9375) & 0xffff;
      // Each slot is decoded only once; later calls skip straight to the cached value.
      if (decodedStrings[index] == null)
      {
          char[] valueChars = encodedStrings[index].toCharArray();
          int offset;
          // The low byte of the entry's first character selects an offset from a fixed 256-way
          // table, with the value 255 falling to the default case.
          switch (valueChars[0] & 255)
          {
              case 0:
                  offset = 63;
                  break;
              case 1:
                  offset = 30;
                  break;
              case 2:
                  offset = 74;
                  break;
              case 3:
                  offset = 231;
                  break;
              case 4:
                  offset = 224;
                  break;
              case 5:
                  offset = 122;
                  break;
              case 6:
                  offset = 205;
                  break;
              case 7:
                  offset = 197;
                  break;
              case 8:
                  offset = 171;
                  break;
              case 9:
                  offset = 173;
                  break;
              case 10:
                  offset = 92;
                  break;
              case 11:
                  offset = 129;
                  break;
              case 12:
                  offset = 69;
                  break;
              case 13:
                  offset = 117;
                  break;
              case 14:
                  offset = 104;
                  break;
              case 15:
                  offset = 10;
                  break;
              case 16:
                  offset = 31;
                  break;
              case 17:
                  offset = 245;
                  break;
              case 18:
                  offset = 189;
                  break;
              case 19:
                  offset = 150;
                  break;
              case 20:
                  offset = 236;
                  break;
              case 21:
                  offset = 214;
                  break;
              case 22:
                  offset = 178;
                  break;
              case 23:
                  offset = 240;
                  break;
              case 24:
                  offset = 172;
                  break;
              case 25:
                  offset = 196;
                  break;
              case 26:
                  offset = 34;
                  break;
              case 27:
                  offset = 186;
                  break;
              case 28:
                  offset = 108;
                  break;
              case 29:
                  offset = 49;
                  break;
              case 30:
                  offset = 168;
                  break;
              case 31:
                  offset = 157;
                  break;
              case 32:
                  offset = 93;
                  break;
              case 33:
                  offset = 67;
                  break;
              case 34:
                  offset = 53;
                  break;
              case 35:
                  offset = 28;
                  break;
              case 36:
                  offset = 181;
                  break;
              case 37:
                  offset = 146;
                  break;
              case 38:
                  offset = 169;
                  break;
              case 39:
                  offset = 106;
                  break;
              case 40:
                  offset = 198;
                  break;
              case 41:
                  offset = 248;
                  break;
              case 42:
                  offset = 3;
                  break;
              case 43:
                  offset = 195;
                  break;
              case 44:
                  offset = 213;
                  break;
              case 45:
                  offset = 179;
                  break;
              case 46:
                  offset = 38;
                  break;
              case 47:
                  offset = 247;
                  break;
              case 48:
                  offset = 241;
                  break;
              case 49:
                  offset = 160;
                  break;
              case 50:
                  offset = 17;
                  break;
              case 51:
                  offset = 184;
                  break;
              case 52:
                  offset = 88;
                  break;
              case 53:
                  offset = 2;
                  break;
              case 54:
                  offset = 133;
                  break;
              case 55:
                  offset = 61;
                  break;
              case 56:
                  offset = 229;
                  break;
              case 57:
                  offset = 204;
                  break;
              case 58:
                  offset = 82;
                  break;
              case 59:
                  offset = 105;
                  break;
              case 60:
                  offset = 19;
                  break;
              case 61:
                  offset = 91;
                  break;
              case 62:
                  offset = 59;
                  break;
              case 63:
                  offset = 114;
                  break;
              case 64:
                  offset = 225;
                  break;
              case 65:
                  offset = 54;
                  break;
              case 66:
                  offset = 175;
                  break;
              case 67:
                  offset = 18;
                  break;
              case 68:
                  offset = 81;
                  break;
              case 69:
                  offset = 37;
                  break;
              case 70:
                  offset = 36;
                  break;
              case 71:
                  offset = 249;
                  break;
              case 72:
                  offset = 23;
                  break;
              case 73:
                  offset = 107;
                  break;
              case 74:
                  offset = 6;
                  break;
              case 75:
                  offset = 145;
                  break;
              case 76:
                  offset = 237;
                  break;
              case 77:
                  offset = 217;
                  break;
              case 78:
                  offset = 208;
                  break;
              case 79:
                  offset = 85;
                  break;
              case 80:
                  offset = 188;
                  break;
              case 81:
                  offset = 27;
                  break;
              case 82:
                  offset = 223;
                  break;
              case 83:
                  offset = 143;
                  break;
              case 84:
                  offset = 140;
                  break;
              case 85:
                  offset = 84;
                  break;
              case 86:
                  offset = 120;
                  break;
              case 87:
                  offset = 238;
                  break;
              case 88:
                  offset = 228;
                  break;
              case 89:
                  offset = 20;
                  break;
              case 90:
                  offset = 203;
                  break;
              case 91:
                  offset = 250;
                  break;
              case 92:
                  offset = 102;
                  break;
              case 93:
                  offset = 251;
                  break;
              case 94:
                  offset = 255;
                  break;
              case 95:
                  offset = 220;
                  break;
              case 96:
                  offset = 25;
                  break;
              case 97:
                  offset = 215;
                  break;
              case 98:
                  offset = 194;
                  break;
              case 99:
                  offset = 118;
                  break;
              case 100:
                  offset = 137;
                  break;
              case 101:
                  offset = 192;
                  break;
              case 102:
                  offset = 221;
                  break;
              case 103:
                  offset = 62;
                  break;
              case 104:
                  offset = 185;
                  break;
              case 105:
                  offset = 165;
                  break;
              case 106:
                  offset = 35;
                  break;
              case 107:
                  offset = 96;
                  break;
              case 108:
                  offset = 170;
                  break;
              case 109:
                  offset = 210;
                  break;
              case 110:
                  offset = 174;
                  break;
              case 111:
                  offset = 9;
                  break;
              case 112:
                  offset = 58;
                  break;
              case 113:
                  offset = 12;
                  break;
              case 114:
                  offset = 216;
                  break;
              case 115:
                  offset = 26;
                  break;
              case 116:
                  offset = 43;
                  break;
              case 117:
                  offset = 219;
                  break;
              case 118:
                  offset = 33;
                  break;
              case 119:
                  offset = 152;
                  break;
              case 120:
                  offset = 50;
                  break;
              case 121:
                  offset = 162;
                  break;
              case 122:
                  offset = 212;
                  break;
              case 123:
                  offset = 154;
                  break;
              case 124:
                  offset = 79;
                  break;
              case 125:
                  offset = 193;
                  break;
              case 126:
                  offset = 218;
                  break;
              case 127:
                  offset = 149;
                  break;
              case 128:
                  offset = 76;
                  break;
              case 129:
                  offset = 80;
                  break;
              case 130:
                  offset = 144;
                  break;
              case 131:
                  offset = 89;
                  break;
              case 132:
                  offset = 138;
                  break;
              case 133:
                  offset = 44;
                  break;
              case 134:
                  offset = 39;
                  break;
              case 135:
                  offset = 243;
                  break;
              case 136:
                  offset = 116;
                  break;
              case 137:
                  offset = 110;
                  break;
              case 138:
                  offset = 183;
                  break;
              case 139:
                  offset = 8;
                  break;
              case 140:
                  offset = 52;
                  break;
              case 141:
                  offset = 123;
                  break;
              case 142:
                  offset = 153;
                  break;
              case 143:
                  offset = 132;
                  break;
              case 144:
                  offset = 200;
                  break;
              case 145:
                  offset = 234;
                  break;
              case 146:
                  offset = 112;
                  break;
              case 147:
                  offset = 100;
                  break;
              case 148:
                  offset = 41;
                  break;
              case 149:
                  offset = 244;
                  break;
              case 150:
                  offset = 83;
                  break;
              case 151:
                  offset = 202;
                  break;
              case 152:
                  offset = 14;
                  break;
              case 153:
                  offset = 86;
                  break;
              case 154:
                  offset = 148;
                  break;
              case 155:
                  offset = 78;
                  break;
              case 156:
                  offset = 226;
                  break;
              case 157:
                  offset = 127;
                  break;
              case 158:
                  offset = 130;
                  break;
              case 159:
                  offset = 95;
                  break;
              case 160:
                  offset = 15;
                  break;
              case 161:
                  offset = 56;
                  break;
              case 162:
                  offset = 166;
                  break;
              case 163:
                  offset = 163;
                  break;
              case 164:
                  offset = 142;
                  break;
              case 165:
                  offset = 128;
                  break;
              case 166:
                  offset = 71;
                  break;
              case 167:
                  offset = 48;
                  break;
              case 168:
                  offset = 233;
                  break;
              case 169:
                  offset = 139;
                  break;
              case 170:
                  offset = 97;
                  break;
              case 171:
                  offset = 252;
                  break;
              case 172:
                  offset = 21;
                  break;
              case 173:
                  offset = 47;
                  break;
              case 174:
                  offset = 147;
                  break;
              case 175:
                  offset = 136;
                  break;
              case 176:
                  offset = 90;
                  break;
              case 177:
                  offset = 131;
                  break;
              case 178:
                  offset = 158;
                  break;
              case 179:
                  offset = 201;
                  break;
              case 180:
                  offset = 32;
                  break;
              case 181:
                  offset = 45;
                  break;
              case 182:
                  offset = 230;
                  break;
              case 183:
                  offset = 46;
                  break;
              case 184:
                  offset = 94;
                  break;
              case 185:
                  offset = 207;
                  break;
              case 186:
                  offset = 24;
                  break;
              case 187:
                  offset = 29;
                  break;
              case 188:
                  offset = 176;
                  break;
              case 189:
                  offset = 72;
                  break;
              case 190:
                  offset = 242;
                  break;
              case 191:
                  offset = 77;
                  break;
              case 192:
                  offset = 57;
                  break;
              case 193:
                  offset = 115;
                  break;
              case 194:
                  offset = 109;
                  break;
              case 195:
                  offset = 16;
                  break;
              case 196:
                  offset = 99;
                  break;
              case 197:
                  offset = 101;
                  break;
              case 198:
                  offset = 68;
                  break;
              case 199:
                  offset = 75;
                  break;
              case 200:
                  offset = 164;
                  break;
              case 201:
                  offset = 180;
                  break;
              case 202:
                  offset = 111;
                  break;
              case 203:
                  offset = 65;
                  break;
              case 204:
                  offset = 232;
                  break;
              case 205:
                  offset = 126;
                  break;
              case 206:
                  offset = 124;
                  break;
              case 207:
                  offset = 206;
                  break;
              case 208:
                  offset = 66;
                  break;
              case 209:
                  offset = 211;
                  break;
              case 210:
                  offset = 73;
                  break;
              case 211:
                  offset = 64;
                  break;
              case 212:
                  offset = 40;
                  break;
              case 213:
                  offset = 134;
                  break;
              case 214:
                  offset = 253;
                  break;
              case 215:
                  offset = 191;
                  break;
              case 216:
                  offset = 155;
                  break;
              case 217:
                  offset = 0;
                  break;
              case 218:
                  offset = 141;
                  break;
              case 219:
                  offset = 119;
                  break;
              case 220:
                  offset = 222;
                  break;
              case 221:
                  offset = 190;
                  break;
              case 222:
                  offset = 55;
                  break;
              case 223:
                  offset = 1;
                  break;
              case 224:
                  offset = 98;
                  break;
              case 225:
                  offset = 121;
                  break;
              case 226:
                  offset = 227;
                  break;
              case 227:
                  offset = 199;
                  break;
              case 228:
                  offset = 5;
                  break;
              case 229:
                  offset = 113;
                  break;
              case 230:
                  offset = 239;
                  break;
              case 231:
                  offset = 177;
                  break;
              case 232:
                  offset = 7;
                  break;
              case 233:
                  offset = 167;
                  break;
              case 234:
                  offset = 182;
                  break;
              case 235:
                  offset = 156;
                  break;
              case 236:
                  offset = 159;
                  break;
              case 237:
                  offset = 187;
                  break;
              case 238:
                  offset = 209;
                  break;
              case 239:
                  offset = 125;
                  break;
              case 240:
                  offset = 151;
                  break;
              case 241:
                  offset = 11;
                  break;
              case 242:
                  offset = 22;
                  break;
              case 243:
                  offset = 87;
                  break;
              case 244:
                  offset = 13;
                  break;
              case 245:
                  offset = 254;
                  break;
              case 246:
                  offset = 42;
                  break;
              case 247:
                  offset = 135;
                  break;
              case 248:
                  offset = 70;
                  break;
              case 249:
                  offset = 161;
                  break;
              case 250:
                  offset = 51;
                  break;
              case 251:
                  offset = 235;
                  break;
              case 252:
                  offset = 4;
                  break;
              case 253:
                  offset = 103;
                  break;
              case 254:
                  offset = 60;
                  break;
              default:
                  offset = 246;
                  break;
          }
          // The key's low byte minus the offset, wrapped into 0 to 255, seeds the running key for
          // even positions. For example, a low byte of 10 with offset 30 gives -20 + 256 = 236.
          int ka0 = (key & 255) - offset;
          if (ka0 < 0) {
              ka0 += 256;
          }
          // The key's second byte, taken from its low 16 bits, seeds the running key for odd
          // positions in the same way. Higher bits are ignored, so negative keys work.
          int ka1 = ((key & 65535) >>> 8) - offset;
          if (ka1 < 0) {
              ka1 += 256;
          }
          // Even and odd positions use separate running keys. After each character, the key is
          // rotated right by three bits within a byte and XORed with the character just produced,
          // so each output depends on every earlier one of the same parity. From 236, the rotation
          // gives 29 | 128 = 157 before the XOR.
          for (int idx = 0; idx < valueChars.length; idx++) {
              if (idx % 2 == 0)
              {
                  valueChars[idx] = ((char)(valueChars[idx] ^ ka0));
                  ka0 = (ka0 >>> 3 | ka0 << 5) ^ valueChars[idx];
                  ka0 &= 255;
              }
              else
              {
                  valueChars[idx] = ((char)(valueChars[idx] ^ ka1));
                  ka1 = (ka1 >>> 3 | ka1 << 5) ^ valueChars[idx];
                  ka1 &= 255;
              }
          }
          // The result is stored interned, so every later call for this slot returns the same
          // instance.
          decodedStrings[index] = new String(valueChars).intern();
      }
      return decodedStrings[index];
  }
}
