/*
 * Turns a parsed Atom or RSS feed tree (RootNode) into one JSON document: a feed-type field, feed
 * metadata, an overall extent, then an array of three layers written in the order polygon,
 * polyline, point. Each layer carries its own extent, a symbol definition chosen by geometry type,
 * the attribute field set from FieldCollection, its features and a list of custom tag names.
 * Coordinates pass through the shared SRTransformations before being written, and its WKID is
 * written as the spatial reference. The callers must set transformation before toJson, because
 * every extent and coordinate writer dereferences it. All JSON keys and many values come from the
 * STRINGS table built when the class loads.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-feed settings set through the setters; one instance writes through a caller-supplied
 * JSONWriter and keeps no state between toJson calls apart from these fields.
 */
public class RssWriter {

    /**
     * Instance initializers run after the static block, so STRINGS is already filled here; setUrl
     * replaces this default, and writeFeedMetadata uses feedUrl as the fallback feed title.
     */
    private String feedUrl = RssWriter.STRINGS[83];
    private String requestUrl = "";
    /**
     * Written as the picture data of the point marker symbol; it stays null unless
     * setDefaultRssImageBASE64 is called, and null is then passed straight to the writer.
     */
    private String defaultRssImageBASE64 = null;

    /**
     * Package-visible and not null-checked anywhere: writeExtent, writeLayerExtent,
     * writeFeatureLayer and the three geometry writers call it directly.
     */
    SRTransformations transformation = null;

    /**
     * Indexed by fixed positions (0 to 139) throughout the class, so the decoded array length must
     * stay at 140 and each index must keep its meaning.
     */
    private static final String[] STRINGS;

    // Encoded string constants, decoded once when the class is loaded
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // Each encoded entry is decoded at the same index, so position in the encoded list fixes
        // which key or value a writer later receives.
        String[] decoded = new String[140];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    // Each char is XORed with a five-value rolling key
    private static String decode(String value) {
        // toCharArray gives a private copy, so XORing in place does not touch the source literal.
        char[] chars = value.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            // The key depends only on position modulo 5; for example position 7 gives 7 % 5 = 2
            // and key 58, while positions 3 and 4 both use 123.
            switch (position % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        // Interning makes equal decoded strings share one instance for the life of the class.
        return new String(chars).intern();
    }

    public void setUrl(String url) {
        feedUrl = url;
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
     * Writes the whole feed as one JSON object; a null root yields a single one-pair object and
     * returns early, otherwise the full structure is built.
     */
    public void toJson(final JSONWriter jsonWriter, final RootNode root) throws JSONException, IOException {
        if (root == null) {
            try {
                jsonWriter.object();
                jsonWriter.key(STRINGS[2]);
                jsonWriter.value(STRINGS[1]);
                jsonWriter.endObject();
            } catch (JSONException e) {
                throw e;
            }
            return;
        }
        try {

            // The outer object stays open across the feed-type, metadata and extent writers, which
            // each add keys to it, and is closed only after the layers object.
            jsonWriter.object();

            writeFeedType(jsonWriter, root);

            writeFeedMetadata(jsonWriter, root);

            writeExtent(jsonWriter, root);

            // Opens the nested object whose single key holds the layer array; the two endObject
            // calls below close it and then the outer object, in that order.
            jsonWriter.key(STRINGS[3]);
            jsonWriter.object();

            jsonWriter.key(STRINGS[0]);
            jsonWriter.array();

            // Layer order in the array is fixed as polygon, polyline, point; each call rebuilds
            // its own FieldCollection and extent.
            writeGeometryLayer(jsonWriter, root, RssFeatureTypeEnum.esriGeometryPolygon);
            writeGeometryLayer(jsonWriter, root, RssFeatureTypeEnum.esriGeometryPolyline);
            writeGeometryLayer(jsonWriter, root, RssFeatureTypeEnum.esriGeometryPoint);

            jsonWriter.endArray();
            jsonWriter.endObject();

            jsonWriter.endObject();

        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Atom takes precedence: when a root has both an Atom and an RSS node, only the Atom type is
     * written, and with neither the initial default stays.
     */
    private void writeFeedType(final JSONWriter jsonWriter, final RootNode root) {
        String feedType = STRINGS[45];
        if (root.getAtom() != null) {
            feedType = STRINGS[44];
        } else if (root.getRss() != null) {
            feedType = STRINGS[47];
        }

        jsonWriter.key(STRINGS[46]);
        jsonWriter.value(feedType);
    }

    /**
     * Both branches run independently, so a root holding Atom and RSS data writes both sets of
     * keys into the same outer object.
     */
    private void writeFeedMetadata(final JSONWriter jsonWriter, final RootNode root)
            throws JSONException, IOException {
        AtomNode atom = root.getAtom();
        if (atom != null) {
            jsonWriter.key(STRINGS[52]);
            jsonWriter.value((long) 0);
            String title = atom.getTitle();
            // A null or empty Atom title is replaced by feedUrl, which may itself be the
            // STRINGS[83] default if setUrl was never called.
            if (title == null || title.isEmpty()) {
                title = feedUrl;
            }
            jsonWriter.key(STRINGS[53]);
            jsonWriter.value(title);
            jsonWriter.key(STRINGS[50]);
            // String concatenation turns a null subtitle into the text "null" here, while the
            // plain subtitle value written a few lines below stays null.
            jsonWriter.value(STRINGS[57] + atom.getSubTitle());
            String authorAndEmail = "";
            AuthorNode author = atom.getAuthor();
            if (author != null) {
                authorAndEmail = author.getAuthorAndEmail();
            }
            jsonWriter.key(STRINGS[59]);
            jsonWriter.value(authorAndEmail);
            jsonWriter.key(STRINGS[61]);
            jsonWriter.value(1L);
            jsonWriter.key(STRINGS[48]);
            jsonWriter.value(atom.getSubTitle());
        }

        RssNode rss = root.getRss();
        if (rss != null) {
            jsonWriter.key(STRINGS[58]);
            jsonWriter.value((long) 0);
            String title = rss.getTitle();
            if (title == null || title.isEmpty()) {
                // Takes the first channel whose title is not null; an empty channel title still
                // counts as found and stops the loop.
                List<ChannelNode> channels = rss.getChannels();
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
            // Runs after the channel search, so this last fallback from feedUrl applies only when
            // neither the RSS node nor any channel supplied a title.
            if (title == null || title.isEmpty()) {
                if (feedUrl != null) {
                    int lastIndex = feedUrl.lastIndexOf("");
                    if (lastIndex != -1) {
                        title = feedUrl.substring(lastIndex + 1);
                    }
                }
            }

            jsonWriter.key(STRINGS[51]);
            jsonWriter.value(title);
            jsonWriter.key(STRINGS[60]);
            jsonWriter.value(STRINGS[49] + rss.getDescription());
            String authorAndEmail = "";
            AuthorNode author = rss.getAuthor();
            if (author != null) {
                authorAndEmail = author.getAuthorAndEmail();
            }
            jsonWriter.key(STRINGS[55]);
            jsonWriter.value(authorAndEmail);
            jsonWriter.key(STRINGS[54]);
            jsonWriter.value(1L);
            jsonWriter.key(STRINGS[56]);
            jsonWriter.value(rss.getDescription());
        }
    }

    /**
     * Writes the overall extent object; if the transformation reports failure the object is still
     * opened and closed but left empty, with no spatial reference.
     */
    private void writeExtent(final JSONWriter jsonWriter, final RootNode root)
            throws JSONException, IOException {
        // Passing null as the type gathers bounds across every geometry in the feed.
        BoxNode bounding = computeExtent(root, null);

        jsonWriter.key(STRINGS[62]);
        jsonWriter.object();

        // Order matters: the writes below read index 0 to 3 back as xmin, ymin, xmax, ymax after
        // project rewrites the array in place.
        double[] lineArray = new double[]{bounding.getXMin(), bounding.getYMin(), bounding.getXMax(), bounding.getYMax()};

        try {
            // Called with 2 alongside four values, whereas the point writers pass 1 with a
            // two-value array.
            boolean reprojected = transformation.project(lineArray, 2);
            if (reprojected) {
                jsonWriter.key(STRINGS[66]);
                jsonWriter.value(lineArray[0]);
                jsonWriter.key(STRINGS[65]);
                jsonWriter.value(lineArray[1]);
                jsonWriter.key(STRINGS[64]);
                jsonWriter.value(lineArray[2]);
                jsonWriter.key(STRINGS[63]);
                jsonWriter.value(lineArray[3]);

                writeSpatialReference(jsonWriter, transformation.getWKID());
            }
        } catch (JSONException ex) {
            throw ex;
        }

        jsonWriter.endObject();
    }

    /**
     * Same layout as writeExtent but under a different key set, and the key and opening brace are
     * written inside the try before projecting.
     */
    private void writeLayerExtent(final JSONWriter jsonWriter, final RootNode root, RssFeatureTypeEnum geometryType)
            throws JSONException, IOException {
        BoxNode bounding = computeExtent(root, geometryType);

        double[] lineArray = new double[]{bounding.getXMin(), bounding.getYMin(), bounding.getXMax(), bounding.getYMax()};

        try {
            jsonWriter.key(STRINGS[78]);
            jsonWriter.object();
            boolean reprojected = transformation.project(lineArray, 2);
            if (reprojected) {
                jsonWriter.key(STRINGS[79]);
                jsonWriter.value(lineArray[0]);
                jsonWriter.key(STRINGS[82]);
                jsonWriter.value(lineArray[1]);
                jsonWriter.key(STRINGS[81]);
                jsonWriter.value(lineArray[2]);
                jsonWriter.key(STRINGS[80]);
                jsonWriter.value(lineArray[3]);

                writeSpatialReference(jsonWriter, transformation.getWKID());
            }
        } catch (JSONException ex) {
            throw ex;
        }

        jsonWriter.endObject();
    }

    /**
     * Grows one BoxNode by the extent of every point, line and polygon found in Atom entries and
     * in the items of each RSS channel; null lists, entries, channels and items are skipped.
     */
    private BoxNode computeExtent(final RootNode root, RssFeatureTypeEnum geometryType) {
        BoxNode bounding = new BoxNode();

        // <------------Atom extent-------------->
        AtomNode atom = root.getAtom();
        // Only individual entries are null-checked; a null element inside a points, lines or
        // polygons list would fail on getExtent.
        if ((atom != null) && (atom.getEntries() != null)) {
            for (EntryNode entry : atom.getEntries()) {
                if (entry != null) {
                    List<PointNode> points = entry.getPoints();
                    if (points != null) {
                        for (PointNode point : points) {
                            bounding.extentTo(point.getExtent());
                        }
                    }
                    List<LineNode> lines = entry.getLines();
                    if (lines != null) {
                        for (LineNode line : lines) {
                            bounding.extentTo(line.getExtent());
                        }
                    }
                    List<PolygonNode> polygons = entry.getPolygons();
                    if (polygons != null) {
                        for (PolygonNode polygon : polygons) {
                            bounding.extentTo(polygon.getExtent());
                        }
                    }
                }
            }
        }

        // <------------RSS extent-------------->
        RssNode rss = root.getRss();
        // Only channel items are walked here, while writeFeatures also writes items taken from
        // rss.getItems().
        if (rss != null) {
            List<ChannelNode> channels = rss.getChannels();
            if (channels != null) {
                for (ChannelNode channel : channels) {
                    if (channel != null) {
                        List<ItemNode> items = channel.getItems();
                        if (items != null) {
                            for (ItemNode item : items) {
                                if (item != null) {
                                    List<PointNode> points = item.getPoints();
                                    if (points != null) {
                                        for (PointNode point : points) {
                                            bounding.extentTo(point.getExtent());
                                        }
                                    }
                                    List<LineNode> lines = item.getLines();
                                    if (lines != null) {
                                        for (LineNode line : lines) {
                                            bounding.extentTo(line.getExtent());
                                        }
                                    }
                                    List<PolygonNode> polygons = item.getPolygons();
                                    if (polygons != null) {
                                        for (PolygonNode polygon : polygons) {
                                            bounding.extentTo(polygon.getExtent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // With no geometry the box may stay invalid; forcing 0,0,0,0 keeps the extent getters
        // returning numbers for the writers, so a feed without coordinates yields a zero extent.
        if (!bounding.isValid()) {
            bounding.setExtent(0.0, 0.0, 0.0, 0.0);
        }
        return bounding;
    }

    /**
     * Writes one layer object; its inner object opened below is closed inside writeFeatureLayer,
     * not here, so the closing calls are split across methods.
     */
    private void writeGeometryLayer(final JSONWriter jsonWriter, final RootNode root,
            RssFeatureTypeEnum geometryType) throws JSONException, IOException {
        try {
            jsonWriter.object();
            try {
                jsonWriter.key(STRINGS[127]);
                switch (geometryType) {
                    case esriGeometryPolygon:
                        jsonWriter.value(STRINGS[120]);
                        break;
                    case esriGeometryPolyline:
                        jsonWriter.value(STRINGS[131]);
                        break;
                    case esriGeometryPoint:
                        jsonWriter.value(STRINGS[129]);
                }
            } catch (JSONException ex) {
                throw ex;
            }
            // This nested object is left open for the following writers; writeFeatureLayer's first
            // endObject closes it.
            jsonWriter.key(STRINGS[132]);
            jsonWriter.object();
            jsonWriter.key(STRINGS[128]);
            jsonWriter.value(STRINGS[121]);

            // The geometry-type key here sits inside the nested layer object; writeFeatureLayer
            // writes the same key again inside the feature set object.
            writeGeometryType(jsonWriter, geometryType);

            writeLayerExtent(jsonWriter, root, geometryType);

            jsonWriter.key(STRINGS[133]);
            jsonWriter.value(STRINGS[122]);
            jsonWriter.key(STRINGS[130]);
            jsonWriter.value(STRINGS[123]);
            jsonWriter.key(STRINGS[124]);
            jsonWriter.value(STRINGS[125]);

            // The key is written here and writeLayerInfo supplies its value as a whole object, so
            // the two calls must stay together.
            jsonWriter.key(STRINGS[126]);
            writeLayerInfo(jsonWriter, geometryType);

            writeEmpty(jsonWriter);

            // A new FieldCollection is read from the whole root for each of the three layers, so
            // every layer lists the same fields.
            FieldCollection fieldCollection = new FieldCollection();
            fieldCollection.readFields(root);
            fieldCollection.printFieldCollection(jsonWriter);

            // Must follow printFieldCollection: it closes the nested layer object before adding
            // the feature set, and expects fieldCollection to be already filled.
            writeFeatureLayer(jsonWriter, root, geometryType, fieldCollection);

            // Runs after the nested object is closed, so the custom-field map lands in the outer
            // layer object just before it ends.
            writeFieldList(jsonWriter, root);

            jsonWriter.endObject();
        } catch (JSONException ex) {
            throw ex;
        }
    }

    /**
     * Writes a two-level object whose symbol key and writer depend on the type: polyline and
     * polygon have their own, and every other type, point included, gets the marker symbol.
     */
    private void writeLayerInfo(final JSONWriter jsonWriter, RssFeatureTypeEnum geometryType)
            throws JSONException, IOException {
        try {
            jsonWriter.object();
            jsonWriter.key(STRINGS[28]);
            jsonWriter.object();

            jsonWriter.key(STRINGS[29]);
            jsonWriter.value(STRINGS[26]);
            jsonWriter.key(STRINGS[24]);
            jsonWriter.value("");
            jsonWriter.key(STRINGS[23]);
            jsonWriter.value("");

            // Each case writes its key immediately before the symbol writer, which supplies the
            // value as an object.
            switch (geometryType) {
                case esriGeometryPolyline:
                    jsonWriter.key(STRINGS[27]);
                    writeLineSymbol(jsonWriter);

                    break;
                case esriGeometryPolygon:
                    jsonWriter.key(STRINGS[22]);
                    writeFillSymbol(jsonWriter);

                    break;
                default:
                    jsonWriter.key(STRINGS[25]);
                    writeMarkerSymbol(jsonWriter);
                    break;
            }
            jsonWriter.endObject();
            jsonWriter.endObject();
        } catch (JSONException ex) {
            throw ex;
        }
    }

    private void writeEmpty(final JSONWriter jsonWriter) throws JSONException, IOException {
    }

    /**
     * Writes a nested object holding only the WKID number; callers pass transformation.getWKID(),
     * so the value reflects whatever transformation is current.
     */
    private void writeSpatialReference(final JSONWriter jsonWriter, int wkid)
            throws JSONException, IOException {
        jsonWriter.key(STRINGS[6]);
        jsonWriter.object();
        jsonWriter.key(STRINGS[7]);
        jsonWriter.value(wkid);
        jsonWriter.endObject();
    }

    /**
     * Closes the nested layer object left open by writeGeometryLayer, then writes the feature set
     * object holding geometry type, spatial reference and features.
     */
    private void writeFeatureLayer(final JSONWriter jsonWriter, final RootNode root, RssFeatureTypeEnum geometryType,
            FieldCollection fieldCollection) throws JSONException, IOException {
        jsonWriter.endObject();

        jsonWriter.key(STRINGS[72]);
        jsonWriter.object();
        writeGeometryType(jsonWriter, geometryType);

        // Unlike the extent writers, this spatial reference is written whether or not any later
        // projection succeeds.
        writeSpatialReference(jsonWriter, transformation.getWKID());

        writeFeatures(jsonWriter, root, geometryType, fieldCollection);

        jsonWriter.endObject();
    }

    /**
     * Writes only the key and value; a type outside the three cases leaves the key with no value.
     */
    private void writeGeometryType(final JSONWriter jsonWriter, RssFeatureTypeEnum geometryType) {
        jsonWriter.key(STRINGS[73]);

        switch (geometryType) {
            case esriGeometryPolygon:
                jsonWriter.value(STRINGS[74]);
                break;
            case esriGeometryPolyline:
                jsonWriter.value(STRINGS[75]);
                break;
            case esriGeometryPoint:
                jsonWriter.value(STRINGS[76]);
                break;
            default:
                break;
        }
    }

    /**
     * Fills one array with features of the requested type: first Atom entries, then top-level RSS
     * items, then the items of each channel, keeping document order within each group.
     */
    private void writeFeatures(final JSONWriter jsonWriter, final RootNode root, RssFeatureTypeEnum geometryType,
            FieldCollection fieldCollection) throws JSONException, IOException {
        jsonWriter.key(STRINGS[77]);
        jsonWriter.array();

        // Atom Entries
        AtomNode atom = root.getAtom();
        // Entries are not null-checked here, unlike in computeExtent, so a null entry in the list
        // would fail on hasGeometryType.
        if ((atom != null) && (atom.getEntries() != null)) {
            for (EntryNode entry : atom.getEntries()) {

                if (entry.hasGeometryType(geometryType)) {
                    switch (geometryType) {
                        case esriGeometryPoint:
                            writePoints(jsonWriter, root, fieldCollection, entry);
                            break;

                        case esriGeometryPolyline:
                            writePolylines(jsonWriter, root, fieldCollection, entry);
                            break;

                        case esriGeometryPolygon:
                            writePolygons(jsonWriter, root, fieldCollection, entry);
                    }
                }
            }
        }

        // RSS Channel Items
        RssNode rss = root.getRss();
        // Top-level items are written before channel items; writeItems tolerates a null list but
        // not a null item in it.
        if (rss != null) {
            writeItems(jsonWriter, root, rss.getItems(), geometryType, fieldCollection);
            List<ChannelNode> channels = rss.getChannels();
            if (channels != null) {
                for (ChannelNode channel : channels) {
                    if (channel != null) {
                        writeItems(jsonWriter, root, channel.getItems(), geometryType, fieldCollection);
                    }
                }
            }
        }

        jsonWriter.endArray();
    }

    /**
     * Dispatches each item carrying the requested geometry to the matching writer; a null items
     * list writes nothing.
     */
    private void writeItems(final JSONWriter jsonWriter, final RootNode root, List<ItemNode> items,
            RssFeatureTypeEnum geometryType, FieldCollection fieldCollection)
            throws JSONException, IOException {
        if (items != null) {
            for (ItemNode item : items) {

                if (item.hasGeometryType(geometryType)) {
                    switch (geometryType) {
                        case esriGeometryPoint:
                            writePoints(jsonWriter, root, fieldCollection, item);
                            break;
                        case esriGeometryPolyline:
                            writePolylines(jsonWriter, root, fieldCollection, item);
                            break;
                        case esriGeometryPolygon:
                            writePolygons(jsonWriter, root, fieldCollection, item);
                    }
                }
            }
        }
    }

    /**
     * Adds the attributes object to a feature object already opened by a geometry writer; only
     * EntryNode and ItemNode produce output, and each call draws a new id from the root.
     */
    private void writeFeature(final JSONWriter jsonWriter, final RootNode root, FieldCollection fieldCollection,
            Object entry) {
        if (entry instanceof EntryNode) {
            EntryNode e = (EntryNode) entry;
            jsonWriter.key(STRINGS[111]);
            jsonWriter.object();

            jsonWriter.key(STRINGS[108]);
            // Integer.parseInt throws NumberFormatException unless generateId returns a plain
            // decimal integer within int range.
            jsonWriter.value(Integer.parseInt(root.generateId()));

            jsonWriter.key(STRINGS[91]);
            jsonWriter.value(e.getTitle());

            jsonWriter.key(STRINGS[88]);
            jsonWriter.value(1L);

            // Content is preferred and summary used only when content is null, so an empty but
            // non-null content still wins.
            String content;
            if (e.getContent() != null) {
                content = e.getContent();
            } else {
                content = e.getSummary();
            }
            fieldCollection.printAttribute(jsonWriter, STRINGS[96], content);

            fieldCollection.printAttribute(jsonWriter, STRINGS[117], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[92], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[99],
                    e.getTitle());
            fieldCollection.printAttribute(jsonWriter, STRINGS[118],
                    e.getLink());
            fieldCollection.printAttribute(jsonWriter, STRINGS[116],
                    e.getSummary());
            fieldCollection.printAttribute(jsonWriter, STRINGS[110],
                    e.getContent());
            fieldCollection.printAttribute(jsonWriter, STRINGS[115], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[86], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[105], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[109], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[104], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[107], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[89], "");

            // The custom-node list is iterated without a null check, so getCustomNodes must return
            // a list, possibly empty.
            List<CustomNode> customNodes = e.getCustomNodes();
            for (CustomNode customNode : customNodes) {
                customNode.toJson(jsonWriter);
            }

            jsonWriter.endObject();
        } else if (entry instanceof ItemNode) {
            ItemNode i = (ItemNode) entry;
            jsonWriter.key(STRINGS[84]);
            jsonWriter.object();

            jsonWriter.key(STRINGS[100]);
            jsonWriter.value(Integer.parseInt(root.generateId()));
            jsonWriter.key(STRINGS[119]);
            jsonWriter.value(i.getTitle());
            jsonWriter.key(STRINGS[112]);
            jsonWriter.value(1L);

            fieldCollection.printAttribute(jsonWriter, STRINGS[94],
                    i.getDescription());
            fieldCollection.printAttribute(jsonWriter, STRINGS[85], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[102], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[113],
                    i.getTitle());
            fieldCollection.printAttribute(jsonWriter, STRINGS[90],
                    i.getLink());
            fieldCollection.printAttribute(jsonWriter, STRINGS[97], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[103], "");
            fieldCollection.printAttribute(jsonWriter, STRINGS[106],
                    i.getAuthor());
            fieldCollection.printAttribute(jsonWriter, STRINGS[98],
                    i.getCategory());
            fieldCollection.printAttribute(jsonWriter, STRINGS[114],
                    i.getComments());
            fieldCollection.printAttribute(jsonWriter, STRINGS[87],
                    i.getEnclosure());
            fieldCollection.printAttribute(jsonWriter, STRINGS[93], i.getGuid());
            fieldCollection.printAttribute(jsonWriter, STRINGS[101],
                    i.getPubDate());
            fieldCollection.printAttribute(jsonWriter, STRINGS[95], i.getSource());

            List<CustomNode> customNodes = i.getCustomNodes();
            for (CustomNode customNode : customNodes) {
                customNode.toJson(jsonWriter);
            }

            jsonWriter.endObject();
        }
    }

    /**
     * Writes one feature object per point; the single-point and multi-point branches differ only
     * in the geometry key used. Anything that is not an EntryNode is cast to ItemNode.
     */
    private void writePoints(final JSONWriter jsonWriter, final RootNode root, FieldCollection fieldCollection,
            Object entry) {

        List<PointNode> points;
        if (entry instanceof EntryNode) {
            points = ((EntryNode) entry).getPoints();
        } else {
            points = ((ItemNode) entry).getPoints();
        }
        // A list of exactly one point uses the STRINGS[9] key; an empty list falls into the loop
        // below and writes nothing, and three points write three features sharing the same
        // attributes but three fresh ids.
        if (points.size() == 1) {
            jsonWriter.object();

            jsonWriter.key(STRINGS[9]);

            PointNode point = points.get(0);
            double[] lineArray = new double[]{point.getX(), point.getY()};
            try {
                jsonWriter.object();
                // When projection fails the geometry object is still written, but empty, and the
                // feature is still emitted.
                boolean reprojected = transformation.project(lineArray, 1);
                if (reprojected) {
                    jsonWriter.key("");
                    jsonWriter.value(lineArray[0]);
                    jsonWriter.key("");
                    jsonWriter.value(lineArray[1]);
                }
            } catch (JSONException ex) {
                throw ex;
            }

            jsonWriter.endObject();

            writeFeature(jsonWriter, root, fieldCollection, entry);

            jsonWriter.endObject();
        } else {
            for (PointNode point : points) {
                jsonWriter.object();

                jsonWriter.key(STRINGS[8]);
                jsonWriter.object();

                double[] lineArray = new double[]{point.getX(), point.getY()};
                try {

                    boolean reprojected = transformation.project(lineArray, 1);
                    if (reprojected) {
                        jsonWriter.key("");
                        jsonWriter.value(lineArray[0]);
                        jsonWriter.key("");
                        jsonWriter.value(lineArray[1]);
                    }
                } catch (JSONException ex) {
                    throw ex;
                }

                jsonWriter.endObject();

                writeFeature(jsonWriter, root, fieldCollection, entry);

                jsonWriter.endObject();
            }
        }
    }

    /**
     * Writes one polyline feature per LineNode; each line becomes a single path, and several lines
     * on one entry become separate features with repeated attributes.
     */
    private void writePolylines(final JSONWriter jsonWriter, final RootNode root, FieldCollection fieldCollection,
            Object entry) {
        List<LineNode> lines;
        if (entry instanceof EntryNode) {
            lines = ((EntryNode) entry).getLines();
        } else {
            lines = ((ItemNode) entry).getLines();
        }
        for (LineNode line : lines) {
            jsonWriter.object();

            jsonWriter.key(STRINGS[42]);
            jsonWriter.object();

            // The outer array holds the paths and the inner array the single path built from this
            // line's points.
            jsonWriter.key(STRINGS[43]);
            jsonWriter.array();

            jsonWriter.array();
            List<PointNode> points = line.getPoints();
            if (points != null) {
                for (PointNode point : points) {
                    double[] lineArray = new double[]{point.getX(), point.getY()};
                    try {
                        // Points whose projection fails are dropped from the path, so a path can
                        // end up shorter than the line or even empty.
                        boolean reprojected = transformation.project(lineArray, 1);
                        if (reprojected) {
                            jsonWriter.array();
                            jsonWriter.value(lineArray[0]);
                            jsonWriter.value(lineArray[1]);
                            jsonWriter.endArray();
                        }
                    } catch (JSONException ex) {
                        throw ex;
                    }
                }
            }
            jsonWriter.endArray();

            jsonWriter.endArray();

            jsonWriter.endObject();

            writeFeature(jsonWriter, root, fieldCollection, entry);

            jsonWriter.endObject();
        }
    }

    /**
     * Mirrors writePolylines with polygon keys: each PolygonNode becomes a feature with one ring
     * made from its projected points.
     */
    private void writePolygons(final JSONWriter jsonWriter, final RootNode root, FieldCollection fieldCollection,
            Object entry) {
        List<PolygonNode> polygons;
        if (entry instanceof EntryNode) {
            polygons = ((EntryNode) entry).getPolygons();
        } else {
            polygons = ((ItemNode) entry).getPolygons();
        }
        for (PolygonNode polygon : polygons) {
            jsonWriter.object();

            jsonWriter.key(STRINGS[4]);
            jsonWriter.object();

            jsonWriter.key(STRINGS[5]);
            jsonWriter.array();

            // The ring is written from the stored points as they stand; no closing point is added
            // here.
            jsonWriter.array();
            List<PointNode> points = polygon.getPoints();
            if (points != null) {
                for (PointNode point : points) {
                    double[] lineArray = new double[]{point.getX(), point.getY()};
                    try {
                        boolean reprojected = transformation.project(lineArray, 1);
                        if (reprojected) {
                            jsonWriter.array();
                            jsonWriter.value(lineArray[0]);
                            jsonWriter.value(lineArray[1]);
                            jsonWriter.endArray();
                        }
                    } catch (JSONException ex) {
                        throw ex;
                    }
                }
            }
            jsonWriter.endArray();

            jsonWriter.endArray();

            jsonWriter.endObject();

            writeFeature(jsonWriter, root, fieldCollection, entry);

            jsonWriter.endObject();
        }
    }

    /**
     * Collects distinct custom tag names in first-seen order from Atom entries and from items in
     * RSS channels, then writes them under the STRINGS[71] key after two fixed pairs.
     */
    private void writeFieldList(final JSONWriter jsonWriter, final RootNode root)
            throws JSONException, IOException {
        List<String> customNodeList = new ArrayList<>();

        AtomNode atom = root.getAtom();
        if ((atom != null) && (atom.getEntries() != null)) {
            // Elements are typed as Object and filtered with instanceof, so null or foreign
            // elements are skipped rather than failing.
            for (Object entry : atom.getEntries()) {
                if (entry instanceof EntryNode) {
                    EntryNode e = (EntryNode) entry;

                    List<CustomNode> customNodes = e.getCustomNodes();
                    for (CustomNode customNode : customNodes) {
                        String tagName = customNode.getTagName();
                        try {
                            // List.contains keeps each tag name once, even when many entries share
                            // it; the check is a linear scan per tag.
                            if (!customNodeList.contains(tagName)) {
                                customNodeList.add(tagName);
                            }
                        } catch (JSONException ex) {
                            throw ex;
                        }
                    }
                }
            }
        }

        RssNode rss = root.getRss();
        if (rss != null) {
            List<ChannelNode> channels = rss.getChannels();
            if (channels != null) {
                for (ChannelNode channel : channels) {
                    if (channel != null) {
                        List<ItemNode> items = channel.getItems();
                        if (items != null) {
                            for (Object item : items) {
                                if (item instanceof ItemNode) {
                                    ItemNode i = (ItemNode) item;

                                    List<CustomNode> customNodes = i.getCustomNodes();
                                    for (CustomNode customNode : customNodes) {
                                        String tagName = customNode.getTagName();
                                        try {
                                            if (!customNodeList.contains(tagName)) {
                                                customNodeList.add(tagName);
                                            }
                                        } catch (JSONException ex) {
                                            throw ex;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        jsonWriter.key(STRINGS[71]);
        jsonWriter.object();
        jsonWriter.key(STRINGS[68]);
        jsonWriter.value(STRINGS[67]);
        jsonWriter.key(STRINGS[70]);
        jsonWriter.value(STRINGS[69]);

        // Each collected tag is written as a key whose value is built from the same tag name.
        for (String string : customNodeList) {
            jsonWriter.key(string);
            jsonWriter.value("" + string + "");
        }
        jsonWriter.endObject();
    }

    /**
     * Writes the fixed point marker: its URL is requestUrl prefixed to a constant suffix and its
     * picture data is defaultRssImageBASE64, so both should be set before toJson.
     */
    private void writeMarkerSymbol(JSONWriter jsonWriter) throws JSONException, IOException {
        jsonWriter.object();
        jsonWriter.key(STRINGS[10]);
        jsonWriter.value(STRINGS[20]);
        jsonWriter.key(STRINGS[17]);
        jsonWriter.value(this.requestUrl + STRINGS[11]);
        jsonWriter.key(STRINGS[16]);
        jsonWriter.value(this.defaultRssImageBASE64);
        jsonWriter.key(STRINGS[13]);
        jsonWriter.value(STRINGS[21]);
        jsonWriter.key(STRINGS[12]);
        jsonWriter.value(18.75D);
        jsonWriter.key(STRINGS[14]);
        jsonWriter.value(22.5D);
        jsonWriter.key(STRINGS[15]);
        jsonWriter.value(0L);
        jsonWriter.key(STRINGS[18]);
        jsonWriter.value(0L);
        jsonWriter.key(STRINGS[19]);
        jsonWriter.value(11.25D);
        jsonWriter.endObject();
    }

    /**
     * Writes the fixed line symbol: a four-value array followed by the width 1.5.
     */
    private void writeLineSymbol(JSONWriter jsonWriter) throws JSONException, IOException {
        jsonWriter.object();
        jsonWriter.key(STRINGS[135]);
        jsonWriter.value(STRINGS[136]);
        jsonWriter.key(STRINGS[138]);
        jsonWriter.value(STRINGS[139]);
        jsonWriter.key(STRINGS[134]);
        jsonWriter.array();
        jsonWriter.value(243L);
        jsonWriter.value(110L);
        jsonWriter.value(32L);
        jsonWriter.value(255L);
        jsonWriter.endArray();
        jsonWriter.key(STRINGS[137]);
        jsonWriter.value(1.5D);
        jsonWriter.endObject();
    }

    /**
     * Writes the fill symbol with a nested outline object; the fill array equals the outline array
     * except for its last value, 64 instead of 255, and the outline width matches the line
     * symbol's 1.5.
     */
    private void writeFillSymbol(JSONWriter jsonWriter) throws JSONException, IOException {
        jsonWriter.object();
        jsonWriter.key(STRINGS[37]);
        jsonWriter.value(STRINGS[33]);
        jsonWriter.key(STRINGS[36]);
        jsonWriter.value(STRINGS[35]);
        jsonWriter.key(STRINGS[40]);
        jsonWriter.array();
        jsonWriter.value(243L);
        jsonWriter.value(110L);
        jsonWriter.value(32L);
        jsonWriter.value(64L);
        jsonWriter.endArray();
        jsonWriter.key(STRINGS[30]);
        jsonWriter.object();
        jsonWriter.key(STRINGS[39]);
        jsonWriter.value(STRINGS[38]);
        jsonWriter.key(STRINGS[31]);
        jsonWriter.value(STRINGS[32]);
        jsonWriter.key(STRINGS[41]);
        jsonWriter.array();
        jsonWriter.value(243L);
        jsonWriter.value(110L);
        jsonWriter.value(32L);
        jsonWriter.value(255L);
        jsonWriter.endArray();
        jsonWriter.key(STRINGS[34]);
        jsonWriter.value(1.5D);
        jsonWriter.endObject();
        jsonWriter.endObject();
    }
}
