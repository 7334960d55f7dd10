/*
 * Builds one feed entry from SAX events. startElement either opens the entry itself or, when no
 * child is active, picks a child node type by comparing the tag name with names from a decoded
 * table, then forwards the event to that child. endElement forwards closing tags to the active
 * child. Once that child reports itself closed, it copies the child's text value or geometry into
 * this entry's fields and lists, records the geometry kinds seen, and clears the child so the next
 * opening tag starts a new one. With no active child, the entry's own closing tag merges any
 * cached latitude and longitude into a point and closes the entry; only one child is active at a
 * time, so nested markup is handled inside that child.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class encapsulates a feed entry
 */
public class EntryNode extends Node {

    /**
     * Owner of the whole parse. endElement asks it for the entry id, so it must be non-null by the
     * time an id child closes.
     */
    RootNode root = null;

    /**
     * Text values copied from closed child nodes. Each stays null if its tag never appears, and a
     * repeated tag overwrites the earlier value.
     */
    String title;
    String link;
    String id;
    String updated;
    String summary;
    String content;
    /**
     * Distinct geometry kinds seen in this entry, in first-seen order. addGeometryType keeps
     * duplicates out.
     */
    List<RssFeatureTypeEnum> geometryTypes = new ArrayList<RssFeatureTypeEnum>();
    /**
     * Latitude and longitude are held separately until the entry closes, because they arrive as
     * two sibling children in either order. A later child of the same kind replaces the cached
     * one.
     */
    LatitudeNode latitudeNode = null;
    LongitudeNode longitudeNode = null;
    /**
     * Geometries gathered from point, line, polygon, box, circle and GmlWhereNode children. Box
     * and circle results are stored in polygons.
     */
    List<PointNode> points = new ArrayList<PointNode>();
    List<LineNode> lines = new ArrayList<LineNode>();
    List<PolygonNode> polygons = new ArrayList<PolygonNode>();
    /**
     * Children whose tag matched no known name, each labelled with the closing tag name that
     * finished it.
     */
    List<CustomNode> customNodes = new ArrayList<CustomNode>();

    /**
     * encodedStrings holds the 16 masked names built by the static block. decodedStrings caches
     * decryptString results by the same slot and is null until first use.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded tag name table
    static {
        // Sixteen slots, matching the sixteen indexes decryptString reads. count fills them in
        // order across both passes.
        String[] strings = new String[16];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Only the first chunk's length is fixed here. Each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 3;
        // position starts at -1 so the increment at the loop head lands on 0 for the first chunk.
        // On later rounds the same increment steps over the length character.
        int position = -1;
        // Each character is XORed with key ^ mask for its position. For example, index 0 uses 109
        // ^ 21 = 120 and index 3 uses 109 ^ 92 = 49.
        int key = 109;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over positions within a chunk, so positions 0 and
                // 7 get the same value.
                switch (index % 7) {
                    case 0: mask = 21; break;
                    case 1: mask = 24; break;
                    case 2: mask = 20; break;
                    case 3: mask = 92; break;
                    case 4: mask = 113; break;
                    case 5: mask = 108; break;
                    default: mask = 125; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning gives one shared instance per distinct decoded text.
            strings[count++] = new String(chars).intern();
            // After the chunk, position points at its trailing length character. If that is still
            // inside the blob, its char code becomes the next chunk length and the loop-head
            // increment skips past it.
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // When the blob runs out the first time, the loop switches to the second blob with
            // chunk length 5 and key 73, so index 0 then XORs with 73 ^ 21 = 92. The second time
            // it stops; both passes fill the same strings array.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = 5;
            position = -1;
            key = 73;
            lastBlob = true;
        }
        // decodedStrings starts all null, so each slot is decoded lazily on its first request.
        encodedStrings = strings;
        decodedStrings = new String[16];
    }

    /**
     * root is stored only for id generation; nothing is read from it here.
     */
    public EntryNode(RootNode root) {
        super();
        this.root = root;
    }

    /**
     * Plain accessors for the text fields. Values are whatever the matching child node returned,
     * possibly null.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Linear scan by identity, which is exact for enum constants. The list holds at most one of
     * each constant, so the scan stays short.
     */
    public boolean hasGeometryType(RssFeatureTypeEnum fType) {
        for (RssFeatureTypeEnum featureType : geometryTypes) {
            if (fType == featureType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps geometryTypes duplicate-free. A latitude child followed by a point child both record
     * the point type, but the list ends up with one entry.
     */
    public void addGeometryType(RssFeatureTypeEnum fType) {
        if (!hasGeometryType(fType)) {
            geometryTypes.add(fType);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in this entry.
     */
    public List<PointNode> getPoints() {
        return points;
    }

    /**
     * Appends without checks: nulls and repeats are kept. The geometry kind is recorded separately
     * by the caller.
     */
    public void addPoint(PointNode node) {
        this.points.add(node);
    }

    public List<LineNode> getLines() {
        return lines;
    }

    public void addLine(LineNode node) {
        this.lines.add(node);
    }

    public List<PolygonNode> getPolygons() {
        return polygons;
    }

    public void addPolygon(PolygonNode node) {
        this.polygons.add(node);
    }

    public List<CustomNode> getCustomNodes() {
        return customNodes;
    }

    public void addCustomNode(CustomNode node) {
        this.customNodes.add(node);
    }

    /**
     * Handles an opening XML tag
     *
     * @param localName opening tag name
     * @param atts XML attributes
     * @throws org.xml.sax.SAXException
     */
    @Override
    public void startElement(String localName, 
            Attributes atts) throws SAXException {
        // The entry's own opening tag is accepted only when it matches slot 6, the entry is
        // currently closed and no child is active. Every other start tag goes to the child branch.
        if (localName.equalsIgnoreCase(decryptString(-29546, 27557)) && this.isTagClosed() && childNode == null) {
            // Opening tag
            this.OpenTag();
        } else {
            // A new child is chosen only when none is active. While one is active the start tag
            // belongs to it and is forwarded unchanged, which is how nested markup reaches the
            // child.
            if (this.childNode == null) {
                // Each branch compares against a different table slot, ignoring case, and the
                // first match wins.
                if (localName.equalsIgnoreCase(decryptString(-29547, 20312))) {
                    childNode = new TitleNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29541, -6066))) {
                    childNode = new LinkNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29544, 5140))) {
                    childNode = new IdNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29543, 26784))) {
                    childNode = new UpdatedNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29542, 22743))) {
                    childNode = new SummaryNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29550, -5098))) {
                    childNode = new ContentNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29540, -28707))) {
                    childNode = new PointNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29548, -8382))) {
                    childNode = new LineNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29537, 28916))) {
                    childNode = new PolygonNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29552, -30162))) {
                    childNode = new BoxNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29545, 4295))) {
                    childNode = new CircleNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29551, -20580))) {
                    childNode = new LatitudeNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29539, 29791))) {
                    childNode = new LongitudeNode();

                } else if (localName.equalsIgnoreCase(decryptString(-29549, -9622))) {
                    childNode = new GmlWhereNode();

                } else {
                    // An unmatched name still gets a node, so no element is dropped. Its tag name
                    // is set later from the closing tag.
                    childNode = new CustomNode();

                }
            }

            if (childNode != null) {
                // The child also receives the start tag that created it, so it can mark itself
                // open.
                childNode.startElement(localName, atts);
            }
        }
    }

    /**
     * Handles a closing XML tag. Collects the values and geometries of
     * closed child nodes.
     *
     * @param localName closing tag name
     * @throws org.xml.sax.SAXException
     */
    @Override
    public void endElement(String localName) throws SAXException {
        // While a child is active, every closing tag is routed to it. The entry's own closing tag
        // is examined only when no child is active.
        if (childNode != null) {
            // Route
            childNode.endElement(localName);

            // Check if it's closed
            if (childNode.isTagClosed()) {
                // Copying happens only after the child reports closed, so closing tags nested
                // inside it trigger nothing here.
                if (childNode instanceof TitleNode) {
                    this.setTitle(((TitleNode) childNode).getTitle());
                }
                if (childNode instanceof LinkNode) {
                    this.setLink(((LinkNode) childNode).getLink());
                }
                if (childNode instanceof IdNode) {
                    IdNode currentNode = (IdNode) childNode;
                    // The id is generated by root rather than read from the child, so entry ids
                    // follow root's sequence whatever the feed's id text is.
                    this.setId(this.root.generateId());
                }
                if (childNode instanceof UpdatedNode) {
                    this.setUpdated(((UpdatedNode) childNode).getUpdated());
                }
                if (childNode instanceof SummaryNode) {
                    this.setSummary(((SummaryNode) childNode).getSummary());
                }
                if (childNode instanceof ContentNode) {
                    this.setContent(((ContentNode) childNode).getContent());
                }
                // Latitude and longitude each record the point type at once. The point itself is
                // built only when the entry closes, and only if both arrived.
                if (childNode instanceof LatitudeNode) {
                    // Cache it to merge later
                    latitudeNode = (LatitudeNode) childNode;
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
                }
                if (childNode instanceof LongitudeNode) {
                    // Cache it to merge later
                    longitudeNode = (LongitudeNode) childNode;
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
                }
                if (childNode instanceof PointNode) {
                    this.addPoint((PointNode)childNode);
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
                }
                if (childNode instanceof LineNode) {
                    this.addLine((LineNode)childNode);
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
                }
                if (childNode instanceof PolygonNode) {
                    this.addPolygon((PolygonNode)childNode);                    
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
                }
                // Box and circle children hand back a polygon of their own, so code reading this
                // entry sees them as ordinary polygons.
                if (childNode instanceof BoxNode) {
                    this.addPolygon(((BoxNode)childNode).getPolygon());                    
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
                }
                if (childNode instanceof CircleNode) {
                    this.addPolygon(((CircleNode)childNode).getPolygon());                    
                    this.addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
                }
                // The recorded tag name is the localName of the closing tag that made the custom
                // child report closed.
                if (childNode instanceof CustomNode) {
                    CustomNode tmpNode = (CustomNode) childNode;
                    tmpNode.setTagName(localName);
                    this.addCustomNode(tmpNode);                    
                }
                // Geometries from the GmlWhereNode child are merged one by one. Each kind is
                // recorded only if that kind's list is non-empty, so a child with no geometry adds
                // no type.
                if (childNode instanceof GmlWhereNode) {                                        
                    GmlWhereNode whereNode = ((GmlWhereNode)childNode);
                    List<PointNode> pointNodes = whereNode.getPoints();
                    for (PointNode pointNode: pointNodes){
                        this.addPoint(pointNode);                        
                    }
                    List<LineNode> lineNodes = whereNode.getLines();
                    for (LineNode lineNode: lineNodes){
                        this.addLine(lineNode);                        
                    }
                    List<PolygonNode> polyNodes = whereNode.getPolygons();
                    for (PolygonNode polyNode: polyNodes){
                        this.addPolygon(polyNode);                        
                    }

                    if (!pointNodes.isEmpty()){
                        this.addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
                    }
                    if (!lineNodes.isEmpty()){
                        this.addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
                    }
                    if (!polyNodes.isEmpty()){
                        this.addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
                    }                    
                }

                // Reset reference
                childNode = null;
            }

        } else {
            // Closing tag
            if (localName.equalsIgnoreCase(decryptString(-29538, -25154)) && this.isTagOpen()) {
                // This branch runs only for a closing tag matching slot 14, a different slot from
                // the opening check, while the entry is open.
                if (childNode == null) {
                    // Combine point from the cached latitude and longitude
                    if ((latitudeNode != null) && (longitudeNode != null)) {
                        // PointNode takes longitude first and latitude second. For example,
                        // latitude 34.05 with longitude -118.24 is built as (-118.24, 34.05). If
                        // either child was missing, no point is added.
                        PointNode point = new PointNode(longitudeNode.getLongitude(), latitudeNode.getLatitude());
                        // The point goes straight into points without addGeometryType, since the
                        // point type was already recorded when the latitude or longitude closed.
                        this.points.add(point);
                    }
                    // Close tag
                    this.CloseTag();
                }

            }
        }
    }

    /**
     * Returns the name in one table slot, decoding it on first use and caching it there. The slot
     * is the low 16 bits of id XOR 0x8C90: id -29546 has low bits 0x8C96, giving slot 6. id must
     * map into 0 to 15, and the calls in this class cover each of the 16 slots once. The cache is
     * keyed by slot alone, so once a slot is decoded, the seed of any later call for it is
     * ignored.
     */
    private static String decryptString(int id, int seed) {
        int index = (id ^ 0xffff8c90) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int mask;
            // mask is looked up in a 256-entry table using the low byte of the first encoded
            // character, so each string selects its own starting mask.
            switch (chars[0] & 0xff) {
                case 0: mask = 252; break;
                case 1: mask = 28; break;
                case 2: mask = 57; break;
                case 3: mask = 150; break;
                case 4: mask = 128; break;
                case 5: mask = 4; break;
                case 6: mask = 253; break;
                case 7: mask = 197; break;
                case 8: mask = 2; break;
                case 9: mask = 127; break;
                case 10: mask = 144; break;
                case 11: mask = 181; break;
                case 12: mask = 154; break;
                case 13: mask = 67; break;
                case 14: mask = 27; break;
                case 15: mask = 248; break;
                case 16: mask = 117; break;
                case 17: mask = 47; break;
                case 18: mask = 160; break;
                case 19: mask = 231; break;
                case 20: mask = 180; break;
                case 21: mask = 114; break;
                case 22: mask = 85; break;
                case 23: mask = 219; break;
                case 24: mask = 138; break;
                case 25: mask = 176; break;
                case 26: mask = 153; break;
                case 27: mask = 26; break;
                case 28: mask = 75; break;
                case 29: mask = 199; break;
                case 30: mask = 131; break;
                case 31: mask = 42; break;
                case 32: mask = 182; break;
                case 33: mask = 62; break;
                case 34: mask = 59; break;
                case 35: mask = 16; break;
                case 36: mask = 8; break;
                case 37: mask = 183; break;
                case 38: mask = 93; break;
                case 39: mask = 51; break;
                case 40: mask = 246; break;
                case 41: mask = 13; break;
                case 42: mask = 41; break;
                case 43: mask = 216; break;
                case 44: mask = 14; break;
                case 45: mask = 145; break;
                case 46: mask = 139; break;
                case 47: mask = 84; break;
                case 48: mask = 29; break;
                case 49: mask = 251; break;
                case 50: mask = 213; break;
                case 51: mask = 175; break;
                case 52: mask = 223; break;
                case 53: mask = 52; break;
                case 54: mask = 120; break;
                case 55: mask = 159; break;
                case 56: mask = 72; break;
                case 57: mask = 184; break;
                case 58: mask = 146; break;
                case 59: mask = 147; break;
                case 60: mask = 53; break;
                case 61: mask = 200; break;
                case 62: mask = 1; break;
                case 63: mask = 244; break;
                case 64: mask = 55; break;
                case 65: mask = 161; break;
                case 66: mask = 234; break;
                case 67: mask = 64; break;
                case 68: mask = 190; break;
                case 69: mask = 157; break;
                case 70: mask = 237; break;
                case 71: mask = 58; break;
                case 72: mask = 173; break;
                case 73: mask = 164; break;
                case 74: mask = 217; break;
                case 75: mask = 141; break;
                case 76: mask = 89; break;
                case 77: mask = 171; break;
                case 78: mask = 100; break;
                case 79: mask = 236; break;
                case 80: mask = 208; break;
                case 81: mask = 222; break;
                case 82: mask = 136; break;
                case 83: mask = 110; break;
                case 84: mask = 188; break;
                case 85: mask = 81; break;
                case 86: mask = 186; break;
                case 87: mask = 115; break;
                case 88: mask = 202; break;
                case 89: mask = 235; break;
                case 90: mask = 12; break;
                case 91: mask = 224; break;
                case 92: mask = 44; break;
                case 93: mask = 172; break;
                case 94: mask = 95; break;
                case 95: mask = 142; break;
                case 96: mask = 158; break;
                case 97: mask = 245; break;
                case 98: mask = 233; break;
                case 99: mask = 198; break;
                case 100: mask = 40; break;
                case 101: mask = 196; break;
                case 102: mask = 137; break;
                case 103: mask = 239; break;
                case 104: mask = 69; break;
                case 105: mask = 87; break;
                case 106: mask = 111; break;
                case 107: mask = 179; break;
                case 108: mask = 210; break;
                case 109: mask = 178; break;
                case 110: mask = 152; break;
                case 111: mask = 33; break;
                case 112: mask = 122; break;
                case 113: mask = 126; break;
                case 114: mask = 241; break;
                case 115: mask = 19; break;
                case 116: mask = 63; break;
                case 117: mask = 193; break;
                case 118: mask = 155; break;
                case 119: mask = 24; break;
                case 120: mask = 232; break;
                case 121: mask = 140; break;
                case 122: mask = 74; break;
                case 123: mask = 169; break;
                case 124: mask = 38; break;
                case 125: mask = 104; break;
                case 126: mask = 10; break;
                case 127: mask = 228; break;
                case 128: mask = 91; break;
                case 129: mask = 9; break;
                case 130: mask = 215; break;
                case 131: mask = 21; break;
                case 132: mask = 106; break;
                case 133: mask = 170; break;
                case 134: mask = 201; break;
                case 135: mask = 36; break;
                case 136: mask = 66; break;
                case 137: mask = 7; break;
                case 138: mask = 207; break;
                case 139: mask = 203; break;
                case 140: mask = 218; break;
                case 141: mask = 162; break;
                case 142: mask = 80; break;
                case 143: mask = 227; break;
                case 144: mask = 105; break;
                case 145: mask = 43; break;
                case 146: mask = 18; break;
                case 147: mask = 254; break;
                case 148: mask = 31; break;
                case 149: mask = 56; break;
                case 150: mask = 79; break;
                case 151: mask = 240; break;
                case 152: mask = 133; break;
                case 153: mask = 83; break;
                case 154: mask = 5; break;
                case 155: mask = 163; break;
                case 156: mask = 25; break;
                case 157: mask = 229; break;
                case 158: mask = 73; break;
                case 159: mask = 49; break;
                case 160: mask = 225; break;
                case 161: mask = 35; break;
                case 162: mask = 68; break;
                case 163: mask = 107; break;
                case 164: mask = 15; break;
                case 165: mask = 211; break;
                case 166: mask = 103; break;
                case 167: mask = 70; break;
                case 168: mask = 167; break;
                case 169: mask = 123; break;
                case 170: mask = 177; break;
                case 171: mask = 60; break;
                case 172: mask = 71; break;
                case 173: mask = 255; break;
                case 174: mask = 250; break;
                case 175: mask = 125; break;
                case 176: mask = 129; break;
                case 177: mask = 121; break;
                case 178: mask = 135; break;
                case 179: mask = 50; break;
                case 180: mask = 30; break;
                case 181: mask = 82; break;
                case 182: mask = 99; break;
                case 183: mask = 22; break;
                case 184: mask = 124; break;
                case 185: mask = 238; break;
                case 186: mask = 243; break;
                case 187: mask = 166; break;
                case 188: mask = 212; break;
                case 189: mask = 32; break;
                case 190: mask = 3; break;
                case 191: mask = 174; break;
                case 192: mask = 195; break;
                case 193: mask = 206; break;
                case 194: mask = 242; break;
                case 195: mask = 148; break;
                case 196: mask = 92; break;
                case 197: mask = 204; break;
                case 198: mask = 34; break;
                case 199: mask = 77; break;
                case 200: mask = 54; break;
                case 201: mask = 0; break;
                case 202: mask = 102; break;
                case 203: mask = 130; break;
                case 204: mask = 76; break;
                case 205: mask = 86; break;
                case 206: mask = 101; break;
                case 207: mask = 116; break;
                case 208: mask = 143; break;
                case 209: mask = 39; break;
                case 210: mask = 46; break;
                case 211: mask = 61; break;
                case 212: mask = 37; break;
                case 213: mask = 90; break;
                case 214: mask = 96; break;
                case 215: mask = 48; break;
                case 216: mask = 191; break;
                case 217: mask = 185; break;
                case 218: mask = 192; break;
                case 219: mask = 226; break;
                case 220: mask = 45; break;
                case 221: mask = 65; break;
                case 222: mask = 119; break;
                case 223: mask = 11; break;
                case 224: mask = 156; break;
                case 225: mask = 168; break;
                case 226: mask = 88; break;
                case 227: mask = 98; break;
                case 228: mask = 17; break;
                case 229: mask = 189; break;
                case 230: mask = 249; break;
                case 231: mask = 134; break;
                case 232: mask = 132; break;
                case 233: mask = 108; break;
                case 234: mask = 112; break;
                case 235: mask = 165; break;
                case 236: mask = 109; break;
                case 237: mask = 118; break;
                case 238: mask = 113; break;
                case 239: mask = 6; break;
                case 240: mask = 187; break;
                case 241: mask = 78; break;
                case 242: mask = 23; break;
                case 243: mask = 149; break;
                case 244: mask = 221; break;
                case 245: mask = 247; break;
                case 246: mask = 94; break;
                case 247: mask = 151; break;
                case 248: mask = 220; break;
                case 249: mask = 209; break;
                case 250: mask = 230; break;
                case 251: mask = 20; break;
                case 252: mask = 97; break;
                case 253: mask = 214; break;
                case 254: mask = 205; break;
                default: mask = 194; break;
            }
            // Two running keys come from the seed. The low byte serves even positions and the next
            // byte serves odd ones, each reduced by mask and wrapped into 0 to 255. For example,
            // seed 27557 (0x6BA5) with mask 200 gives 165 - 200 + 256 = 221 and 107 - 200 + 256 =
            // 163.
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each step the key is rotated right
            // by 3 within 8 bits and XORed with the character just produced, so each result
            // depends on earlier characters of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned so that every later lookup returns the instance held in the cache.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
