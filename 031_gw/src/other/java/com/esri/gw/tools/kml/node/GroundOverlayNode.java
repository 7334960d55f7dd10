/*
 * Parses one ground overlay element from SAX events and later writes it out as JSON. startElement
 * opens the node on its own tag (tagNames[22]), then creates a typed child node for each
 * recognized sub-element and forwards events to it. endElement forwards the end event, and once
 * the child reports itself closed it copies the child's value into this node's fields or inherited
 * properties and drops the child. Only one child is active at a time, held in the inherited child
 * field. After parsing, toKmlGroundOverlay serializes the stored values, while toKmlJson only
 * collects the node's id.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.LatLonBox;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Inherited setters such as setIcon, setColor, setDrawOrder and setStyleUrl receive the values
 * harvested from closed children in endElement.
 */
public class GroundOverlayNode extends OverlayNode {
    /**
     * Per-instance helper used by toKmlGroundOverlay for the id lookup and for writing the icon
     * image entry.
     */
    private Utils utils = new Utils();

    /**
     * altitude
     */
    private double altitude;
    /**
     * altitude mode
     */
    private AltitudeModeEnum altitudeMode;

    /**
     * lat/lon box
     */
    private LatLonBox latLonBox;

    /**
     * decoded string constants (tag names and JSON keys)
     */
    private static final String[] tagNames;

    static {
        // The 32 entries are read by fixed index throughout the class: index 22 is this node's own
        // tag in startElement and endElement, other indices select child tags or JSON keys, so
        // reordering entries changes behavior everywhere.
        String[] encoded = { "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "" };
        // Sized to match encoded, so adding an entry means changing both arrays.
        String[] decoded = new String[32];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int position = 0;
            // XOR-decode the characters, the first one before the length check
            do {
                int key;
                // The key cycles through five values chosen by position modulo 5; for example,
                // position 7 gives 7 % 5 = 2 and uses key 36, and position 10 wraps back to key
                // 28.
                switch (position % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 24;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < length);
            // Interned strings share one instance, but all lookups here use equalsIgnoreCase, so
            // matching does not rely on identity.
            decoded[index] = new String(chars).intern();
        }
        tagNames = decoded;
    }

    /**
     * constructor.
     */
    public GroundOverlayNode() {
        setBodyStore(false);
    }

    /**
     * get altitude
     * 
     * @return altitude
     */
    public double getAltitude() {

        return altitude;
    }

    /**
     * set altitude
     * 
     * @param altitude
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * get altitude mode
     * 
     * @return altitude mode
     */
    public AltitudeModeEnum getAltitudeMode() {
        return altitudeMode;
    }

    /**
     * set altitude mode
     * 
     * @param altitudeMode
     */
    public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
        this.altitudeMode = altitudeMode;
    }

    @Override
    public void startElement(String tag, Attributes attrs) throws SAXException {
        // Read once per call, so every test in this call sees the same setting even if the static
        // flag changes meanwhile.
        boolean breakAfterMatch = GeometryNode.breakAfterMatch;
        // open the root tag
        if (tag.equalsIgnoreCase(tagNames[22]) && isTagClosed() && child == null) {
            setId(Utils.generateId());
            OpenTag();
            return;
        }

        // When breakAfterMatch is false, the labeled block is left at the first matching tag. When
        // it is true, every later test still runs, and any later match would replace child.
        matchChild:
        if (child == null) {
            if (tag.equalsIgnoreCase(tagNames[27])) {
                child = new NameNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[20])) {
                child = new VisibilityNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[23])) {
                child = new OpenNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[28])) {
                child = new AddressNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[24])) {
                child = new PhoneNumberNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[15])) {
                child = new SnippetNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[31])) {
                child = new DescriptionNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[19])) {
                child = new LookAtNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[11])) {
                child = new TimeSpanNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[10])) {
                child = new TimeStampNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[25])) {
                child = new StyleUrlNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[26])) {
                child = new StyleMapNode();

                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[17])) {
                child = new StyleNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[30])) {
                child = new RegionNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[12])) {
                child = new ExtendedDataNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[29])) {
                child = new ColorNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[13])) {
                child = new DrawOrderNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[21])) {
                child = new IconNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[14])) {
                child = new AltitudeNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            if (tag.equalsIgnoreCase(tagNames[16])) {
                child = new AltitudeModeNode();
                if (!breakAfterMatch) {
                    break matchChild;
                }
            }
            // This is the last test, so it needs no break.
            if (tag.equalsIgnoreCase(tagNames[18])) {
                child = new LatLonBoxNode();
            }
        }

        // The start tag that created the child is forwarded to it so the child can open itself.
        // Later start tags, nested ones included, all go to the active child. A tag that matches
        // nothing while no child is active is ignored.
        if (child != null) {
            child.startElement(tag, attrs);
        }
    }

    /**
     * Close node
     * 
     * @param tag
     * @throws SAXException
     */
    @Override
    public void endElement(String tag) throws SAXException {
        // Cached for the same reason as in startElement, so the whole assignment chain uses one
        // value.
        boolean breakAfterMatch = GeometryNode.breakAfterMatch;
        // The child sees the end tag first, and its value is read only after it reports itself
        // closed, so nested end tags inside a child do not trigger assignment.
        if (child != null) {
            child.endElement(tag);
            if (child.isTagClosed()) {
                assignChild: {
                    if (child instanceof NameNode) {
                        setName(((NameNode) child).getName());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof VisibilityNode) {
                        setVisibility(((VisibilityNode) child).getVisibility());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof OpenNode) {
                        setOpen(((OpenNode) child).getOpen());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof AddressNode) {
                        setAddress(((AddressNode) child).getAddress());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof PhoneNumberNode) {
                        setPhoneNumber(((PhoneNumberNode) child).getPhoneNumber());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof SnippetNode) {
                        setSnippet(((SnippetNode) child).getSnippet());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof DescriptionNode) {
                        setDescription(((DescriptionNode) child).getDescription());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof LookAtNode) {
                        // LookAt, both time primitives and extended data are kept as node objects
                        // rather than as extracted values.
                        setLookAt((LookAtNode) child);
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof TimeSpanNode) {
                        // TimeSpan and TimeStamp share one time primitive slot, so whichever
                        // closes last is kept.
                        setTimePrimitive((TimeSpanNode) child);
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof TimeStampNode) {
                        setTimePrimitive((TimeStampNode) child);
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof StyleUrlNode) {
                        setStyleUrl(((StyleUrlNode) child).getStyleUrl());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof StyleMapNode) {
                        StyleMapNode styleMapNode = ((StyleMapNode) child);
                        // An inline style map is added to the style selectors and its id becomes
                        // the style URL, replacing any URL set by an earlier child. A styleUrl
                        // element closing later would replace it in turn.
                        addStyleSelector(styleMapNode.getStyleMap());
                        setStyleUrl(styleMapNode.getStyleMap().getId());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof StyleNode) {
                        StyleNode styleNode = ((StyleNode) child);
                        // Same pattern as the style map: register the inline style, then point the
                        // style URL at its id.
                        addStyleSelector(styleNode.getStyle());
                        setStyleUrl(styleNode.getStyle().getId());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof RegionNode) {
                        setRegion(((RegionNode) child).getRegion());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof ExtendedDataNode) {
                        setExtendedData(((ExtendedDataNode) child));
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof ColorNode) {
                        setColor(((ColorNode) child).getColor().toString());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof DrawOrderNode) {
                        setDrawOrder(((DrawOrderNode) child).getDrawOrder());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof IconNode) {
                        setIcon(((IconNode) child).getIcon());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof AltitudeNode) {
                        setAltitude(((AltitudeNode) child).getAltitude());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof AltitudeModeNode) {
                        setAltitudeMode(((AltitudeModeNode) child)
                                .getAltitudeMode());
                        if (!breakAfterMatch) {
                            break assignChild;
                        }
                    }
                    if (child instanceof LatLonBoxNode) {
                        setLatLonBox(((LatLonBoxNode) child).getLatLonBox());

                    }
                }

                // reset child
                child = null;
                // Returning here keeps the end tag that closed the child from also closing this
                // node, even if the tag names match.
                return;
            }
        }

        // end tag
        if (tag.equalsIgnoreCase(tagNames[22])
                && isTagOpen() && child == null) {
            // Closes only when open with no child in progress; any other unmatched end tag is
            // ignored.
            CloseTag();
            return;
        }
    }

    /**
     * set lat/lon box
     * 
     * @param latLonBox
     */
    public void setLatLonBox(LatLonBox latLonBox) {
        this.latLonBox = latLonBox;
    }

    /**
     * get lat/lon box
     * 
     * @return lat/lon box
     */
    public LatLonBox getLatLonBox() {
        return this.latLonBox;
    }

    /**
     * Writes nothing at all unless this node's id is listed in kmlList, leaving the writer
     * untouched for excluded overlays.
     */
    public void toKmlGroundOverlay(JSONWriter jsonWriter, String kmlList, KmlService kmlService) throws JSONException,
        IOException {
    
        // The id string is converted with new Integer for the lookup, so a non-numeric id throws
        // NumberFormatException here.
        if (utils.isInList(kmlList, new Integer(getId()))) {
            jsonWriter.object();
            
    
            // The common overlay properties go first, inside the same JSON object as the fields
            // written below.
            toKmlCommonProperties(jsonWriter, kmlService);
            // The icon entry is written only when both the icon and its href exist.
            // kmlService.getWrongImage() is passed through to the helper unchanged.
            if (getIcon() != null && getIcon().getHref() != null)
                utils.printHrefAndImageData(jsonWriter, kmlService, getIcon().getHref(), tagNames[6], false,
                    kmlService.getWrongImage(), null);
    
            if (latLonBox != null) {
                // The array is ordered west, south, east, north, and the transformation projects
                // it in place, so values[0..3] are written in projected form.
                double[] values = { latLonBox.getWest(), latLonBox.getSouth(), latLonBox.getEast(), latLonBox.getNorth() };
                // If project returns false, the whole box is omitted, including the rotation and
                // the WKID object.
                if (kmlService.getTransformation().project(values, 2)) {
                    jsonWriter.key(tagNames[5]);
                    jsonWriter.object();
                    jsonWriter.key(tagNames[4]);
                    jsonWriter.value(values[0]);
                    jsonWriter.key(tagNames[0]);
                    jsonWriter.value(values[1]);
                    jsonWriter.key(tagNames[1]);
                    jsonWriter.value(values[2]);
                    jsonWriter.key(tagNames[8]);
                    jsonWriter.value(values[3]);
    
                    // A nested object inside the box object holds the transformation's WKID.
                    jsonWriter.key(tagNames[7]);
                    jsonWriter.object();
                    jsonWriter.key(tagNames[2]);
                    jsonWriter.value(kmlService.getTransformation().getWKID());
                    jsonWriter.endObject();
                    jsonWriter.endObject();
                    // The rotation is written after the box object closes, taken straight from the
                    // box without projection.
                    jsonWriter.key(tagNames[3]);
                    jsonWriter.value(latLonBox.getRotation());
                }
            }
            // The array always gets two entries, each a Date.getTime() millisecond value or null
            // when that date is missing.
            if (getTimePrimitive() != null) {
    
                jsonWriter.key(tagNames[9]);
                jsonWriter.array();
                writeTimes: {
                    if (getTimePrimitive() instanceof TimeSpanNode) {
                        TimeSpanNode timeSpan = (TimeSpanNode) getTimePrimitive();
                        Date date = timeSpan.getBegin();
                        jsonWriter.value(date != null ? date.getTime() : null);
                        date = timeSpan.getEnd();
                        jsonWriter.value(date != null ? date.getTime() : null);
                        // Same breakAfterMatch rule as in the parser: when the flag is false, a
                        // span leaves the block before the timestamp test.
                        if (!GeometryNode.breakAfterMatch) {
                            break writeTimes;
                        }
                    }
                    if (getTimePrimitive() instanceof TimeStampNode) {
                        TimeStampNode timeStamp = (TimeStampNode) getTimePrimitive();
                        Date date = timeStamp.getWhen();
                        jsonWriter.value(date != null ? date.getTime() : null);
                        // The single timestamp is written twice, so it has the same two-entry
                        // shape as a span whose begin and end are equal.
                        jsonWriter.value(date != null ? date.getTime() : null);
                    }
                }
                jsonWriter.endArray();
            }
            jsonWriter.endObject();
        }
    }
    
    /**
     * Writes nothing to jsonWriter; the only effect is appending this node's id to ids.
     */
    public void toKmlJson(JSONWriter jsonWriter, List<String> ids) throws JSONException, IOException {
        ids.add(this.getId());
    }

}
