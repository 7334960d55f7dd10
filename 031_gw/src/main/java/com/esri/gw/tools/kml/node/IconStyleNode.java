/*
 * Builds an icon style record from SAX start and end events. startElement opens the node when the
 * name matches strings[3]; after that it creates one child node per recognised element name and
 * forwards events to it. endElement passes each end event to the active child, and once that child
 * reports closed it copies the child's value into this node's color, colorMode, scale, heading,
 * icon or hotSpot and drops the child. The node closes itself on the matching end name. clone,
 * override and isEquals then copy, merge or compare the collected fields.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;
import com.esri.gw.tools.kml.object.Icon;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//<summary>
//represents KML's element IconStyle
//</summary>
public class IconStyleNode extends ColorStyleNode {
    /**
     * Element and attribute names tested by the parsing methods, filled once by the static block
     * below. Each index is tied to one test: the id lookup, the own tag, or one child type.
     * Swapping slots therefore changes which child node a given name creates.
     */
    private static final String[] strings;

    static {
        // Eight slots, written in order 0 to 7 by the state machine below. The array is published
        // to strings only after the last slot is written.
        String[] decoded = new String[8];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // state -1 selects the default case on the first pass, which writes slot 0. Each later
        // case writes the current slot and moves slot and state on by one. Case 6 writes slot 7
        // and ends the loop.
        int state = -1;
        outer:
        while(true) {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int offset = 0;
            int limit = length;
            char[] buffer = chars;
            boolean decodeNow = length == 1;
            while (true) {
                if(decodeNow) {
                    //decryption
                    char[] letters = buffer;
                    int index = offset;
                    while (true) {
                        char letter = letters[index];
                        int keyByte;
                        // The key for each character is picked by its position modulo 5: positions
                        // 0, 5 and 10 use 32, positions 1, 6 and 11 use 33, and so on. The
                        // character is XORed with that key in place.
                        switch (offset % 5) {
                            case 0:
                                keyByte = 32;
                                break;
                            case 1:
                                keyByte = 33;
                                break;
                            case 2:
                                keyByte = 56;
                                break;
                            case 3:
                                keyByte = 85;
                                break;
                            default:
                                keyByte = 58;
                                break;
                        }
                        letters[index] = (char)(letter ^ keyByte);
                        offset++;
                        if(limit != 0) {
                            break;
                        }
                        letters = buffer;
                        index = limit;
                    }
                    decodeNow = false;
                    continue;
                }
                // Once every character has been processed, the buffer becomes an interned string
                // stored at the current slot.
                if(limit <= offset) {
                    String value = new String(buffer).intern();
                    switch (currentState) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[slot] = value;
                            // This is the only assignment of the final field, reached after all
                            // eight slots are set.
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                decodeNow = true;
            }
        }
    }

    /// <summary>
    /// constructor
    /// </summary>
    public IconStyleNode(Utils utils) {
        super(utils);
        // Unlike HttpQueryNode, which reads textBuffer, this node takes its values only from child
        // nodes, so body storing is turned off.
        setBodyStore(false);
    }

    //region Fields
    private double scale = 1.0;
    /**
     * heading stays 0.0, and scale 1.0 as set just above, when no matching child element appears.
     * override and isEquals then use those defaults.
     */
    private double heading;
    private Icon icon;
    private XY hotSpot;
    /**
     * xIcon, yIcon, wIcon and hIcon are never set by the parsing methods here. They change only
     * through their setters or clone, yet isEquals still compares them.
     */
    private double xIcon;
    private double yIcon;
    private double wIcon;
    private double hIcon;
    //endregion

    //region Properties
    public double getScale() {
        return scale;
    }
    public void setScale(double scale) {
        this.scale = scale;
    }
    public double getHeading() {
        return heading;
    }
    public void setHeading(double heading) {
        this.heading = heading;
    }
    public Icon getIcon() {
        return icon;
    }
    public void setIcon(Icon icon) {
        this.icon = icon;
    }
    public XY getHotSpot() {
        return hotSpot;
    }
    public void setHotSpot(XY hotSpot) {
        this.hotSpot = hotSpot;
    }
    public double getXIcon() {
        return xIcon;
    }
    public void setXIcon(double XIcon) {
        this.xIcon = XIcon;
    }
    public double getYIcon() {
        return yIcon;
    }
    public void setYIcon(double yIcon) {
        this.yIcon = yIcon;
    }
    public double getWIcon() {
        return wIcon;
    }
    public void setWIcon(double wIcon) {
        this.wIcon = wIcon;
    }
    public double getHIcon() {
        return hIcon;
    }
    public void setHIcon(double hIcon) {
        this.hIcon = hIcon;
    }

    //endregion

    //region Methods

    /// <summary>
    /// callback for Sax's handler method startElement
    /// </summary>
    /// <param name="qName"></param>
    /// <param name="attributes"></param>
    @Override
    public void startElement(String qName, org.xml.sax.Attributes attributes) throws SAXException {
        // when set, every element name is tested even after a match
        boolean fallThrough = GeometryNode.fallThrough;

        // The node opens only when the name matches, the node is not yet open and no child is
        // active. The same name arriving while open falls to the child branch and is ignored
        // unless it matches a child name.
        if(qName.equalsIgnoreCase(IconStyleNode.strings[3])
                && isTagClosed()
                && child == null) {
            // An absent id attribute is replaced by one from utils.generateId.
            String id = attributes.getValue(IconStyleNode.strings[2]);
            if(id == null) {
                id = utils.generateId();
            }
            setId(id);
            // The return skips the forwarding below, so the opening element itself never reaches a
            // child.
            OpenTag();
            return;
        }
        else {
            matching:
            if(child == null) {
                // With fallThrough false the first matching test wins. With it true, all six tests
                // run and a later match replaces any child created earlier.
                if(qName.equalsIgnoreCase(IconStyleNode.strings[0])) {
                    this.child = new ColorNode(utils);
                    if(!fallThrough) {
                        break matching;
                    }
                }
                if(qName.equalsIgnoreCase(IconStyleNode.strings[5])) {
                    this.child = new ColorModeNode(utils);
                    if(!fallThrough) {
                        break matching;
                    }
                }
                if(qName.equalsIgnoreCase(IconStyleNode.strings[4])) {
                    this.child = new ScaleNode(utils);
                    if(!fallThrough) {
                        break matching;
                    }
                }
                if(qName.equalsIgnoreCase(IconStyleNode.strings[7])) {
                    this.child = new HeadingNode(utils);
                    if(!fallThrough) {
                        break matching;
                    }
                }
                if(qName.equalsIgnoreCase(IconStyleNode.strings[6])) {
                    this.child = new IconNode(utils);
                    if(!fallThrough) {
                        break matching;
                    }
                }
                if(qName.equalsIgnoreCase(IconStyleNode.strings[1])) {
                    this.child = new HotSpotNode(utils);
                }
            }
        }
        // Forwarding the very event that created the child lets the child open its own tag. With
        // no match, child stays null and the event is dropped.
        if(this.child != null) {
            this.child.startElement(qName, attributes);
        }
    }

    /// <summary>
    /// callback for Sax's handler method endElement
    /// </summary>
    /// <param name="qName"></param>
    @Override
    public void endElement(String qName) throws SAXException {
        boolean fallThrough = GeometryNode.fallThrough;

        // An end event always goes to an active child first. Only when the child then reports its
        // tag closed are its results copied here.
        if(this.child != null) {
            this.child.endElement(qName);
            if(this.child.isTagClosed()) {
                matching:
                {
                    // The instanceof tests follow the same order as startElement. The child's
                    // parsed value replaces the matching field of this node, and ColorNode and
                    // ColorModeNode feed the inherited setters.
                    if (this.child instanceof ColorNode) {
                        ColorNode childNode = (ColorNode)this.child;
                        setColor(childNode.getColor());
                        if(!fallThrough) {
                            break matching;
                        }
                        }
                    if (this.child instanceof ColorModeNode) {
                        ColorModeNode childNode = (ColorModeNode)this.child;
                        setColorMode(childNode.getColorMode());
                        if(!fallThrough) {
                            break matching;
                        }
                        }
                    if (this.child instanceof ScaleNode) {
                        ScaleNode childNode = (ScaleNode)this.child;
                        setScale(childNode.getScale());
                        if(!fallThrough) {
                            break matching;
                        }
                        }
                    if (this.child instanceof HeadingNode) {
                        HeadingNode childNode = (HeadingNode)this.child;
                        setHeading(childNode.getHeading());
                        if(!fallThrough) {
                            break matching;
                        }
                        }
                    if (this.child instanceof IconNode) {
                        IconNode childNode = (IconNode)this.child;
                        setIcon(childNode.getIcon());
                        if(!fallThrough) {
                            break matching;
                        }
                        }
                    if (this.child instanceof HotSpotNode) {
                        HotSpotNode childNode = (HotSpotNode)this.child;
                        setHotSpot(childNode.getHotSpot());
                        }
                }
                // Clearing the child lets the next sibling element create a fresh one. The return
                // keeps the same end event from also closing this node.
                this.child = null;
                return;
            }
        }
        // The node closes only when its own name ends while open and no child is active. Any other
        // end event with no child does nothing.
        if(qName.equalsIgnoreCase(IconStyleNode.strings[3])
                && isTagOpen()
                && this.child == null) {
            CloseTag();
            return;
        }
    }

    /**
     * Builds a new node through the constructor rather than super.clone, copying id, targetId and
     * every field. icon and hotSpot are deep-copied through their clone methods and stay null when
     * null. color is handed over exactly as getColor returns it.
     */
    @Override
    public IconStyleNode clone() {
        IconStyleNode node = new IconStyleNode(utils);
        node.setId(getId());
        node.setTargetId(getTargetId());
        node.setColor(getColor());
        node.setColorMode(getColorMode());
        node.setScale(getScale());
        node.setHeading(getHeading());
        if(icon != null) {
            node.setIcon(icon.clone());
        }
        if(hotSpot != null) {
            node.setHotSpot(hotSpot.clone());
        }
        node.setXIcon(getXIcon());
        node.setYIcon(getYIcon());
        node.setWIcon(getWIcon());
        node.setHIcon(getHIcon());
        return node;
    }

    /// <summary>
    /// overrides heading, hotspot, icon and scale with those of the passed IconStyle
    /// </summary>
    /// <param name="iconStyle"></param>
    public void override(IconStyleNode iconStyle) {
        // A null argument leaves this node unchanged. color, colorMode and the four icon extent
        // fields are never touched by this merge.
        if(iconStyle == null) {
            return;
        }
        // heading and scale are copied unconditionally. A passed style that never set them
        // therefore resets this one to 0.0 and 1.0; a local scale of 2.0 would become 1.0.
        setHeading(iconStyle.getHeading());
        // hotSpot and icon are copied only when non-null, so a missing value never erases the
        // current one. The passed objects are assigned directly, not cloned.
        if(iconStyle.getHotSpot()== null)  {}
        else {
            setHotSpot(iconStyle.getHotSpot());
        }
        if(iconStyle.getIcon() == null) {}
        else {
                 setIcon(iconStyle.getIcon());
             }
        setScale(iconStyle.getScale());
    }

    /// <summary>
    /// compares the current IconStyleNode against the passed IconStyleNode
    /// </summary>
    /// <param name="iconStyle">the IconStyle to compare with</param>
    /// <returns>true if both instances have same values</returns>
    public boolean isEquals(IconStyleNode iconStyle) {
        // iconStyle must not be null, since its getters are called at once.
        Color color1 = getColor();
        Color color2 = iconStyle.getColor();

        // Pair rule: both null, or both non-null, passes. Exactly one null returns false, and two
        // non-null colors are then compared with isEquals.
        if((color1 != null && color2 != null) || color1 == color2) {
        }
        else {
            return false;
        }

        if(color1 != null && color2 != null && !color1.isEquals(color2)) {
            return false;
        }
        if(getColorMode() != iconStyle.getColorMode()) {
            return false;
        }
        // Doubles are compared with !=, so values must match exactly. 1.0 and 1.0000001 differ,
        // 0.0 equals -0.0, and NaN never equals itself.
        if(getScale() != iconStyle.getScale()) {
            return false;
        }
        if(getHeading() != iconStyle.getHeading()) {
            return false;
        }

        Icon icon1 = getIcon();
        Icon icon2 = iconStyle.getIcon();
        // The same pair rule as for color applies to icon here and to hotSpot below.
        if((icon1 != null && icon2 != null) || icon1 == icon2) {}
        else {
            return false;
        }
        if(icon1 != null && icon2 != null && !icon1.isEquals(icon2)) {
            return false;
        }

        XY hotspot1 = getHotSpot();
        XY hotspot2 = iconStyle.getHotSpot();
        if((hotspot1 != null && hotspot2 != null) || hotspot1 == hotspot2) {}
        else {
            return false;
        }
        if(hotspot1 != null && hotspot2 != null && !hotspot1.isEquals(hotspot2)) {
            return false;
        }
        // These four are compared even though parsing never sets them. Two parsed styles only
        // differ here if a setter changed one of them; clone copies them, so a clone matches.
        if(getXIcon() != iconStyle.getXIcon()) {
            return false;
        }
        if(getYIcon() != iconStyle.getYIcon()) {
            return false;
        }
        if(getWIcon() != iconStyle.getWIcon()) {
            return false;
        }
        if(getHIcon() != iconStyle.getHIcon()) {
            return false;
        }
        return true;
    }


    //endregion
}
