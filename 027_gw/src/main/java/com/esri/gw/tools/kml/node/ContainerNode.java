/*
 * Defines the folder-like node of a parsed KML tree, which holds an ordered list of child features
 * and a link to its parent container, and walks that tree to produce JSON and summary data. Every
 * walk recurses depth-first into child containers and checks kmlService.isTimeOut() in most loops
 * so that a long walk can stop early. Placemarks are sorted into point, polyline or polygon by the
 * class of their geometry, and most walks only visit placemarks whose numeric id passes
 * utils.isInList against the folders string. flatedOutStyles fills a FlattedStyleCollection and
 * rewrites style URLs, and collectStyles resolves placemark styles against such a collection. JSON
 * keys and tag values all come from the lookupStrings2 table built in the static block.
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

public abstract class ContainerNode extends FeatureNode {

    /**
     * Besides the super call, this calls setBodyStore(false) and stores utils in the inherited
     * field that the walks below use for id checks, id generation and style lookups.
     */
    public ContainerNode(Utils utils) {
        super(utils);
        this.setBodyStore(false);
        this.utils = utils;
    }

    /**
     * Children in document order; stays null until setFeatures or the first addFeature, and every
     * walk treats null as a container with no children.
     */
    private List<FeatureNode> features = null;

    /**
     * Null marks the root; toKmlFolder writes -1 for the parent id in that case.
     */
    private ContainerNode parent = null;

    public List<FeatureNode> getFeatures() {
        return features;
    }

    public void setFeatures(List<FeatureNode> features) {
        this.features = features;
    }


    /**
     * Creates the list lazily, so an empty container costs no list; duplicates are not checked and
     * are appended again.
     */
    public void addFeature(FeatureNode feature) {
        if (this.features == null) {
            this.features = new ArrayList<FeatureNode>();
        }
        this.features.add(feature);
    }


    public ContainerNode getParent() {
        return parent;
    }

    public void setParent(ContainerNode parent) {
        this.parent = parent;
    }

    /**
     * Writes one JSON object for this container and then, through the recursion at the end, one
     * object for each nested container, so a tree of a root with two subfolders yields three
     * objects in pre-order: root, first subfolder and its descendants, then the second subfolder.
     * Nothing is written when features is null, and the recursion is skipped as well in that case.
     */
    public void toKmlFolder(JSONWriter generator, String folders, KmlService kmlService) throws JSONException, IOException {
        if (features != null) {
            // Child folder ids are gathered first because they go into their own array, apart from
            // the mixed feature list written later; the loop stops at a timeout, so the array can
            // be cut short.
            List<String> folderIds = new ArrayList<String>();
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof ContainerNode) {
                    folderIds.add(((ContainerNode) feature).getId());
                }
            }

            generator.object();
            this.toKmlCommonProperties(generator, kmlService);
            // The parent id is parsed with Long.parseLong, so a container id must be a decimal
            // string or a NumberFormatException ends the write.
            generator.key(lookupStrings2[2]);
            if (this.getParent() != null)
                generator.value(Long.parseLong(this.getParent().getId()));
            else
                generator.value(-1L);
            // The array opened here holds child-folder ids, each parsed as a long from the list
            // built above.
            generator.key(lookupStrings2[1]);
            generator.array();
            for (String folderId : folderIds) {
                generator.value(Long.parseLong(folderId));
            }
            generator.endArray();
            // This array is filled by toKmlFeatureInfos, one small object per listed child.
            generator.key(lookupStrings2[3]);
            generator.array();
            this.toKmlFeatureInfos(generator, folders, kmlService);
            generator.endArray();
            // This array gets plain network link ids from toNetworkLinkIds, written as ints rather
            // than longs.
            generator.key(lookupStrings2[0]);
            generator.array();
            this.toNetworkLinkIds(generator, folders);
            generator.endArray();
            generator.endObject();
        }
        // A second pass over the children runs after this object is closed, so each nested folder
        // object follows its parent object in the output instead of sitting inside it.
        if (features != null) {
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    ((ContainerNode) feature).toKmlFolder(generator, folders, kmlService);
                }
            }
        }
    }


    /**
     * Writes the shared fields of a container object inside an object the caller has already
     * opened; the caller must close it.
     */
    @Override
    public void toKmlCommonProperties(JSONWriter generator, KmlService kmlService) throws JSONException, IOException {
        generator.key(lookupStrings2[51]);
        // A null id is written as a JSON null instead of being parsed.
        generator.value(getId() != null ? Long.parseLong(getId()) : null);
        generator.key(lookupStrings2[52]);
        // The name is passed through utils.replaceExtendedData with the service schemas and this
        // node's extended data, so the written name can differ from getName().
        generator.value(utils.replaceExtendedData(kmlService.getSchemas(), this.getExtendedData(), null, this.getName()));
        generator.key(lookupStrings2[50]);
        // Visibility is written as 1 or 0 rather than as a boolean.
        generator.value(this.isVisibility() ? 1L : 0L);
        generator.key(lookupStrings2[53]);
        generator.value(this.getSnippet());
        generator.key(lookupStrings2[49]);
        generator.value(this.getDescription());
    }

    /**
     * Writes one object per listed child, each pairing a kind tag with the child's id; placemarks
     * whose geometry matches none of the tested classes, and other feature classes, write nothing.
     */
    public void toKmlFeatureInfos(JSONWriter generator, String folders, KmlService kmlService) throws JSONException, IOException {
        if (features == null) {
            return;
        }
        for (FeatureNode feature : features) {
            if (kmlService.isTimeOut()) {
                break;
            }
            // Nested containers are listed whatever folders holds; every other kind below is
            // filtered through utils.isInList on its id.
            if (feature instanceof ContainerNode) {
                generator.object();
                generator.key(lookupStrings2[28]);
                generator.value(lookupStrings2[31]);
                generator.key(lookupStrings2[18]);
                generator.value(Long.parseLong(feature.getId()));
                generator.endObject();
            } else if (feature instanceof GroundOverlayNode) {
                GroundOverlayNode overlay = (GroundOverlayNode) feature;
                // Ids are parsed with Integer.parseInt for the filter but with Long.parseLong for
                // the output, so an id beyond the int range throws here even though it would fit
                // in a long.
                if (utils.isInList(folders, Integer.parseInt(overlay.getId()))) {
                    generator.object();
                    generator.key(lookupStrings2[32]);
                    generator.value(lookupStrings2[16]);
                    generator.key(lookupStrings2[15]);
                    generator.value(Long.parseLong(feature.getId()));
                    generator.endObject();
                }
            } else if (feature instanceof ScreenOverlayNode) {
                ScreenOverlayNode overlay = (ScreenOverlayNode) feature;
                if (utils.isInList(folders, Integer.parseInt(overlay.getId()))) {
                    generator.object();
                    generator.key(lookupStrings2[26]);
                    generator.value(lookupStrings2[11]);
                    generator.key(lookupStrings2[29]);
                    generator.value(Long.parseLong(feature.getId()));
                    generator.endObject();
                }
            } else if (feature instanceof NetworkLink) {
                NetworkLink netLink = (NetworkLink) feature;
                if (utils.isInList(folders, Integer.parseInt(netLink.getId()))) {
                    generator.object();
                    generator.key(lookupStrings2[13]);
                    generator.value(lookupStrings2[8]);
                    generator.key(lookupStrings2[4]);
                    generator.value(Long.parseLong(feature.getId()));
                    generator.endObject();
                }
            } else if (feature instanceof Placemark) {
                Placemark placemark = (Placemark) feature;
                if (utils.isInList(folders, Integer.parseInt(placemark.getId()))) {
                    // The tag is chosen by geometry class: PointNode, Line, Polyline and
                    // PolygonNode each get their own pair of key and tag from the table.
                    if (placemark.getGeometry() instanceof PointNode) {
                        generator.object();
                        generator.key(lookupStrings2[19]);
                        generator.value(lookupStrings2[24]);
                        generator.key(lookupStrings2[33]);
                        generator.value(Long.parseLong(placemark.getId()));
                        generator.endObject();
                    } else if (placemark.getGeometry() instanceof Line) {
                        generator.object();
                        generator.key(lookupStrings2[17]);
                        generator.value(lookupStrings2[12]);
                        generator.key(lookupStrings2[25]);
                        generator.value(Long.parseLong(placemark.getId()));
                        generator.endObject();
                    } else if (placemark.getGeometry() instanceof Polyline) {
                        generator.object();
                        generator.key(lookupStrings2[5]);
                        generator.value(lookupStrings2[22]);
                        generator.key(lookupStrings2[27]);
                        generator.value(Long.parseLong(placemark.getId()));
                        generator.endObject();
                    } else if (placemark.getGeometry() instanceof PolygonNode) {
                        generator.object();
                        generator.key(lookupStrings2[23]);
                        generator.value(lookupStrings2[14]);
                        generator.key(lookupStrings2[21]);
                        generator.value(Long.parseLong(placemark.getId()));
                        generator.endObject();
                    } else if (placemark.getGeometry() instanceof MultiGeometry) {
                        // A MultiGeometry is tagged by the single type bestApproachGeometryType
                        // reports for all its parts, rather than by its own class.
                        FeatureTypeEnum bestApproachFTypeEnum = ((MultiGeometry) placemark.getGeometry()).bestApproachGeometryType();
                        generator.object();
                        generator.key(lookupStrings2[7]);
                        // Each of the four enum values maps to its own tag; the default branch
                        // writes no value after the key.
                        switch (bestApproachFTypeEnum) {
                            case esriGeometryUnknown:
                                generator.value(lookupStrings2[9]);
                                break;
                            case esriGeometryPoint:
                                generator.value(lookupStrings2[30]);
                                break;
                            case esriGeometryPolyline:
                                generator.value(lookupStrings2[10]);
                                break;
                            case esriGeometryPolygon:
                                generator.value(lookupStrings2[6]);
                                break;
                            default:
                                break;
                        }
                        generator.key(lookupStrings2[20]);
                        generator.value(Long.parseLong(placemark.getId()));
                        generator.endObject();
                    }
                }
            }

        }
    }

    /**
     * Writes bare ids into an array the caller opened; only direct children are checked, with no
     * recursion and no timeout check.
     */
    public void toNetworkLinkIds(JSONWriter generator, String folders) throws JSONException, IOException {
        if (features == null) {
            return;
        }
        for (FeatureNode feature : features) {
            if (feature instanceof NetworkLink) {
                NetworkLink netLink = (NetworkLink) feature;
                if (utils.isInList(folders, Integer.parseInt(netLink.getId()))) {
                    // The id is parsed twice, once for the filter and once for the output, so it
                    // must be a valid int string.
                    generator.value(Integer.parseInt(netLink.getId()));
                }
            }
        }
    }

    /**
     * Gathers, without duplicates, the style names used by placemarks of geometry type reqFType in
     * this container and all nested ones; the folders filter is not applied here. styleUrls is
     * both input and output, so names already in it are not added again.
     */
    public void collectStyles(List<String> styleUrls, FeatureTypeEnum reqFType, FlattedStyleCollection flatedStyles,
                              KmlService kmlService) throws JSONException, IOException {
        if (features != null) {
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof Placemark) {
                    Placemark placemark = (Placemark) feature;
                    // Type rule shared with the collect methods below: point for PointNode,
                    // polyline for Line or Polyline, polygon for PolygonNode, the best type for
                    // MultiGeometry, and unknown for anything else, including a null geometry.
                    FeatureTypeEnum theFtype = FeatureTypeEnum.esriGeometryUnknown;
                    if (placemark.getGeometry() instanceof PointNode) {
                        theFtype = FeatureTypeEnum.esriGeometryPoint;
                    } else if (placemark.getGeometry() instanceof Line) {
                        theFtype = FeatureTypeEnum.esriGeometryPolyline;
                    } else if (placemark.getGeometry() instanceof Polyline) {
                        theFtype = FeatureTypeEnum.esriGeometryPolyline;
                    } else if (placemark.getGeometry() instanceof PolygonNode) {
                        theFtype = FeatureTypeEnum.esriGeometryPolygon;
                    } else if (placemark.getGeometry() instanceof MultiGeometry) {
                        theFtype = ((MultiGeometry) placemark.getGeometry()).bestApproachGeometryType();
                    }
                    // A null reqFType matches only a placemark whose computed type is itself null;
                    // collectTimeExtent and collectExtent treat null as every type instead.
                    if (theFtype == reqFType) {
                        String styleUrl = placemark.getStyleUrl();
                        // A style URL wins over inline selectors: it is first mapped through style
                        // maps, then through aliases, and the continue skips the inline selectors
                        // of that placemark.
                        if (styleUrl != null) {
                            String styleName = flatedStyles.findStyleNameInStyleMaps(styleUrl);
                            if (styleName != null)
                                styleUrl = styleName;
                            String calledStyle = flatedStyles.substituteForAliases(styleUrl);
                            if (calledStyle != null && !styleUrls.contains(calledStyle))
                                styleUrls.add(calledStyle);
                            // With no style URL the code falls through to the inline selectors, so
                            // a placemark with neither adds nothing.
                            continue;
                        }
                        // Every inline Style and StyleMap of the placemark can add a name; a
                        // StyleMap contributes its normal-state style, resolved by utils and then
                        // through aliases.
                        List<StyleSelector> styleSelectors = placemark.getStyleSelectors();
                        if (styleSelectors != null)
                            for (StyleSelector styleSelector : styleSelectors) {
                                if (styleSelector instanceof Style) {
                                    String calledStyle = flatedStyles.substituteForAliases(((Style) styleSelector).getId());
                                    if (calledStyle != null && !styleUrls.contains(calledStyle)) {
                                        styleUrls.add(calledStyle);
                                    }
                                }
                                if (styleSelector instanceof StyleMap) {
                                    String calledStyle = utils.getStyleNameFromStyleMap((StyleMap) styleSelector, StyleStateEnum.normal);
                                    calledStyle = flatedStyles.substituteForAliases(calledStyle);
                                    if (calledStyle != null && !styleUrls.contains(calledStyle)) {
                                        styleUrls.add(calledStyle);
                                    }
                                }
                            }
                    }
                }
            }

            // Nested containers are handled after all direct placemarks, so names appear in the
            // list in that order for each level.
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    ((ContainerNode) feature).collectStyles(styleUrls, reqFType, flatedStyles, kmlService);
                }
            }
        }
    }

    /**
     * Returns a new TimeExtent merging the time extents of every listed placemark of the requested
     * type here and in nested containers; a null reqFType accepts every type, and an empty or null
     * feature list gives an unchanged new TimeExtent.
     */
    public TimeExtent collectTimeExtent(String folders, FeatureTypeEnum reqFType, KmlService kmlService) {
        TimeExtent timeExtent = new TimeExtent();
        if (features != null) {
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof Placemark) {
                    Placemark placemark = (Placemark) feature;
                    if (utils.isInList(folders, Integer.parseInt(placemark.getId()))) {
                        FeatureTypeEnum theFtype = FeatureTypeEnum.esriGeometryUnknown;
                        if (placemark.getGeometry() instanceof PointNode) {
                            theFtype = FeatureTypeEnum.esriGeometryPoint;
                        } else if (placemark.getGeometry() instanceof Line) {
                            theFtype = FeatureTypeEnum.esriGeometryPolyline;
                        } else if (placemark.getGeometry() instanceof Polyline) {
                            theFtype = FeatureTypeEnum.esriGeometryPolyline;
                        } else if (placemark.getGeometry() instanceof PolygonNode) {
                            theFtype = FeatureTypeEnum.esriGeometryPolygon;
                        } else if (placemark.getGeometry() instanceof MultiGeometry) {
                            theFtype = ((MultiGeometry) placemark.getGeometry()).bestApproachGeometryType();
                        }
                        // Each placemark extent is merged through addExtent, so how overlapping or
                        // empty extents combine is decided by TimeExtent.
                        if (reqFType == null || theFtype == reqFType) {
                            TimeExtent tmpExtent = placemark.getTimeExtent(kmlService);
                            timeExtent.addExtent(tmpExtent);
                        }

                    }
                }
            }

            // Child results are merged after the direct placemarks; the child walks do their own
            // timeout checks.
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    TimeExtent tmpExtent = ((ContainerNode) feature).collectTimeExtent(folders, reqFType, kmlService);
                    timeExtent.addExtent(tmpExtent);
                }
            }
        }
        return timeExtent;
    }

    /**
     * Returns a new Extent covering every listed placemark of the requested type in this subtree,
     * built the same way as collectTimeExtent but from placemark.getExtent.
     */
    public Extent collectExtent(String folders, FeatureTypeEnum reqFType, KmlService kmlService) {
        Extent extent = new Extent();
        if (features != null) {
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof Placemark) {
                    Placemark placemark = (Placemark) feature;
                    if (utils.isInList(folders, Integer.parseInt(placemark.getId()))) {
                        FeatureTypeEnum theFtype = FeatureTypeEnum.esriGeometryUnknown;
                        if (placemark.getGeometry() instanceof PointNode) {
                            theFtype = FeatureTypeEnum.esriGeometryPoint;
                        } else if (placemark.getGeometry() instanceof Line) {
                            theFtype = FeatureTypeEnum.esriGeometryPolyline;
                        } else if (placemark.getGeometry() instanceof Polyline) {
                            theFtype = FeatureTypeEnum.esriGeometryPolyline;
                        } else if (placemark.getGeometry() instanceof PolygonNode) {
                            theFtype = FeatureTypeEnum.esriGeometryPolygon;
                        } else if (placemark.getGeometry() instanceof MultiGeometry) {
                            theFtype = ((MultiGeometry) placemark.getGeometry()).bestApproachGeometryType();
                        }
                        // Null reqFType means every geometry type counts, including unknown.
                        if (reqFType == null || theFtype == reqFType) {
                            Extent tmpExtent = placemark.getExtent(kmlService);
                            extent.addExtent(tmpExtent);
                        }

                    }
                }
            }

            // Nested extents are merged one by one, so an extent for a folder with two subfolders
            // is the merge of its own placemarks and both subfolder results.
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    Extent tmpExtent = ((ContainerNode) feature).collectExtent(folders, reqFType, kmlService);
                    extent.addExtent(tmpExtent);
                }
            }
        }
        return extent;
    }

    /**
     * Rebuilds the child list so that each placemark holding a MultiGeometry is replaced, at the
     * same position, by one placemark per simple part; other children keep their place.
     */
    public void replaceMultiGeometryFeature(KmlService kmlService) {
        if (features != null) {
            // The new list is built separately and swapped in afterwards so the list being
            // iterated is not changed during the loop.
            List<FeatureNode> tmpFeatures = new ArrayList<FeatureNode>();
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof Placemark) {
                    Placemark placemark = (Placemark) feature;
                    // A MultiGeometry placemark itself is not kept; only its expanded copies go
                    // into the new list.
                    if (placemark.getGeometry() instanceof MultiGeometry) {
                        MultiGeometry multiGeometry = (MultiGeometry) (placemark).getGeometry();
                        this.replaceMultiGeometry(multiGeometry, placemark, tmpFeatures);
                    } else {
                        tmpFeatures.add(feature);
                    }
                } else {
                    tmpFeatures.add(feature);
                }
            }
            // From here on features refers to the rebuilt list, so the recursion below walks the
            // replaced children.
            this.features = tmpFeatures;


            // Clones created above hold simple geometries and are not containers, so only the
            // original nested containers are visited.
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    ((ContainerNode) feature).replaceMultiGeometryFeature(kmlService);
                }
            }
        }
    }

    /**
     * Appends to the passed list, which shadows the field, one clone of placemark per supported
     * part of mg, each with a fresh id from utils.generateId. For example, parts of a point, a
     * line and a nested MultiGeometry of two polygons give four clones: a point, a one-line
     * Polyline and two polygons; parts of other classes are dropped.
     */
    public void replaceMultiGeometry(MultiGeometry mg, Placemark placemark, List<FeatureNode> features) {
        List<GeometryNode> geoms = mg.getGeometries();
        if (geoms != null) {
            for (GeometryNode geom : geoms) {
                if (geom instanceof PointNode) {
                    // Each clone needs its own id because the id is later parsed and written as
                    // the feature id, and copies sharing the source id would collide.
                    Placemark tmpPlac = placemark.clone();
                    tmpPlac.setId(utils.generateId());
                    tmpPlac.setGeometry(geom);
                    features.add(tmpPlac);
                } else if (geom instanceof Line) {
                    // A lone Line is wrapped in a new Polyline holding just that line, so the
                    // clone carries a Polyline geometry.
                    Polyline tmpPolyline = new Polyline();
                    tmpPolyline.addLine((Line) geom);
                    Placemark tmpPlac = placemark.clone();
                    tmpPlac.setId(utils.generateId());
                    tmpPlac.setGeometry(tmpPolyline);
                    features.add(tmpPlac);
                } else if (geom instanceof Polyline) {
                    Placemark tmpPlac = placemark.clone();
                    tmpPlac.setId(utils.generateId());
                    tmpPlac.setGeometry(geom);
                    features.add(tmpPlac);
                } else if (geom instanceof PolygonNode) {
                    Placemark tmpPlac = placemark.clone();
                    tmpPlac.setId(utils.generateId());
                    tmpPlac.setGeometry(geom);
                    features.add(tmpPlac);
                } else if (geom instanceof MultiGeometry) {
                    // Nested MultiGeometry parts are flattened into the same list, cloning from
                    // the original placemark rather than from an intermediate one.
                    this.replaceMultiGeometry((MultiGeometry) geom, placemark, features);
                }
            }
        }
    }

    /**
     * Writes, through placemark.toKmlFeature, every listed placemark whose computed type equals
     * reqFType, first those directly in this container and then those of nested containers,
     * depth-first.
     */
    public void collectFeature(JSONWriter generator, String folders, FeatureTypeEnum reqFType, SRTransformations srTransformations, KmlService kmlService) throws JSONException, IOException {
        if (features != null) {
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof Placemark) {
                    Placemark placemark = (Placemark) feature;
                    if (utils.isInList(folders, Integer.parseInt(placemark.getId()))) {
                        FeatureTypeEnum theFtype = FeatureTypeEnum.esriGeometryUnknown;
                        if (placemark.getGeometry() instanceof PointNode) {
                            theFtype = FeatureTypeEnum.esriGeometryPoint;
                        } else if (placemark.getGeometry() instanceof Line) {
                            theFtype = FeatureTypeEnum.esriGeometryPolyline;
                        } else if (placemark.getGeometry() instanceof Polyline) {
                            theFtype = FeatureTypeEnum.esriGeometryPolyline;
                        } else if (placemark.getGeometry() instanceof PolygonNode) {
                            theFtype = FeatureTypeEnum.esriGeometryPolygon;
                        } else if (placemark.getGeometry() instanceof MultiGeometry) {
                            theFtype = ((MultiGeometry) placemark.getGeometry()).bestApproachGeometryType();
                        }
                        // Exact match only; unlike the extent methods a null reqFType does not
                        // mean every type.
                        if (theFtype == reqFType) {
                            placemark.toKmlFeature(generator, srTransformations, kmlService);
                        }
                    }
                }
            }
            // Child containers are written after all direct placemarks of this level, so output
            // order is not document order when folders and placemarks are interleaved.
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    ((ContainerNode) feature).collectFeature(generator, folders, reqFType, srTransformations, kmlService);
                }
            }
        }
    }


    /**
     * Fills the field map in place for every listed placemark in this subtree: fixed fields have
     * their length widened to the longest value seen, while extended data and time fields are
     * added the first time their name appears. reqFType is accepted but not used to filter.
     */
    public void collectFieldNames(Map<String, AttributeField> fieldNameAndTypeAndLength, String folders, FeatureTypeEnum reqFType, KmlService kmlService) throws JSONException, IOException {
        if (features != null) {
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                if (feature instanceof Placemark) {
                    Placemark placemark = (Placemark) feature;
                    if (utils.isInList(folders, Integer.parseInt(placemark.getId()))) {
                        String name = placemark.getName();
                        if (name != null) {
                            // The fixed entries are read with get and used directly, so the map
                            // must already hold them; the length only grows, for example from 5 to
                            // 9 when names of 3 and 9 chars follow.
                            long len = name.length();
                            AttributeField nameAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[36]);
                            if (nameAttributeField.getAttributeLength() < len)
                                nameAttributeField.setAttributeLength(len);
                        }
                        String snippet = placemark.getSnippet();
                        if (snippet != null) {
                            long len = snippet.length();
                            AttributeField snippetAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[41]);
                            if (snippetAttributeField.getAttributeLength() < len)
                                snippetAttributeField.setAttributeLength(len);
                        }
                        String desc = placemark.getDescription();
                        if (desc != null) {
                            long len = desc.length();
                            AttributeField descriptionAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[48]);
                            if (descriptionAttributeField.getAttributeLength() < len)
                                descriptionAttributeField.setAttributeLength(len);
                        }
                        String styleUrl = placemark.getStyleUrl();
                        if (styleUrl != null) {
                            long len = styleUrl.length();
                            AttributeField styleUrlAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[42]);
                            if (styleUrlAttributeField.getAttributeLength() < len)
                                styleUrlAttributeField.setAttributeLength(len);
                        }
                        String balloonStyleText = placemark.getBalloonStyleText();
                        if (balloonStyleText != null) {
                            long len = balloonStyleText.length();
                            AttributeField balloonStyleTextAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[34]);
                            if (balloonStyleTextAttributeField.getAttributeLength() < len)
                                balloonStyleTextAttributeField.setAttributeLength(len);
                        }
                        ExtendedDataNode extendedDataNode = placemark.getExtendedData();
                        if (extendedDataNode != null) {
                            // Each untyped data item becomes a field named by its display name, or
                            // by its name when the display name is null or empty; items with
                            // neither are skipped.
                            for (DataNode data : extendedDataNode.getDatas()) {
                                if (data != null) {
                                    String displayName = data.getDisplayName();
                                    if (displayName == null || displayName.isEmpty()) {
                                        displayName = data.getName();
                                    }
                                    if (displayName != null && !displayName.isEmpty()) {
                                        AttributeField attributeField = fieldNameAndTypeAndLength.get(displayName);
                                        // An existing field is never replaced, so the first type
                                        // registered for a name stays, and these fields start at
                                        // length 0.
                                        if (attributeField == null) {
                                            fieldNameAndTypeAndLength.put(displayName, new AttributeField(displayName, lookupStrings2[37], 0L));
                                        }
                                    }

                                }
                            }
                            // Schema simple data fields are added by name with a different type
                            // tag from the untyped data above, and again only when the name is
                            // absent.
                            for (SchemaDataNode schemaData : extendedDataNode.getSchemaDatas()) {
                                if (schemaData != null) {
                                    List<SimpleDataNode> simpleDatas = schemaData.getSimpleDatas();
                                    if (simpleDatas != null) {
                                        for (SimpleDataNode data : simpleDatas) {
                                            AttributeField attributeField = fieldNameAndTypeAndLength.get(data.getName());
                                            if (attributeField == null) {
                                                fieldNameAndTypeAndLength.put(data.getName(), new AttributeField(data.getName(), lookupStrings2[47], 0L));
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        TimePrimitiveNode timePrimitiveNode = placemark.getTimePrimitive();
                        // A time span or a time stamp adds the two time fields, each only when
                        // missing.
                        if (timePrimitiveNode instanceof TimeSpanNode || timePrimitiveNode instanceof TimeStampNode) {
                            AttributeField timeSpanAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[45]);
                            if(timeSpanAttributeField == null){
                                fieldNameAndTypeAndLength.put(lookupStrings2[43], new AttributeField(lookupStrings2[35], lookupStrings2[44], 0L));
                            }
                            timeSpanAttributeField = fieldNameAndTypeAndLength.get(lookupStrings2[46]);
                            if(timeSpanAttributeField == null){
                                fieldNameAndTypeAndLength.put(lookupStrings2[38], new AttributeField(lookupStrings2[39], lookupStrings2[40], 0L));
                            }
                        }
                    }
                }
            }
            // Nested containers are visited after all direct placemarks and share the same map, so
            // field names from every level gather in one place.
            for (FeatureNode feature : features) {
                if (feature instanceof ContainerNode) {
                    ((ContainerNode) feature).collectFieldNames(fieldNameAndTypeAndLength, folders, reqFType, kmlService);
                }
            }
        }
    }

    /**
     * Writes ground overlays in document order, descending into nested containers where they
     * appear; filtering by folders is left to each overlay's own method, and there is no timeout
     * check.
     */
    public void toKmlGroundOverlay(JSONWriter generator, String folders, KmlService kmlService) throws JSONException, IOException {
        if (features == null) {
            return;
        }
        for (FeatureNode feature : features) {
            // Containers are recursed inline, so overlays of a subfolder come out between overlays
            // that stand before and after it.
            if (feature instanceof ContainerNode) {
                ((ContainerNode) feature).toKmlGroundOverlay(generator, folders, kmlService);
            } else if (feature instanceof  GroundOverlayNode){
                GroundOverlayNode overlay = (GroundOverlayNode) feature;
                overlay.toKmlGroundOverlay(generator, folders, kmlService);
            }
        }
    }

    /**
     * Same depth-first, in-order walk as toKmlGroundOverlay, for screen overlays.
     */
    public void toKmlScreenOverlay(JSONWriter generator, String folders, KmlService kmlService) throws JSONException, IOException {
        if (features == null) {
            return;
        }
        for (FeatureNode feature : features) {
            if (feature instanceof ContainerNode) {
                ((ContainerNode) feature).toKmlScreenOverlay(generator, folders, kmlService);
            } else if (feature instanceof ScreenOverlayNode) {
                ScreenOverlayNode overlay = (ScreenOverlayNode) feature;
                overlay.toKmlScreenOverlay(generator, folders, kmlService);
            }
        }
    }

    /**
     * Same depth-first, in-order walk, for network links, each writing itself through its own
     * method.
     */
    public void toKmlNetworkLink(JSONWriter generator, String folders, KmlService kmlService) throws JSONException, IOException {
        if (features == null) {
            return;
        }
        for (FeatureNode feature : features) {
            if (feature instanceof ContainerNode) {
                ((ContainerNode) feature).toKmlNetworkLink(generator, folders, kmlService);
            } else  if (feature instanceof NetworkLink) {
                NetworkLink networkLink = (NetworkLink) feature;
                networkLink.toKmlNetworkLink(generator, folders, kmlService);
            }
        }
    }

    /**
     * Registers this container's own style selectors under their ids, then for each child builds
     * its internal fields, settles its inline styles into flatStyles and points its style URL at
     * the result, and recurses into child containers.
     */
    public void flatedOutStyles(FlattedStyleCollection flatStyles, KmlService kmlService) {
        List<StyleSelector> styleSelectors = this.getStyleSelectors();
        // The container's styles are added before the children are processed, so a child whose
        // style URL names a style declared on an ancestor finds it in the lookup below.
        if (styleSelectors != null)
            for (StyleSelector styleSelector : styleSelectors) {
                flatStyles.addStyle(styleSelector.getId(), styleSelector);
            }

        if (features != null) {
            for (FeatureNode feature : features) {
                if (kmlService.isTimeOut()) {
                    break;
                }
                // Called on every child, containers included, before its style URL and selectors
                // are read.
                feature.buildInternalFields(kmlService);

                List<StyleSelector> clonedStyleSelectors = feature.getStyleSelectors();
                // Looked up once from the style URL the child had on entry; later changes to the
                // URL in the loop below do not change this lookup.
                Style flatedStyle = flatStyles.findStyleByNameOrAlias(feature.getStyleUrl());
                if (clonedStyleSelectors != null) {
                    for (StyleSelector styleSelector : clonedStyleSelectors) {
                        Style clonedStyle;
                        if (styleSelector instanceof Style) {
                            clonedStyle = (Style) styleSelector;
                            // When the child also references a known style, a clone of that style
                            // gets a new id and is overridden with the inline values, so the
                            // shared style stays as it was while the child gets a merged copy.
                            if (flatedStyle != null) {
                                clonedStyle = flatedStyle.clone();
                                clonedStyle.setId(utils.generateId());
                                clonedStyle.override((Style) styleSelector);
                            }
                            // Each selector rewrites the style URL, so when a child holds several
                            // inline selectors the last one processed decides the URL.
                            feature.setStyleUrl(clonedStyle.getId());
                            flatStyles.addStyle(clonedStyle.getId(), clonedStyle);
                            continue;
                        }
                        // A StyleMap is registered as it is and becomes the style URL, with no
                        // merge.
                        if (styleSelector instanceof StyleMap) {
                            feature.setStyleUrl(((StyleMap) styleSelector).getId());
                            flatStyles.addStyle(styleSelector.getId(), styleSelector);
                        }
                    }
                }

                // Recursion comes after the child's own styles are settled, and the nested call
                // registers that child's selectors again as container styles before walking its
                // children.
                if (feature instanceof ContainerNode)
                    ((ContainerNode) feature).flatedOutStyles(flatStyles, kmlService);
            }
        }
    }

    /**
     * Constant decode table initialized from encoded strings.
     */
    private static final String[] lookupStrings2;

    static {
        // Six rows of nine give 54 entries, matching indices 0 to 53 used above.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask is picked by position modulo 5 and repeats with period 5, so positions
                // 0 and 5 both use 48 and position 6 uses 51.
                switch (pos % 5) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                // XOR with the same mask is its own inverse, and the char cast keeps the result to
                // 16 bits.
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interning lets equal entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        // Assigned once, after every entry is filled, so the final field is never seen partly
        // built.
        lookupStrings2 = decoded;
    }
}
