/*
 * Turns a parsed Atom or RSS feed tree into one nested JSON document through a JSONWriter. toJson
 * writes feed-level type and metadata, then the combined extent of every geometry, then three
 * layers in polygon, polyline, point order. Each layer carries its own filtered extent, a fixed
 * renderer and field list, and a feature set with one feature per entry or item of that type.
 * Extents and feature geometry all pass through the shared SRTransformations, so setTransformation
 * must be called before toJson receives a non-null root. Every JSON key and most literal values
 * come from the decoded static strings table by index.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.List;

public class RssWriter {

    /**
     * Lookup table for every key and literal this writer emits; code refers to entries only by
     * index, so index positions must not shift.
     */
    private static final String[] strings;

    // Strings are stored masked and unmasked once when the class is loaded.
    static {
        // Holds 87 entries, indexes 0 to 86, which matches the highest index read anywhere below
        // (strings[86] in writeFillSymbol).
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // The decoded table is sized and filled index for index from the masked one, so strings[i]
        // always corresponds to encoded[i].
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // This runs during class initialisation, before any instance exists, which is what
            // lets the url field initialiser read strings[79] safely in instance construction
            // order.
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Unmasks one string by XOR-ing each char with a mask chosen from a five-step cycle on its
     * position; an empty input gives an empty result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Position i picks the mask by i % 5, so for example position 7 gives 7 % 5 = 2 and
            // mask 105, and position 10 wraps back to case 0 and mask 126.
            switch (i % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 105;
                    break;
            }
            // XOR with the same mask is its own inverse, so applying this loop to a decoded string
            // would restore the masked form.
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the canonical pooled instance, so identical decoded entries share one
        // String object.
        return new String(chars).intern();
    }

    /**
     * Fallback feed title used by writeFeedInfo when an Atom feed has a null or empty title;
     * setUrl replaces it, and it may be set to null.
     */
    private String url = strings[79];
    /**
     * Prefix joined to strings[76] to form one value in writeMarkerSymbol; with the default empty
     * prefix that value is strings[76] alone.
     */
    private String requestUrl = "";
    /**
     * Written verbatim into the marker symbol by writeMarkerSymbol; it stays null unless
     * setDefaultRssImageBASE64 is called.
     */
    private String defaultRssImageBASE64 = null;
    
    /**
     * Package-private and null by default, yet writeExtent, writeLayerExtent, writeFeatureSet and
     * every geometry toJson call dereference it, so it must be set before toJson gets a non-null
     * root.
     */
    SRTransformations transformation = null;

    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getDefaultRssImageBASE64() {
        return defaultRssImageBASE64;
    }

    public void setDefaultRssImageBASE64(String defaultRssImageBASE64) {
        this.defaultRssImageBASE64 = defaultRssImageBASE64;
    }
    
    public void setTransformation(SRTransformations transformation) {
        this.transformation = transformation;
    }
    
    /**
     * Writes the whole document in one pass; the order of helper calls is the order of keys in the
     * outer object, and the layers array always holds exactly three entries because each geometry
     * type is written even when no item has it.
     */
    public void toJson(JSONWriter w, RootNode rootNode) throws JSONException, IOException {
        
        // Without a root node, write a minimal object and stop.
        if (rootNode == null) {
            // A null root produces an object with just the strings[6] to strings[7] pair, and none
            // of the transformation-dependent helpers run, so this path works without a
            // transformation.
            w.object();
            w.key(strings[6]); w.value(strings[7]);
            w.endObject();
            return;
        }
        
        // Outer object that the type, info and extent helpers write keys into; closed by the final
        // endObject of this method.
        w.object();
        
        // Determine the type of feed collection.
        writeFeedType(w, rootNode);
        
        // Write metadata from the parsed feed.
        writeFeedInfo(w, rootNode);

        // Determine the spatial extent of parsed feed items.
        writeExtent(w, rootNode);
        
        // Write the main collection of feed items.
        w.key(strings[8]);
        // Object under strings[8] that wraps only the layers array.
        w.object();
        
            // Array under strings[5]; each writeLayer call appends one complete object to it.
            w.key(strings[5]);
            w.array();
        
            // Output three layers: Polygons, polylines, points.
            writeLayer(w, rootNode, RssFeatureTypeEnum.esriGeometryPolygon);
            // The three calls stay in this fixed order, so array position 0 is always polygons, 1
            // polylines and 2 points.
            writeLayer(w, rootNode, RssFeatureTypeEnum.esriGeometryPolyline);
            writeLayer(w, rootNode, RssFeatureTypeEnum.esriGeometryPoint);
        
            w.endArray();
        
        w.endObject();
        
        w.endObject();
    }

    /**
     * Picks the type label by precedence: strings[64] if an Atom node exists, else strings[65] if
     * an RSS node exists, else the default strings[63].
     */
    private void writeFeedType(JSONWriter w, RootNode rootNode) {
        
        String type = strings[63];
        
        if (rootNode.getAtom() != null)
            type = strings[64];
        else if (rootNode.getRss() != null)
            type = strings[65];
            
        // Only one key is written regardless of which branch chose the value.
        w.key(strings[62]); w.value(type);
    }

    /**
     * The Atom and RSS blocks are independent ifs, so a root carrying both nodes has both blocks
     * write their keys into the same object.
     */
    private void writeFeedInfo(JSONWriter w, RootNode rootNode) throws JSONException, IOException {
        
        AtomNode a = rootNode.getAtom();
        if (a != null) {
            w.key(strings[13]); w.value(0L);
            
            String title = a.getTitle();
            // Both null and empty titles fall back to the url field, so the value written can
            // still be null when url was set to null.
            if (title == null || title.isEmpty())
                title = url;
            
            w.key(strings[11]); w.value(title);
            
            // Java string concatenation turns a null subtitle into the text "null" appended to
            // strings[48], whereas the strings[41] key below receives the raw subtitle, null
            // included.
            w.key(strings[37]); w.value(strings[48] + a.getSubTitle());
            
            AuthorNode authorNode = a.getAuthor();
            // Defaults to the empty string so the strings[39] key is always written, even when the
            // feed has no author node.
            String author = "";
            if (authorNode != null)
                author = authorNode.getAuthorAndEmail();
            
            w.key(strings[39]); w.value(author);
            // The strings[38] key is always written with an empty string for both feed kinds.
            w.key(strings[38]); w.value("");
            
            // Fixed long values: 0 under strings[13] and 1 under strings[10], the same for Atom
            // and RSS.
            w.key(strings[10]); w.value(1L);
            w.key(strings[41]); w.value(a.getSubTitle());
        }

        RssNode r = rootNode.getRss();
        if (r != null) {
            w.key(strings[13]); w.value(0L);
            
            String title = r.getTitle();
            // Only when the RSS title is null or empty, the first non-null channel title is taken;
            // null channels are skipped and an empty channel title is still accepted because only
            // null is tested, for example channels [null, "", "News"] yield "".
            if (title == null || title.isEmpty()) {
            
                List<ChannelNode> channels = r.getChannels();
                if (channels != null) {
                    for (ChannelNode channel : channels) {
                        if (channel != null) {
                            String channelTitle = channel.getTitle();
                            if (channelTitle != null) {
                                title = channelTitle;
                                break;
                            }
                        }
                    }
                }
            }
            
            if (title == null || title.isEmpty()) {
                if (url != null) {
                    int index = url.lastIndexOf("");
                    if (index != -1) {
                        title = url.substring(index + 1);
                    }
                }
            }
            
            w.key(strings[11]); w.value(title);
            
            // Same null-to-"null" concatenation as the Atom block, here with strings[47] as the
            // prefix and the channel-level RSS description.
            w.key(strings[37]); w.value(strings[47] + r.getDescription());
            
            AuthorNode authorNode = r.getAuthor();
            String author = "";
            if (authorNode != null)
                author = authorNode.getAuthorAndEmail();

            w.key(strings[39]); w.value(author);
            w.key(strings[38]); w.value("");
            
            w.key(strings[10]); w.value(1L);
            w.key(strings[41]); w.value(r.getDescription());
        }
    }

    /**
     * Passing null as the filter makes computeExtent gather points of every geometry type, so this
     * extent covers all three layers together.
     */
    private void writeExtent(JSONWriter w, RootNode rootNode) throws JSONException, IOException {
        BoxNode extent = computeExtent(rootNode, null);
       
        w.key(strings[61]); w.object();
        
        // Corners are packed as xmin, ymin, xmax, ymax, and the same array is read back after
        // projection, so whatever project leaves in it is what gets written.
        double[] coords = new double[] { extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax() };
        
        // Only when project returns true are the four corner keys and spatial reference written;
        // otherwise the strings[61] object is still opened and closed but stays empty.
        if (transformation.project(coords, 2)) {
            w.key(strings[4]); w.value(coords[0]);
            w.key(strings[2]); w.value(coords[1]);
            w.key(strings[0]); w.value(coords[2]);
            w.key(strings[1]); w.value(coords[3]);

            // The wkid written here is the transformation's, so the extent is labelled with the
            // target reference of the projection, not the feed's source coordinates.
            writeSpatialReference(w, transformation.getWKID());
        }

        w.endObject();
    }
    
    /**
     * Same steps as writeExtent but filtered to one geometry type and written under strings[3]
     * instead of strings[61], so each layer gets its own bounding box.
     */
    private void writeLayerExtent(JSONWriter w, RootNode rootNode, RssFeatureTypeEnum rfte) throws JSONException, IOException {
        BoxNode extent = computeExtent(rootNode, rfte);
        
        double[] coords = new double[] { extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax() };
        
        // Assemble extent JSON.        
        w.key(strings[3]); w.object();
        
        if (transformation.project(coords, 2)) {
            w.key(strings[4]); w.value(coords[0]);
            w.key(strings[2]); w.value(coords[1]);
            w.key(strings[0]); w.value(coords[2]);
            w.key(strings[1]); w.value(coords[3]);

            writeSpatialReference(w, transformation.getWKID());
        }
        
        w.endObject();        
    }

    /**
     * Feeds every matching coordinate of Atom entries, then of RSS channel items, into one new
     * BoxNode through addPoint and addExtent; a null filter matches all types.
     */
    private BoxNode computeExtent(RootNode rootNode, RssFeatureTypeEnum rfte) {
        
        // Accumulate the extent of the feed's geometries.
        BoxNode extent = new BoxNode();

        // Fetch atom node root.
        AtomNode a = rootNode.getAtom();
        
        // A missing Atom node or null entry list contributes nothing rather than failing.
        if (a != null && a.getEntries() != null) {
            for (EntryNode node : a.getEntries()) {
                
                // If a particular feature type is specified, skip others first.
                if (rfte != null && rfte != node.getGeometryType())
                    continue;
                
                // Get the geometry type from the node.
                switch (node.getGeometryType()) {
                
                    // Compute extent from points.
                    case esriGeometryPoint: {
                            // A point entry without a point object is skipped; continue here moves
                            // on to the next entry, not only out of the switch.
                            PointNode geom = node.getPoint();
                            if (geom == null)
                                continue;

                            extent.addPoint(geom.getX(), geom.getY());
                        }
                        break;
                    
                    // Compute extent from lines.
                    case esriGeometryPolyline: {
                
                            // A null vertex list skips the entry, but getLine() itself is called
                            // without a null check.
                            List<PointNode> points = node.getLine().getPoints();
                            if (points == null)
                                continue;

                            for (PointNode point : points)
                                extent.addPoint(point.getX(), point.getY());
                        }
                        break;
                        
                    // Compute extent from polygons.
                    case esriGeometryPolygon: {
                            // Polygon nodes contribute their vertex list when present, plus the
                            // whole box of a BoxNode and only the centre of a CircleNode, so a
                            // circle's radius never widens the extent.
                            PolygonNode geom = node.getPolygon();
                            
                            List<PointNode> points = geom.getPoints();
                            if (points != null) {
                                for (PointNode point : points)
                                    extent.addPoint(point.getX(), point.getY());
                            }
                            
                            if (geom instanceof BoxNode) {
                                extent.addExtent((BoxNode)geom);
                            }
                            
                            if (geom instanceof CircleNode) {
                                CircleNode circle = (CircleNode)geom;
                                extent.addPoint(circle.getX(), circle.getY());
                            }
                        }
                        
                        break;
                        
                    // Any other geometry type contributes nothing to the extent.
                    default: {
                        }
                        // Not supported. Do nothing.
                        break;
                }
            }
        }

        // RSS handling repeats the Atom logic for each channel's items; null channels and null
        // item lists are skipped.
        RssNode r = rootNode.getRss();
        if (r != null) {
            List<ChannelNode> channels = r.getChannels();
            if (channels != null) {
                for (ChannelNode channel : channels) {
                    if (channel != null) {
                        
                        List<ItemNode> items = channel.getItems();
                        if (items != null) {
                            for (ItemNode node : items) {
         
                                // If a particular feature type is specified, skip others first.
                                if (rfte != null && rfte != node.getGeometryType())
                                    continue;
                                
                                // Get the geometry type from the node.
                                switch (node.getGeometryType()) {
                                    
                                    // Compute the selected node's extent.
                                    case esriGeometryPoint: {
                                            PointNode geom = node.getPoint();
                                            if (geom == null)
                                                continue;

                                            extent.addPoint(geom.getX(), geom.getY());
                                        }
                                        break;

                                    // Compute extent from lines.
                                    case esriGeometryPolyline: {

                                            // Accumulate all vertex X,Y positions.
                                            List<PointNode> points = node.getLine().getPoints();
                                            if (points == null)
                                                continue;

                                            for (PointNode point : points)
                                                extent.addPoint(point.getX(), point.getY());
                                        }
                                        break;
                                        
                                    // Compute extent from polygons.
                                    case esriGeometryPolygon: {
                                            PolygonNode geom = node.getPolygon();
                                            
                                            List<PointNode> points = geom.getPoints();
                                            if (points != null) {
                                                for (PointNode point : points)
                                                    extent.addPoint(point.getX(), point.getY());
                                            }
                                            
                                            if (geom instanceof BoxNode) {
                                                extent.addExtent((BoxNode)geom);
                                            }
                                            
                                            if (geom instanceof CircleNode) {
                                                CircleNode circle = (CircleNode)geom;
                                                extent.addPoint(circle.getX(), circle.getY());
                                            }
                                        }

                                        break;

                                    default:
                                        // Not supported. Do nothing.
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // If no coordinate was added, or BoxNode otherwise reports itself invalid, the box is
        // forced to all zeros so callers always get four numbers to write.
        if (!extent.isValid()) {
            // No geometry found; fall back to an empty extent.
            extent.setExtent(0, 0, 0, 0);
        }

        return extent;
    }

    /**
     * Builds one layer object whose key order is fixed: title, then the strings[19] definition
     * object, then the feature set and info template, which are written after the definition has
     * been closed.
     */
    private void writeLayer(JSONWriter w, RootNode rootNode, RssFeatureTypeEnum rfte) throws JSONException, IOException {
        
        String title = "";
        String id = "";
        String subtitle = "";

        AtomNode a = rootNode.getAtom();
        if (a != null) {
            title = a.getTitle();
            id = a.getId();
            subtitle = a.getSubTitle();
        }

        RssNode r = rootNode.getRss();
        if (r != null) {
            title = r.getTitle();
            id = r.getId();
            subtitle = r.getDescription();
        }
        
        w.object(); // begin layer.
        
        w.key(strings[11]);
        
        // The layer title depends only on the geometry type: strings[20] for polygons, strings[21]
        // for polylines and strings[14] for points; a null rfte would throw here.
        switch (rfte) {
            
            case esriGeometryPolygon:
                w.value(strings[20]);
                break;
                
            case esriGeometryPolyline:
                w.value(strings[21]);
                break;
                
            case esriGeometryPoint:
                w.value(strings[14]);
                break;
        }
        
        w.key(strings[19]);
        
        // Definition object opened here is closed inside writeFeatureSet, not in this method, so
        // the calls that follow must stay in this order.
        w.object();
            
            // The layer's type key and value come from the same strings[17] entry that every field
            // descriptor and symbol uses as its type key.
            w.key(strings[17]); w.value(strings[12]);
        
            writeGeometryType(w, rfte);
            // Filtered extent for this layer only, so layers with no items of their type get an
            // all-zero extent.
            writeLayerExtent(w, rootNode, rfte);

            // These values reuse entries 13, 10 and 11, the same entries that act as keys in feed
            // info and in each feature's attributes.
            w.key(strings[15]); w.value(strings[13]);
            w.key(strings[9]);  w.value(strings[10]);
            w.key(strings[16]); w.value(strings[11]);

            w.key(strings[18]);
            // The renderer object is written as the value of strings[18], so no key may be written
            // between these two calls.
            writeRenderer(w, rfte);

            writeEmptySection(w);

            // writeFields must come before writeFeatureSet, because writeFeatureSet closes the
            // definition object and every later key then belongs to the layer object.
            writeFields(w, rootNode, rfte);
            writeFeatureSet(w, rootNode, rfte);
            writeInfoTemplate(w);
        
        w.endObject(); // end layer.
    }

    /**
     * Writes a fixed array of 20 field descriptors, each with name and alias equal to the same
     * entry and a type value; every attribute key written in writeFeatures and writeItems appears
     * among these names, so adding an attribute needs a matching descriptor here.
     */
    private void writeFields(JSONWriter w, RootNode rootNode, RssFeatureTypeEnum rfte) {
        
        w.key(strings[28]);
        w.array();
            
            w.object();
                w.key(strings[11]); w.value(strings[13]);
                w.key(strings[24]); w.value(strings[13]);
                // Only the first three descriptors differ in type (strings[42], strings[33],
                // strings[25]); all later ones use strings[33].
                w.key(strings[17]); w.value(strings[42]);
            w.endObject();
            
            w.object();
                w.key(strings[11]); w.value(strings[11]);
                w.key(strings[24]); w.value(strings[11]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();
            
            w.object();
                w.key(strings[11]); w.value(strings[10]);
                w.key(strings[24]); w.value(strings[10]);
                w.key(strings[17]); w.value(strings[25]);
            w.endObject();

            w.object();
                w.key(strings[11]); w.value(strings[38]);
                w.key(strings[24]); w.value(strings[38]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]); w.value(strings[37]);
                w.key(strings[24]); w.value(strings[37]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();
            
            w.object();
                w.key(strings[11]); w.value(strings[27]);
                w.key(strings[24]); w.value(strings[27]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]); w.value(strings[41]);
                w.key(strings[24]); w.value(strings[41]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]); w.value(strings[23]);
                w.key(strings[24]); w.value(strings[23]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]); w.value(strings[31]);
                w.key(strings[24]); w.value(strings[31]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]); w.value(strings[39]);
                w.key(strings[24]); w.value(strings[39]);
                w.key(strings[17]); w.value(strings[33]);
            w.endObject();


            w.object();
                w.key(strings[11]);  w.value(strings[32]);
                w.key(strings[24]);  w.value(strings[32]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[29]);
                w.key(strings[24]);  w.value(strings[29]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[22]);
                w.key(strings[24]);  w.value(strings[22]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[40]);
                w.key(strings[24]);  w.value(strings[40]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[34]);
                w.key(strings[24]);  w.value(strings[34]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[30]);
                w.key(strings[24]);  w.value(strings[30]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[43]);
                w.key(strings[24]);  w.value(strings[43]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();
         
            w.object();
                w.key(strings[11]);  w.value(strings[36]);
                w.key(strings[24]);  w.value(strings[36]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();

            w.object();
                w.key(strings[11]);  w.value(strings[26]);
                w.key(strings[24]);  w.value(strings[26]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();
            
            w.object();
                w.key(strings[11]);  w.value(strings[35]);
                w.key(strings[24]);  w.value(strings[35]);
                w.key(strings[17]);  w.value(strings[33]);
            w.endObject();
            
        w.endArray();
    }

    /**
     * Writes a nested renderer whose inner strings[50] object holds a type, two empty strings and
     * a symbol chosen by geometry type.
     */
    private void writeRenderer(JSONWriter w, RssFeatureTypeEnum rfte) throws JSONException, IOException {
        w.object();
        
            w.key(strings[50]);
            w.object();
            
                w.key(strings[17]);
                w.value(strings[53]);
                
                w.key(strings[52]);
                w.value("");
                
                w.key(strings[37]);
                w.value("");

                w.key(strings[51]);
                // The point case has no break and falls into default, so points and any other type
                // both get the marker symbol.
                switch (rfte) {
                    
                    case esriGeometryPolygon: writeFillSymbol(w);   break;
                    case esriGeometryPolyline: writeLineSymbol(w); break;
                    case esriGeometryPoint:
                        
                    default:
                        writeMarkerSymbol(w);
                        break;
                }

            w.endObject();
        w.endObject();
    }

    private void writeEmptySection(JSONWriter w)  throws JSONException, IOException{
        // Intentionally writes nothing.
    }

    /**
     * Writes a one-key object under strings[60] holding the given wkid as its value.
     */
    private void writeSpatialReference(JSONWriter w, int wkid) throws JSONException, IOException {
        w.key(strings[60]);
        w.object();
        w.key(strings[59]);
        w.value(wkid);
        w.endObject();
    }

    /**
     * The first endObject closes the layer definition opened in writeLayer, so the feature set
     * lands as a sibling key of the definition inside the layer object.
     */
    private void writeFeatureSet(JSONWriter w, RootNode rootNode, RssFeatureTypeEnum rfte) throws JSONException, IOException {
        
        // Close the enclosing object before the feature set.
        w.endObject();
        
        w.key(strings[49]);
        w.object();
        
        writeGeometryType(w, rfte);
        // The feature set declares the transformation's wkid, matching the projection applied to
        // each geometry by its toJson call.
        writeSpatialReference(w, transformation.getWKID());
        
        // Write the features.
        writeFeatures(w, rootNode, rfte);
        
        w.endObject();
    }

    /**
     * Shared by the layer definition and the feature set, so both always carry the same geometry
     * type value; other enum values write the key with no value.
     */
    private void writeGeometryType(JSONWriter w, RssFeatureTypeEnum rfte) {
        
        w.key(strings[80]);
        
        switch (rfte) {
            
            case esriGeometryPolygon:
                w.value(strings[82]);
                break;
            case esriGeometryPolyline:
                w.value(strings[81]);
                break;
            case esriGeometryPoint:
                w.value(strings[83]);
                break;
        }
    }

    /**
     * Features go into one array in this order: Atom entries, then RSS items outside channels,
     * then each channel's items, each filtered to this layer's type.
     */
    private void writeFeatures(JSONWriter w, RootNode rootNode, RssFeatureTypeEnum rfte) throws JSONException, IOException {
        
        w.key(strings[46]);
        w.array();
        
        AtomNode a = rootNode.getAtom();
        
        if (a != null && a.getEntries() != null) {
            for (EntryNode node : a.getEntries()) {
            
                // Determine the feature type.
                RssFeatureTypeEnum nodeType = node.getGeometryType();

                // Only output a single feature type per layer.
                if (rfte != nodeType)
                    continue;
                
                // Start a new feature.
                w.object();
                
                    // Each geometry writes itself through its own toJson using the shared
                    // transformation, so feature coordinates are projected the same way as the
                    // extents.
                    w.key(strings[45]);
                    switch (rfte) {

                        case esriGeometryPoint:
                            node.getPoint().toJson(w, transformation);
                            break;
                        case esriGeometryPolyline:
                            node.getLine().toJson(w, transformation);
                            break;
                        case esriGeometryPolygon:
                            node.getPolygon().toJson(w, transformation);
                            break;
                        default:
                            // Emit an empty geometry.
                            w.object();
                            w.endObject();
                            break;
                    }

                    w.key(strings[44]);
                    w.object();

                        w.key(strings[13]);
                        // A fresh id is requested for every feature written, so ids depend on
                        // write order across all three layers.
                        w.value(rootNode.generateId());

                        w.key(strings[11]);
                        w.value(node.getTitle());

                        w.key(strings[10]);
                        w.value(1L);
                        
                        w.key(strings[38]);
                        w.value("");
                        
                        String summary = node.getSummary();
                        String content = node.getContent();
                        
                        w.key(strings[37]);
                        // Content is preferred over summary for strings[37]; when content is null
                        // the summary is written, and it may be null too.
                        if (content != null)
                            w.value(content);
                        else
                            w.value(summary);

                        w.key(strings[22]);
                        w.value(node.getTitle());
                        
                        w.key(strings[40]);
                        w.value(node.getLink());
                        
                        w.key(strings[32]);
                        w.value(node.getSummary());

                        w.key(strings[29]);
                        w.value(node.getContent());

                        w.key(strings[23]);
                        w.value("");
                        
                        w.key(strings[31]);
                        w.value("");

                        // The author comes from the feed-level Atom node, so every Atom feature in
                        // the layer gets the same author string.
                        AuthorNode authorNode = a.getAuthor();
                        String author = "";
                        if (authorNode != null)
                            author = authorNode.getAuthorAndEmail();
                        
                        w.key(strings[39]);
                        w.value(author);

                        w.key(strings[27]);
                        w.value("");
                        
                        w.key(strings[41]);
                        w.value("");
                        
                    w.endObject();
                    
                w.endObject();
            }
        }
        
        // RSS items are routed through writeItems so the same per-item logic serves both loose
        // items and channel items.
        RssNode r = rootNode.getRss();
        if (r != null) {
            
            // General Items. (Items not in a Channel node.)
            writeItems(w, rootNode, r.getItems(), rfte, null, null);
            
            // Write channel items.
            List<ChannelNode> channels = r.getChannels();
            
            if (channels != null) {
                for (ChannelNode channel : channels) {
                    if (channel != null)
                        writeItems(w, rootNode, channel.getItems(), rfte, channel.getCopyright(), channel.getPublisher());
                }
            }
        }
        
        w.endArray();
    }

    private void writeItems(JSONWriter w, RootNode rootNode, List<ItemNode> items, RssFeatureTypeEnum rfte,
            String copyright, String publisher)  throws JSONException, IOException {
        
        if (items != null) {
            for (ItemNode node : items) {
            
                // Determine the feature type.
                RssFeatureTypeEnum nodeType = node.getGeometryType();

                // Only output a single feature type per layer.
                if (rfte != nodeType)
                    continue;
                
                // Start a new feature.
                w.object();
                
                    w.key(strings[45]);
                    switch (rfte) {

                        case esriGeometryPoint:
                            node.getPoint().toJson(w, transformation);
                            break;
                        case esriGeometryPolyline:
                            node.getLine().toJson(w, transformation);
                            break;
                        case esriGeometryPolygon:
                            node.getPolygon().toJson(w, transformation);
                            break;
                        default:
                            // Emit an empty geometry.
                            w.object();
                            w.endObject();
                            break;
                    }

                    w.key(strings[44]);
                    w.object();

                        w.key(strings[13]);
                        w.value(rootNode.generateId());

                        w.key(strings[11]);
                        w.value(node.getTitle());
                        
                        w.key(strings[10]);
                        w.value(1L);
                        
                        w.key(strings[38]);
                        w.value("");
                        
                        w.key(strings[37]);
                        w.value(node.getDescription());

                        w.key(strings[23]);
                        w.value(copyright != null ? copyright : "");
                        
                        w.key(strings[31]);
                        w.value(publisher != null ? publisher : "");
                        
                        w.key(strings[22]);
                        w.value(node.getTitle());
                        
                        w.key(strings[40]);
                        w.value(node.getLink());
                        
                        w.key(strings[39]);
                        // Unlike Atom features, the author here is the item's own value, not a
                        // feed-level one.
                        w.value(node.getAuthor());
                        
                        w.key(strings[34]);
                        w.value(node.getCategory());

                        w.key(strings[30]);
                        w.value(node.getComments());

                        w.key(strings[43]);
                        w.value(node.getEnclosure());

                        w.key(strings[36]);
                        w.value(node.getGuid());
                        
                        w.key(strings[26]);
                        w.value(node.getPubDate());

                        w.key(strings[35]);
                        w.value(node.getSource());

                        w.key(strings[27]);
                        w.value("");
                        
                        w.key(strings[41]);
                        w.value("");
                        
                    w.endObject();
                    
                w.endObject();
            }
        }
        
    }
    
    /**
     * Writes a fixed strings[68] object with two preset values under the strings[22] and
     * strings[37] keys.
     */
    private void writeInfoTemplate(JSONWriter w) throws JSONException, IOException {
        w.key(strings[68]);

        w.object();
        
        w.key(strings[22]); w.value(strings[66]);
        w.key(strings[37]); w.value(strings[67]);
        
        w.endObject();
    }
    
    /**
     * Writes the point marker symbol; all numbers here are fixed constants written as given.
     */
    private void writeMarkerSymbol(JSONWriter w) throws JSONException, IOException {
        
        w.object();
        
            w.key(strings[17]); w.value(strings[71]);
            // Value is the current requestUrl followed by strings[76], so it follows whatever
            // setRequestUrl set before toJson ran.
            w.key(strings[73]); w.value(requestUrl + strings[76]);
            w.key(strings[70]); w.value(defaultRssImageBASE64);
            w.key(strings[69]); w.value(strings[78]);
            w.key(strings[54]); w.value(18.75);
            w.key(strings[72]); w.value(22.5);
            w.key(strings[74]); w.value(0L);
            w.key(strings[77]); w.value(0L);
            w.key(strings[75]); w.value(11.25);
            
        w.endObject();
    }
    
    /**
     * Writes the polyline symbol with type strings[57] and style strings[56].
     */
    private void writeLineSymbol(JSONWriter w) throws JSONException, IOException {

        w.object();
        
            w.key(strings[17]);
            w.value(strings[57]);
            
            w.key(strings[55]);
            w.value(strings[56]);
            
            // RGBA colour.
            w.key(strings[58]);
            w.array();
            // Components are 243, 110, 32 with alpha 255, so the line is drawn fully opaque.
            w.value(243L);
            w.value(110L);
            w.value(32L);
            w.value(255L);
            w.endArray();
            
            w.key(strings[54]);
            w.value(1.5);
                    
        w.endObject();
    }
    
    /**
     * Writes the polygon fill symbol with style strings[84] and a nested outline under
     * strings[85].
     */
    private void writeFillSymbol(JSONWriter w) throws JSONException, IOException {
        
        w.object();
            
            w.key(strings[17]);
            w.value(strings[86]);
            
            w.key(strings[55]);
            w.value(strings[84]);
            
            // RGBA colour.
            w.key(strings[58]);
            w.array();
            w.value(243L);
            w.value(110L);
            w.value(32L);
            // Same colour as the outline but alpha 64 instead of 255, so the fill is drawn
            // translucent while its border stays opaque.
            w.value(64L);
            w.endArray();
            
            // The outline reuses the line symbol's type entry strings[57] and width 1.5 but takes
            // the fill's style entry strings[84] instead of strings[56].
            w.key(strings[85]);
            w.object();
            
                w.key(strings[17]);
                w.value(strings[57]);

                w.key(strings[55]);
                w.value(strings[84]);

                w.key(strings[58]);
                w.array();
                w.value(243L);
                w.value(110L);
                w.value(32L);
                w.value(255L);
                w.endArray();

                w.key(strings[54]);
                w.value(1.5);
                
            w.endObject();
            
        w.endObject();
    }
}
