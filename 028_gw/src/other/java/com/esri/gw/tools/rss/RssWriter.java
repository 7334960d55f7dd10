package com.esri.gw.tools.rss;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RssWriter {
    private String url = decodeString(-30295, -29723);
    private String requestUrl = "";
    private String defaultRssImageBASE64 = null;
    SRTransformations transformation = null;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getDefaultRssImageBASE64() {
        return this.defaultRssImageBASE64;
    }

    public void setDefaultRssImageBASE64(String defaultRssImageBASE64) {
        this.defaultRssImageBASE64 = defaultRssImageBASE64;
    }

    public void setTransformation(SRTransformations transformation) {
        this.transformation = transformation;
    }

    public void toJson(JSONWriter generator, RootNode root)
            throws JSONException, IOException {
        if (root == null) {
            try {
                generator.object();
                generator.key(decodeString(-30314, 32509));
                generator.value(decodeString(-30298, -4625));
                generator.endObject();
            } catch (JSONException ex) {
                throw unwrap(ex);
            }
            return;
        }
        generator.object();
        writeFeedType(generator, root);
        writeFeedInfo(generator, root);
        writeExtent(generator, root);
        generator.key(decodeString(-30249, 30144));
        generator.object();
        generator.key(decodeString(-30333, 22066));
        generator.array();
        writeGeometryLayer(generator, root, RssFeatureTypeEnum.esriGeometryPolygon);
        writeGeometryLayer(generator, root, RssFeatureTypeEnum.esriGeometryPolyline);
        writeGeometryLayer(generator, root, RssFeatureTypeEnum.esriGeometryPoint);
        generator.endArray();
        generator.endObject();
        generator.endObject();
    }

    private void writeFeedType(JSONWriter json, RootNode node) {
        String type;
        if (node.getAtom() != null) {
            type = decodeString(-30255, -10922);
        } else if (node.getRss() != null) {
            type = decodeString(-30221, 4457);
        } else {
            type = decodeString(-30329, -21155);
        }
        json.key(decodeString(-30330, 11957));
        json.value(type);
    }

    private void writeFeedInfo(JSONWriter json, RootNode node)
            throws JSONException, IOException {
        AtomNode atom = node.getAtom();
        if (atom != null) {
            json.key(decodeString(-30277, 23276));
            json.value(0L);
            String title = atom.getTitle();
            if ((title == null) || (title.isEmpty())) {
                title = this.url;
            }
            json.key(decodeString(-30270, -18333));
            json.value(title);
            json.key(decodeString(-30327, 28412));
            String description = atom.getSubTitle();
            json.value(decodeString(-30279, 3962) + description);
            String authorAndEmail = "";
            AuthorNode authorNode = atom.getAuthor();
            if (authorNode != null) {
                authorAndEmail = authorNode.getAuthorAndEmail();
            }
            json.key(decodeString(-30209, 6986));
            json.value(authorAndEmail);
            json.key(decodeString(-30259, -18113));
            json.value(1L);
            json.key(decodeString(-30220, -6836));
            json.value(atom.getSubTitle());
        }
        RssNode rss = node.getRss();
        if (rss != null) {
            json.key(decodeString(-30277, 23276));
            json.value(0L);
            String title = rss.getTitle();
            if ((title == null) || (title.isEmpty())) {
                List channels = rss.getChannels();
                if (channels != null) {
                    Iterator ichannels = channels.iterator();
                    while (ichannels.hasNext()) {
                        ChannelNode channel = (ChannelNode) ichannels.next();
                        if (channel == null) {
                            continue;
                        }
                        String tmp = channel.getTitle();
                        if (tmp == null) {
                            continue;
                        }
                        title = tmp;
                        break;
                    }
                }
            }
            if ((title == null) || (title.isEmpty())) {
                if (this.url != null) {
                    int pos = this.url.lastIndexOf("");
                    if (pos != -1) {
                        title = this.url.substring(pos + 1);
                    }
                }
            }
            json.key(decodeString(-30270, -18333));
            json.value(title);
            json.key(decodeString(-30327, 28412));
            String description = rss.getDescription();
            json.value(decodeString(-30283, -20889) + description);
            String authorAndEmail = "";
            AuthorNode authorNode = rss.getAuthor();
            if (authorNode != null) {
                authorAndEmail = authorNode.getAuthorAndEmail();
            }
            json.key(decodeString(-30209, 6986));
            json.value(authorAndEmail);
            json.key(decodeString(-30259, -18113));
            json.value(1L);
            json.key(decodeString(-30323, 8460));
            json.value(rss.getDescription());
        }
    }

    private void writeExtent(JSONWriter json, RootNode node)
            throws JSONException, IOException {
        BoxNode extent = computeExtent(node, null);
        json.key(decodeString(-30322, 22790));
        json.object();
        double[] coords = {extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()};
        try {
            if (this.transformation.project(coords, 2)) {
                json.key(decodeString(-30278, 27438));
                json.value(coords[0]);
                json.key(decodeString(-30300, -23963));
                json.value(coords[1]);
                json.key(decodeString(-30317, -21355));
                json.value(coords[2]);
                json.key(decodeString(-30214, -20974));
                json.value(coords[3]);
                writeSpatialReference(json, this.transformation);
            }
        } catch (JSONException ex) {
            throw unwrap(ex);
        }
        json.endObject();
    }

    private void writeLayerExtent(JSONWriter json, RootNode node, RssFeatureTypeEnum rssFeatureType)
            throws JSONException, IOException {
        BoxNode extent = computeExtent(node, rssFeatureType);
        double[] coords = {extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()};
        try {
            json.key(decodeString(-30218, 20256));
            json.object();
            if (this.transformation.project(coords, 2)) {
                json.key(decodeString(-30315, -5055));
                json.value(coords[0]);
                json.key(decodeString(-30307, -22500));
                json.value(coords[1]);
                json.key(decodeString(-30281, -18669));
                json.value(coords[2]);
                json.key(decodeString(-30303, -24560));
                json.value(coords[3]);
                writeSpatialReference(json, this.transformation);
            }
        } catch (JSONException ex) {
            throw unwrap(ex);
        }
        json.endObject();
    }

    private BoxNode computeExtent(RootNode node, RssFeatureTypeEnum rssFeatureType) {
        BoxNode extent = new BoxNode();
        AtomNode atom = node.getAtom();
        if ((atom != null) && (atom.getEntries() != null)) {
            for (EntryNode entry : (List<EntryNode>) atom.getEntries()) {
                if (entry == null) {
                    continue;
                }
                List points = entry.getPoints();
                if (points != null) {
                    for (PointNode point : (List<PointNode>) points) {
                        BoxNode box2 = point.getExtent();

                        extent.extentTo(box2);
                    }
                }
                List lines = entry.getLines();
                if (lines != null) {
                    for (LineNode line : (List<LineNode>) lines) {
                        BoxNode box2 = line.getExtent();

                        extent.extentTo(box2);
                    }
                }
                List polygons = entry.getPolygons();
                if (polygons != null) {
                    for (PolygonNode polygon : (List<PolygonNode>) polygons) {
                        BoxNode box2 = polygon.getExtent();

                        extent.extentTo(box2);
                    }
                }
            }
        }
        RssNode rss = node.getRss();
        if (rss != null) {
            List channels = rss.getChannels();
            if (channels != null) {
                for (ChannelNode channel : (List<ChannelNode>) channels) {
                    if (channel == null) {
                        continue;
                    }
                    List items = channel.getItems();
                    if (items != null) {
                        for (ItemNode item : (List<ItemNode>) items) {
                            if (item == null) {
                                continue;
                            }
                            List points = item.getPoints();
                            if (points != null) {
                                for (PointNode point : (List<PointNode>) points) {
                                    BoxNode box2 = point.getExtent();

                                    extent.extentTo(box2);
                                }
                            }
                            List lines = item.getLines();
                            if (lines != null) {
                                for (LineNode line : (List<LineNode>) lines) {
                                    BoxNode box2 = line.getExtent();

                                    extent.extentTo(box2);
                                }
                            }
                            List polygons = item.getPolygons();
                            if (polygons != null) {
                                for (PolygonNode polygon : (List<PolygonNode>) polygons) {
                                    BoxNode box2 = polygon.getExtent();

                                    extent.extentTo(box2);
                                }
                            }
                        }
                    }
                }
            }
        }
        try {
            if (!extent.isValid()) {
                extent.setExtent(0.0D, 0.0D, 0.0D, 0.0D);
            }
        } catch (JSONException ex) {
            throw unwrap(ex);
        }
        return extent;
    }

    private void writeGeometryLayer(JSONWriter json, RootNode node, RssFeatureTypeEnum rssFeatureType)
            throws JSONException, IOException {
        json.object();
        try {
            json.key(decodeString(-30270, -18333));
            switch (rssFeatureType) {
                case esriGeometryPoint:
                    json.value(decodeString(-30247, -29838));
                    break;
                case esriGeometryPolyline:
                    json.value(decodeString(-30309, -25032));
                    break;
                case esriGeometryPolygon:
                    json.value(decodeString(-30313, 14185));
            }
        } catch (JSONException ex) {
            throw unwrap(ex);
        }
        json.key(decodeString(-30292, -11107));
        json.object();
        json.key(decodeString(-30246, -16815));
        json.value(decodeString(-30254, 2981));
        writeGeometryType(json, rssFeatureType);
        writeLayerExtent(json, node, rssFeatureType);
        json.key(decodeString(-30271, -28508));
        json.value(decodeString(-30277, 23276));
        json.key(decodeString(-30287, 7695));
        json.value(decodeString(-30259, -18113));
        json.key(decodeString(-30290, -12913));
        json.value(decodeString(-30270, -18333));
        json.key(decodeString(-30216, -20537));
        writeLayerDefinition(json, rssFeatureType);
        writeNothing(json);
        FieldCollection fieldCollection = new FieldCollection();
        fieldCollection.readFields(node);
        fieldCollection.printFieldCollection(json);
        writeLayerContent(json, node, rssFeatureType, fieldCollection);
        writeFields(json, node);
        json.endObject();
    }

    private void writeNothing(JSONWriter json) throws JSONException, IOException {
    }

    private void writeMarkerSymbol(JSONWriter json) throws JSONException, IOException {
        json.object();
        json.key(decodeString(-30291, -26755));
        json.value(decodeString(-30257, -12166));
        json.key(decodeString(-30336, -2163));
        json.value(this.requestUrl + decodeString(-30243, 17580));
        json.key(decodeString(-30284, 21754));
        json.value(this.defaultRssImageBASE64);
        json.key(decodeString(-30289, -25424));
        json.value(decodeString(-30268, 20376));
        json.key(decodeString(-30319, 4343));
        json.value(18.75D);
        json.key(decodeString(-30282, -30849));
        json.value(22.5D);
        json.key(decodeString(-30267, 14104));
        json.value(0L);
        json.key(decodeString(-30321, -2891));
        json.value(0L);
        json.key(decodeString(-30302, 32354));
        json.value(11.25D);
        json.endObject();
    }

    private void writeLineSymbol(JSONWriter json) throws JSONException, IOException {
        json.object();
        json.key(decodeString(-30246, -16815));
        json.value(decodeString(-30296, 18026));
        json.key(decodeString(-30316, -1714));
        json.value(decodeString(-30223, 19477));
        json.key(decodeString(-30308, 24808));
        json.array();
        json.value(243L);
        json.value(110L);
        json.value(32L);
        json.value(255L);
        json.endArray();
        json.key(decodeString(-30320, -4283));
        json.value(1.5D);
        json.endObject();
    }

    private void writeFillSymbol(JSONWriter json) throws JSONException, IOException {
        json.object();
        json.key(decodeString(-30246, -16815));
        json.value(decodeString(-30272, 11172));
        json.key(decodeString(-30264, 28765));
        json.value(decodeString(-30312, 8220));
        json.key(decodeString(-30262, 6720));
        json.array();
        json.value(243L);
        json.value(110L);
        json.value(32L);
        json.value(64L);
        json.endArray();
        json.key(decodeString(-30210, 10616));
        json.object();
        json.key(decodeString(-30246, -16815));
        json.value(decodeString(-30263, 27387));
        json.key(decodeString(-30316, -1714));
        json.value(decodeString(-30211, -23070));
        json.key(decodeString(-30308, 24808));
        json.array();
        json.value(243L);
        json.value(110L);
        json.value(32L);
        json.value(255L);
        json.endArray();
        json.key(decodeString(-30320, -4283));
        json.value(1.5D);
        json.endObject();
        json.endObject();
    }

    private void writeSpatialReference(JSONWriter json, SRTransformations transformations) throws JSONException, IOException {
        json.key(decodeString(-30306, 1419));
        try {
            json.object();
            if (transformations.getWkt() != null) {
                json.key(decodeString(-30286, 31296));
                json.value(transformations.getWkt());
            } else {
                json.key(decodeString(-30269, -3646));
                json.value(transformations.getWKID());
            }
        } catch (JSONException ex) {
            throw unwrap(ex);
        }
        json.endObject();
    }

    private void writeLayerContent(JSONWriter json, RootNode node, RssFeatureTypeEnum rssFeatureType, FieldCollection fieldCollection)
            throws JSONException, IOException {
        // Closes the object opened by the caller before the field collection was printed.
        json.endObject();

        json.key(decodeString(-30258, -8067));
        json.object();

        writeGeometryType(json, rssFeatureType);

        writeSpatialReference(json, this.transformation);

        writeFeatures(json, node, rssFeatureType, fieldCollection);

        json.endObject();
    }

    private void writeLayerDefinition(JSONWriter json, RssFeatureTypeEnum rssFeatureType)
            throws JSONException, IOException {
        json.object();
        json.key(decodeString(-30213, -11780));
        json.object();
        json.key(decodeString(-30246, -16815));
        json.value(decodeString(-30217, -9244));

        json.key(decodeString(-30253, -22229));
        json.value("");
        json.key(decodeString(-30327, 28412));
        json.value("");
        switch (rssFeatureType) {
            case esriGeometryPolygon:
                json.key(decodeString(-30242, 31013));
                writeFillSymbol(json);
                break;
            case esriGeometryPolyline:
                json.key(decodeString(-30242, 31013));
                writeLineSymbol(json);
                break;
            default:
                json.key(decodeString(-30318, 1001));
                writeMarkerSymbol(json);
        }

        json.endObject();
        json.endObject();
    }

    private void writeGeometryType(JSONWriter json, RssFeatureTypeEnum rssFeatureType) {
        json.key(decodeString(-30334, -7563));
        try {
            switch (rssFeatureType) {
                case esriGeometryPoint:
                    json.value(decodeString(-30244, -8649));
                    break;
                case esriGeometryPolyline:
                    json.value(decodeString(-30288, -30602));
                    break;
                case esriGeometryPolygon:
                    json.value(decodeString(-30241, -22763));
            }
        } catch (JSONException ex) {
            throw unwrap(ex);
        }
    }

    private void writeFeatures(JSONWriter json, RootNode node, RssFeatureTypeEnum rssFeatureType, FieldCollection fieldCollection)
            throws JSONException, IOException {
        json.key(decodeString(-30222, 12757));
        json.array();
        AtomNode atom = node.getAtom();
        if ((atom != null) && (atom.getEntries() != null)) {
            for (EntryNode entry : (List<EntryNode>) atom.getEntries()) {
                if (entry.hasGeometryType(rssFeatureType)) {
                    switch (rssFeatureType) {
                        case esriGeometryPoint:
                            writePointFeature(json, node, fieldCollection, entry);
                            break;
                        case esriGeometryPolyline:
                            writePolylineFeature(json, node, fieldCollection, entry);
                            break;
                        case esriGeometryPolygon:
                            writePolygonFeature(json, node, fieldCollection, entry);
                    }
                }
            }
        }
        RssNode rss = node.getRss();
        if (rss != null) {
            writeItems(json, node, rss.getItems(), rssFeatureType, fieldCollection);
            List channels = rss.getChannels();
            if (channels != null) {
                for (ChannelNode channel : (List<ChannelNode>) channels) {
                    if (channel == null) {
                        continue;
                    }
                    writeItems(json, node, channel.getItems(), rssFeatureType, fieldCollection);
                }
            }
        }
        json.endArray();
    }

    private void writeItems(JSONWriter json, RootNode node, List<ItemNode> items, RssFeatureTypeEnum rssFeatureType, FieldCollection fieldCollection)
            throws JSONException, IOException {
        if (items != null) {
            for (ItemNode item : items) {
                if (item.hasGeometryType(rssFeatureType)) {
                    switch (rssFeatureType) {
                        case esriGeometryPoint:
                            writePointFeature(json, node, fieldCollection, item);
                            break;
                        case esriGeometryPolyline:
                            writePolylineFeature(json, node, fieldCollection, item);
                            break;
                        case esriGeometryPolygon:
                            writePolygonFeature(json, node, fieldCollection, item);
                    }
                }
            }
        }
    }

    private void writeFeature(JSONWriter json, RootNode node, FieldCollection fieldCollection, Object o) {
        if ((o instanceof EntryNode)) {
            EntryNode entry = (EntryNode) o;
            try {
                json.key(decodeString(-30299, -6773));
                json.object();
                json.key(decodeString(-30231, -18861));
                json.value(Integer.parseInt(node.generateId()));
                json.key(decodeString(-30265, -8114));
                json.value(entry.getTitle());

                json.key(decodeString(-30250, 8720));
                json.value(1L);
            } catch (JSONException ex) {
                throw unwrap(ex);
            }
            fieldCollection.printAttribute(json, decodeString(-30297, 22420), entry.getContent() != null ? entry.getContent() : entry.getSummary());

            fieldCollection.printAttribute(json, decodeString(-30276, -19264), "");
            fieldCollection.printAttribute(json, decodeString(-30215, -20296), "");
            fieldCollection.printAttribute(json, decodeString(-30260, -13900), entry.getTitle());

            fieldCollection.printAttribute(json, decodeString(-30325, -12955), entry.getLink());

            fieldCollection.printAttribute(json, decodeString(-30266, -28378), entry.getSummary());

            fieldCollection.printAttribute(json, decodeString(-30280, 31529), entry.getContent());

            fieldCollection.printAttribute(json, decodeString(-30261, 29740), "");
            fieldCollection.printAttribute(json, decodeString(-30232, -11846), "");
            fieldCollection.printAttribute(json, decodeString(-30305, 13131), "");
            fieldCollection.printAttribute(json, decodeString(-30224, -6728), "");
            fieldCollection.printAttribute(json, decodeString(-30219, -7380), "");
            fieldCollection.printAttribute(json, decodeString(-30212, 1981), "");
            fieldCollection.printAttribute(json, decodeString(-30252, 10569), "");
            for (CustomNode customNode : entry.getCustomNodes()) {
                customNode.toJson(json);
            }
            try {
                json.endObject();
            } catch (JSONException ex) {
                throw unwrap(ex);
            }
        } else if ((o instanceof ItemNode)) {
            ItemNode item = (ItemNode) o;
            try {
                json.key(decodeString(-30294, 22852));
                json.object();
                json.key(decodeString(-30277, 23276));
                json.value(Integer.parseInt(node.generateId()));
                json.key(decodeString(-30270, -18333));
                json.value(item.getTitle());
                json.key(decodeString(-30259, -18113));
                json.value(1L);
            } catch (JSONException ex) {
                throw unwrap(ex);
            }
            fieldCollection.printAttribute(json, decodeString(-30327, 28412), item.getDescription());

            fieldCollection.printAttribute(json, decodeString(-30304, 27059), "");
            fieldCollection.printAttribute(json, decodeString(-30324, 17332), "");
            fieldCollection.printAttribute(json, decodeString(-30293, 32224), item.getTitle());

            fieldCollection.printAttribute(json, decodeString(-30251, 21859), item.getLink());

            fieldCollection.printAttribute(json, decodeString(-30274, 5252), "");
            fieldCollection.printAttribute(json, decodeString(-30273, -17098), "");

            fieldCollection.printAttribute(json, decodeString(-30209, 6986), item.getAuthor());

            fieldCollection.printAttribute(json, decodeString(-30332, 14769), item.getCategory());

            fieldCollection.printAttribute(json, decodeString(-30285, -20766), item.getComments());

            fieldCollection.printAttribute(json, decodeString(-30275, 21364), item.getEnclosure());

            fieldCollection.printAttribute(json, decodeString(-30301, 22311), item.getGuid());

            fieldCollection.printAttribute(json, decodeString(-30310, -12093), item.getPubDate());

            fieldCollection.printAttribute(json, decodeString(-30326, 21409), item.getSource());

            for (CustomNode customNode : item.getCustomNodes()) {
                customNode.toJson(json);
            }
            json.endObject();
        }
    }

    private void writePointFeature(JSONWriter json, RootNode node, FieldCollection fieldCollection, Object o) {
        List points = null;
        if ((o instanceof EntryNode)) {
            EntryNode entry = (EntryNode) o;
            points = entry.getPoints();
        } else {
            ItemNode item = (ItemNode) o;
            points = item.getPoints();
        }
        if (points.size() == 1) {
            json.object();
            json.key(decodeString(-30311, -13208));
            PointNode p = (PointNode) points.get(0);
            double[] coords = {p.getX(), p.getY()};
            try {
                json.object();
                if (this.transformation.project(coords, 1)) {
                    json.key("");
                    json.value(coords[0]);
                    json.key("");
                    json.value(coords[1]);
                }
            } catch (JSONException ex) {
                throw unwrap(ex);
            }
            json.endObject();
            writeFeature(json, node, fieldCollection, o);

            json.endObject();
        } else {
            for (Iterator i = points.iterator(); i.hasNext(); ) {
                PointNode p = (PointNode) i.next();
                json.object();
                json.key(decodeString(-30311, -13208));
                json.object();
                double[] coords = {p.getX(), p.getY()};
                try {
                    if (this.transformation.project(coords, 1)) {
                        json.key("");
                        json.value(coords[0]);
                        json.key("");
                        json.value(coords[1]);
                    }
                } catch (JSONException ex) {
                    throw unwrap(ex);
                }
                json.endObject();

                writeFeature(json, node, fieldCollection, o);
                json.endObject();
            }
        }
    }

    private void writePolylineFeature(JSONWriter json, RootNode node, FieldCollection fieldCollection, Object o) {
        List lines = null;
        if ((o instanceof EntryNode)) {
            EntryNode entry = (EntryNode) o;
            lines = entry.getLines();
        } else {
            ItemNode item = (ItemNode) o;
            lines = item.getLines();
        }
        for (Iterator i = lines.iterator(); i.hasNext(); ) {
            LineNode l = (LineNode) i.next();

            json.object();
            json.key(decodeString(-30311, -13208));
            json.object();
            json.key(decodeString(-30248, 17126));
            json.array();
            json.array();
            List listPoints = l.getPoints();
            if (listPoints != null) {
                for (Iterator ii = listPoints.iterator(); ii.hasNext(); ) {
                    PointNode point = (PointNode) ii.next();
                    double[] coords = {point.getX(), point.getY()};
                    try {
                        if (this.transformation.project(coords, 1)) {
                            json.array();
                            json.value(coords[0]);
                            json.value(coords[1]);
                            json.endArray();
                        }
                    } catch (JSONException ex) {
                        throw unwrap(ex);
                    }
                }
            }
            json.endArray();
            json.endArray();
            json.endObject();

            writeFeature(json, node, fieldCollection, o);

            json.endObject();
        }
    }

    private void writePolygonFeature(JSONWriter json, RootNode node, FieldCollection fieldCollection, Object o) {
        List polygons = null;
        if ((o instanceof EntryNode)) {
            EntryNode entry = (EntryNode) o;
            polygons = entry.getPolygons();
        } else {
            ItemNode item = (ItemNode) o;
            polygons = item.getPolygons();
        }
        for (Iterator i = polygons.iterator(); i.hasNext(); ) {
            PolygonNode p = (PolygonNode) i.next();

            json.object();
            json.key(decodeString(-30256, 31195));
            json.object();
            json.key(decodeString(-30335, -27396));
            json.array();
            json.array();
            List listPoints = p.getPoints();
            if (listPoints != null) {
                for (Iterator ii = listPoints.iterator(); ii.hasNext(); ) {
                    PointNode point = (PointNode) ii.next();

                    double[] coords = {point.getX(), point.getY()};
                    try {
                        if (this.transformation.project(coords, 1)) {
                            json.array();
                            json.value(coords[0]);
                            json.value(coords[1]);
                            json.endArray();
                        }
                    } catch (JSONException ex) {
                        throw unwrap(ex);
                    }
                }
            }
            json.endArray();
            json.endArray();
            json.endObject();
            writeFeature(json, node, fieldCollection, o);

            json.endObject();
        }
    }

    private void writeFields(JSONWriter json, RootNode node) throws JSONException, IOException {
        ArrayList<String> fields = new ArrayList<String>();

        AtomNode atom = node.getAtom();
        if ((atom != null) && (atom.getEntries() != null)) {
            for (Iterator i = atom.getEntries().iterator(); i.hasNext(); ) {
                Object o = i.next();
                if ((o instanceof EntryNode)) {
                    EntryNode entry = (EntryNode) o;
                    for (Iterator ii = entry.getCustomNodes().iterator(); ii.hasNext(); ) {
                        String tagName = ((CustomNode) ii.next()).getTagName();
                        try {
                            if (!fields.contains(tagName)) {
                                fields.add(tagName);
                            }
                        } catch (JSONException ex) {
                            throw unwrap(ex);
                        }
                    }
                }
            }
        }
        RssNode rss = node.getRss();
        if (rss != null) {
            List channels = rss.getChannels();
            if (channels != null) {
                for (Iterator i = channels.iterator(); i.hasNext(); ) {
                    ChannelNode channel = (ChannelNode) i.next();
                    if (channel == null) {
                        continue;
                    }
                    List items = channel.getItems();
                    if (items != null) {
                        for (Iterator ii = items.iterator(); ii.hasNext(); ) {
                            Object o = ii.next();
                            if ((o instanceof ItemNode)) {
                                ItemNode item = (ItemNode) o;
                                for (Iterator iii = item.getCustomNodes().iterator(); iii.hasNext(); ) {
                                    String tagName = ((CustomNode) iii.next()).getTagName();
                                    try {
                                        if (!fields.contains(tagName)) {
                                            fields.add(tagName);
                                        }
                                    } catch (JSONException ex) {
                                        throw unwrap(ex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        json.key(decodeString(-30245, -19109));
        json.object();

        json.key(decodeString(-30293, 32224));
        json.value(decodeString(-30328, 19471));

        json.key(decodeString(-30327, 28412));
        json.value(decodeString(-30331, 16946));
        for (String tagName : fields) {
            json.key(tagName);
            json.value("" + tagName + "");
        }
        json.endObject();
    }

    private static JSONException unwrap(JSONException ex) {
        return ex;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded string table; segment lengths are stored in the blobs between segments.
    static {
        String[] strings = new String[114];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char segmentLength = '\b';
        int offset = -1;
        int xorKey = 22;
        boolean secondBlob = false;
        while (true) {
            offset++;
            String segment = blob.substring(offset, offset + segmentLength);
            char[] chars = segment.toCharArray();
            int pos = 0;
            do {
                int n;
                switch (pos % 7) {
                    case 0:
                        n = 96;
                        break;
                    case 1:
                        n = 83;
                        break;
                    case 2:
                        n = 3;
                        break;
                    case 3:
                        n = 93;
                        break;
                    case 4:
                        n = 100;
                        break;
                    case 5:
                        n = 33;
                        break;
                    default:
                        n = 124;
                }
                chars[pos] = (char) (chars[pos] ^ (xorKey ^ n));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += segmentLength) < blobLength) {
                segmentLength = blob.charAt(offset);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0002';
            offset = -1;
            xorKey = 125;
            secondBlob = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[114];
    }

    private static String decodeString(int key, int mask) {
        key = (key ^ 0xFFFF8999) & 0xFFFF;
        if (decodedStrings[key] == null) {
            char[] c = encodedStrings[key].toCharArray();
            int adj;
            switch (c[0] & 0xFF) {
                case 0:
                    adj = 239;
                    break;
                case 1:
                    adj = 22;
                    break;
                case 2:
                    adj = 123;
                    break;
                case 3:
                    adj = 65;
                    break;
                case 4:
                    adj = 87;
                    break;
                case 5:
                    adj = 148;
                    break;
                case 6:
                    adj = 101;
                    break;
                case 7:
                    adj = 150;
                    break;
                case 8:
                    adj = 102;
                    break;
                case 9:
                    adj = 68;
                    break;
                case 10:
                    adj = 143;
                    break;
                case 11:
                    adj = 243;
                    break;
                case 12:
                    adj = 42;
                    break;
                case 13:
                    adj = 235;
                    break;
                case 14:
                    adj = 105;
                    break;
                case 15:
                    adj = 228;
                    break;
                case 16:
                    adj = 182;
                    break;
                case 17:
                    adj = 227;
                    break;
                case 18:
                    adj = 63;
                    break;
                case 19:
                    adj = 95;
                    break;
                case 20:
                    adj = 36;
                    break;
                case 21:
                    adj = 59;
                    break;
                case 22:
                    adj = 233;
                    break;
                case 23:
                    adj = 28;
                    break;
                case 24:
                    adj = 163;
                    break;
                case 25:
                    adj = 24;
                    break;
                case 26:
                    adj = 245;
                    break;
                case 27:
                    adj = 206;
                    break;
                case 28:
                    adj = 14;
                    break;
                case 29:
                    adj = 168;
                    break;
                case 30:
                    adj = 122;
                    break;
                case 31:
                    adj = 55;
                    break;
                case 32:
                    adj = 170;
                    break;
                case 33:
                    adj = 90;
                    break;
                case 34:
                    adj = 201;
                    break;
                case 35:
                    adj = 30;
                    break;
                case 36:
                    adj = 45;
                    break;
                case 37:
                    adj = 10;
                    break;
                case 38:
                    adj = 8;
                    break;
                case 39:
                    adj = 118;
                    break;
                case 40:
                    adj = 222;
                    break;
                case 41:
                    adj = 238;
                    break;
                case 42:
                    adj = 80;
                    break;
                case 43:
                    adj = 71;
                    break;
                case 44:
                    adj = 167;
                    break;
                case 45:
                    adj = 199;
                    break;
                case 46:
                    adj = 132;
                    break;
                case 47:
                    adj = 21;
                    break;
                case 48:
                    adj = 191;
                    break;
                case 49:
                    adj = 18;
                    break;
                case 50:
                    adj = 62;
                    break;
                case 51:
                    adj = 88;
                    break;
                case 52:
                    adj = 220;
                    break;
                case 53:
                    adj = 152;
                    break;
                case 54:
                    adj = 16;
                    break;
                case 55:
                    adj = 61;
                    break;
                case 56:
                    adj = 224;
                    break;
                case 57:
                    adj = 223;
                    break;
                case 58:
                    adj = 196;
                    break;
                case 59:
                    adj = 48;
                    break;
                case 60:
                    adj = 253;
                    break;
                case 61:
                    adj = 69;
                    break;
                case 62:
                    adj = 116;
                    break;
                case 63:
                    adj = 15;
                    break;
                case 64:
                    adj = 147;
                    break;
                case 65:
                    adj = 6;
                    break;
                case 66:
                    adj = 31;
                    break;
                case 67:
                    adj = 17;
                    break;
                case 68:
                    adj = 187;
                    break;
                case 69:
                    adj = 70;
                    break;
                case 70:
                    adj = 180;
                    break;
                case 71:
                    adj = 213;
                    break;
                case 72:
                    adj = 211;
                    break;
                case 73:
                    adj = 81;
                    break;
                case 74:
                    adj = 255;
                    break;
                case 75:
                    adj = 60;
                    break;
                case 76:
                    adj = 34;
                    break;
                case 77:
                    adj = 72;
                    break;
                case 78:
                    adj = 64;
                    break;
                case 79:
                    adj = 109;
                    break;
                case 80:
                    adj = 127;
                    break;
                case 81:
                    adj = 104;
                    break;
                case 82:
                    adj = 230;
                    break;
                case 83:
                    adj = 232;
                    break;
                case 84:
                    adj = 20;
                    break;
                case 85:
                    adj = 52;
                    break;
                case 86:
                    adj = 192;
                    break;
                case 87:
                    adj = 112;
                    break;
                case 88:
                    adj = 194;
                    break;
                case 89:
                    adj = 250;
                    break;
                case 90:
                    adj = 212;
                    break;
                case 91:
                    adj = 209;
                    break;
                case 92:
                    adj = 99;
                    break;
                case 93:
                    adj = 221;
                    break;
                case 94:
                    adj = 108;
                    break;
                case 95:
                    adj = 248;
                    break;
                case 96:
                    adj = 129;
                    break;
                case 97:
                    adj = 184;
                    break;
                case 98:
                    adj = 83;
                    break;
                case 99:
                    adj = 225;
                    break;
                case 100:
                    adj = 145;
                    break;
                case 101:
                    adj = 46;
                    break;
                case 102:
                    adj = 54;
                    break;
                case 103:
                    adj = 40;
                    break;
                case 104:
                    adj = 33;
                    break;
                case 105:
                    adj = 94;
                    break;
                case 106:
                    adj = 197;
                    break;
                case 107:
                    adj = 141;
                    break;
                case 108:
                    adj = 183;
                    break;
                case 109:
                    adj = 110;
                    break;
                case 110:
                    adj = 98;
                    break;
                case 111:
                    adj = 82;
                    break;
                case 112:
                    adj = 73;
                    break;
                case 113:
                    adj = 249;
                    break;
                case 114:
                    adj = 237;
                    break;
                case 115:
                    adj = 27;
                    break;
                case 116:
                    adj = 125;
                    break;
                case 117:
                    adj = 37;
                    break;
                case 118:
                    adj = 246;
                    break;
                case 119:
                    adj = 162;
                    break;
                case 120:
                    adj = 58;
                    break;
                case 121:
                    adj = 50;
                    break;
                case 122:
                    adj = 134;
                    break;
                case 123:
                    adj = 139;
                    break;
                case 124:
                    adj = 11;
                    break;
                case 125:
                    adj = 77;
                    break;
                case 126:
                    adj = 137;
                    break;
                case 127:
                    adj = 144;
                    break;
                case 128:
                    adj = 13;
                    break;
                case 129:
                    adj = 23;
                    break;
                case 130:
                    adj = 113;
                    break;
                case 131:
                    adj = 254;
                    break;
                case 132:
                    adj = 57;
                    break;
                case 133:
                    adj = 38;
                    break;
                case 134:
                    adj = 76;
                    break;
                case 135:
                    adj = 202;
                    break;
                case 136:
                    adj = 26;
                    break;
                case 137:
                    adj = 251;
                    break;
                case 138:
                    adj = 49;
                    break;
                case 139:
                    adj = 189;
                    break;
                case 140:
                    adj = 208;
                    break;
                case 141:
                    adj = 210;
                    break;
                case 142:
                    adj = 160;
                    break;
                case 143:
                    adj = 200;
                    break;
                case 144:
                    adj = 124;
                    break;
                case 145:
                    adj = 84;
                    break;
                case 146:
                    adj = 214;
                    break;
                case 147:
                    adj = 35;
                    break;
                case 148:
                    adj = 176;
                    break;
                case 149:
                    adj = 164;
                    break;
                case 150:
                    adj = 229;
                    break;
                case 151:
                    adj = 0;
                    break;
                case 152:
                    adj = 151;
                    break;
                case 153:
                    adj = 32;
                    break;
                case 154:
                    adj = 169;
                    break;
                case 155:
                    adj = 86;
                    break;
                case 156:
                    adj = 173;
                    break;
                case 157:
                    adj = 234;
                    break;
                case 158:
                    adj = 75;
                    break;
                case 159:
                    adj = 177;
                    break;
                case 160:
                    adj = 181;
                    break;
                case 161:
                    adj = 175;
                    break;
                case 162:
                    adj = 115;
                    break;
                case 163:
                    adj = 7;
                    break;
                case 164:
                    adj = 135;
                    break;
                case 165:
                    adj = 74;
                    break;
                case 166:
                    adj = 4;
                    break;
                case 167:
                    adj = 157;
                    break;
                case 168:
                    adj = 2;
                    break;
                case 169:
                    adj = 126;
                    break;
                case 170:
                    adj = 97;
                    break;
                case 171:
                    adj = 120;
                    break;
                case 172:
                    adj = 53;
                    break;
                case 173:
                    adj = 111;
                    break;
                case 174:
                    adj = 85;
                    break;
                case 175:
                    adj = 106;
                    break;
                case 176:
                    adj = 244;
                    break;
                case 177:
                    adj = 79;
                    break;
                case 178:
                    adj = 165;
                    break;
                case 179:
                    adj = 133;
                    break;
                case 180:
                    adj = 121;
                    break;
                case 181:
                    adj = 159;
                    break;
                case 182:
                    adj = 240;
                    break;
                case 183:
                    adj = 193;
                    break;
                case 184:
                    adj = 190;
                    break;
                case 185:
                    adj = 128;
                    break;
                case 186:
                    adj = 1;
                    break;
                case 187:
                    adj = 56;
                    break;
                case 188:
                    adj = 25;
                    break;
                case 189:
                    adj = 154;
                    break;
                case 190:
                    adj = 89;
                    break;
                case 191:
                    adj = 179;
                    break;
                case 192:
                    adj = 198;
                    break;
                case 193:
                    adj = 9;
                    break;
                case 194:
                    adj = 117;
                    break;
                case 195:
                    adj = 149;
                    break;
                case 196:
                    adj = 156;
                    break;
                case 197:
                    adj = 47;
                    break;
                case 198:
                    adj = 215;
                    break;
                case 199:
                    adj = 158;
                    break;
                case 200:
                    adj = 5;
                    break;
                case 201:
                    adj = 226;
                    break;
                case 202:
                    adj = 231;
                    break;
                case 203:
                    adj = 78;
                    break;
                case 204:
                    adj = 51;
                    break;
                case 205:
                    adj = 188;
                    break;
                case 206:
                    adj = 3;
                    break;
                case 207:
                    adj = 100;
                    break;
                case 208:
                    adj = 242;
                    break;
                case 209:
                    adj = 186;
                    break;
                case 210:
                    adj = 92;
                    break;
                case 211:
                    adj = 96;
                    break;
                case 212:
                    adj = 138;
                    break;
                case 213:
                    adj = 155;
                    break;
                case 214:
                    adj = 19;
                    break;
                case 215:
                    adj = 119;
                    break;
                case 216:
                    adj = 140;
                    break;
                case 217:
                    adj = 93;
                    break;
                case 218:
                    adj = 178;
                    break;
                case 219:
                    adj = 161;
                    break;
                case 220:
                    adj = 205;
                    break;
                case 221:
                    adj = 103;
                    break;
                case 222:
                    adj = 142;
                    break;
                case 223:
                    adj = 241;
                    break;
                case 224:
                    adj = 174;
                    break;
                case 225:
                    adj = 136;
                    break;
                case 226:
                    adj = 41;
                    break;
                case 227:
                    adj = 203;
                    break;
                case 228:
                    adj = 172;
                    break;
                case 229:
                    adj = 171;
                    break;
                case 230:
                    adj = 219;
                    break;
                case 231:
                    adj = 66;
                    break;
                case 232:
                    adj = 130;
                    break;
                case 233:
                    adj = 216;
                    break;
                case 234:
                    adj = 218;
                    break;
                case 235:
                    adj = 236;
                    break;
                case 236:
                    adj = 217;
                    break;
                case 237:
                    adj = 44;
                    break;
                case 238:
                    adj = 29;
                    break;
                case 239:
                    adj = 166;
                    break;
                case 240:
                    adj = 185;
                    break;
                case 241:
                    adj = 207;
                    break;
                case 242:
                    adj = 153;
                    break;
                case 243:
                    adj = 146;
                    break;
                case 244:
                    adj = 91;
                    break;
                case 245:
                    adj = 107;
                    break;
                case 246:
                    adj = 252;
                    break;
                case 247:
                    adj = 12;
                    break;
                case 248:
                    adj = 204;
                    break;
                case 249:
                    adj = 195;
                    break;
                case 250:
                    adj = 131;
                    break;
                case 251:
                    adj = 247;
                    break;
                case 252:
                    adj = 39;
                    break;
                case 253:
                    adj = 43;
                    break;
                case 254:
                    adj = 114;
                    break;
                default:
                    adj = 67;
            }
            int mask1 = (mask & 0xFF) - adj;
            if (mask1 < 0) mask1 += 256;
            int mask2 = ((mask & 0xFFFF) >>> 8) - adj;
            if (mask2 < 0) mask2 += 256;
            for (int pos = 0; pos < c.length; pos++) {
                if (pos % 2 == 0) {
                    c[pos] = ((char) (c[pos] ^ mask1));
                    mask1 = ((mask1 >>> 3 | mask1 << 5) ^ c[pos]) & 0xFF;
                } else {
                    c[pos] = ((char) (c[pos] ^ mask2));
                    mask2 = ((mask2 >>> 3 | mask2 << 5) ^ c[pos]) & 0xFF;
                }
            }
            decodedStrings[key] = new String(c).intern();
        }
        return decodedStrings[key];
    }
}
