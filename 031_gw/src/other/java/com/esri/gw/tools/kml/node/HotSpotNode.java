/*
 * Turns one element into an XY hot spot read entirely from the attributes of its opening tag. x
 * and y are parsed as doubles and the x and y units as UnitsEnum constants, each falling back to a
 * default when missing or unparsable. startElement creates the XY and opens the node, and
 * endElement closes it on the matching name. getHotSpot returns null until an opening tag has been
 * accepted.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// <summary>
/// represents KML's element HotSpot
/// </summary>
public class HotSpotNode extends Node {

    //region Fields

    /// <summary>
    /// the hotspot
    /// </summary>
    XY hotSpot;


    //endregion

    //region Properties

    /// <summary>
    /// gets the hotspot (default null)
    /// </summary>
    public XY getHotSpot() {
        return this.hotSpot;
    }

    //endregion

    //region Methods

    /// <summary>
    /// constructor
    /// </summary>
    public HotSpotNode() {
        // No text content is used, since every value comes from attributes, so body storing is
        // off.
        setBodyStore(false);
    }

    /// <summary>
    /// callback for Sax's handler method startElement
    /// </summary>
    /// <param name="qName"></param>
    /// <param name="attributes"></param>
    @Override
    public void startElement(String qName, org.xml.sax.Attributes attributes) throws SAXException {
        // The event is ignored unless the name matches strings[2], the node is still closed and no
        // child is set, so a second opening while open is dropped.
        if(!qName.equalsIgnoreCase(HotSpotNode.strings[2])
                || !isTagClosed()
                || this.child != null) {
            return;
        }
        // A fresh XY is created on each opening, so values from an earlier element never carry
        // over.
        this.hotSpot = new XY();

        // Double.valueOf throws on an absent (null) or unparsable value, and any exception sets
        // 0.0. For example, 12.5 is kept, while abc gives 0.0.
        try {String string = attributes.getValue("");
            this.hotSpot.setX(Double.valueOf(string));
        }
        catch(Exception exception) {
            this.hotSpot.setX(0.0);
        }

        try {String string = attributes.getValue("");
            this.hotSpot.setY(Double.valueOf(string));
        }
        catch(Exception exception) {
            this.hotSpot.setY(0.0);
        }

        // Enum.valueOf needs the exact constant name, case included. A missing or differently
        // spelled value therefore falls back to fraction.
        try {
            String string = attributes.getValue(HotSpotNode.strings[1]);
            this.hotSpot.setXUnits(UnitsEnum.valueOf(string));
        }
        catch(Exception exception) {
            this.hotSpot.setXUnits(UnitsEnum.fraction);
        }

        try {
            String string = attributes.getValue(HotSpotNode.strings[0]);
            this.hotSpot.setYUnits(UnitsEnum.valueOf(string));
        }
        catch(Exception exception) {
            this.hotSpot.setYUnits(UnitsEnum.fraction);
        }

        // The node opens even when every attribute failed, leaving a hot spot of 0.0, 0.0 in
        // fraction units.
        OpenTag();
    }

    /// <summary>
    /// callback for Sax's handler method endElement
    /// </summary>
    /// <param name="qName"></param>
    @Override
    public void endElement(String qName) throws SAXException {
        // The node closes only on its own name while open and with no child; other end events
        // leave it open.
        if(!qName.equalsIgnoreCase(HotSpotNode.strings[2])
                || !isTagOpen()
                || this.child != null) {
            return;
        }
        CloseTag();
    }

    //endregion

    private static final String[] strings;

    static {
        // Three slots are filled in order 0, 1, 2 by a loop shaped like the one in IconStyleNode
        // but with its own five key values. strings is assigned once slot 2 is written.
        String[] decoded = new String[3];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int state = -1;
        outer:
        while(true) {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int offset = 0;
            int limit = length;
            char[] buffer = chars;
            boolean decodeNow = length <= 1;
            while (true) {
                if(decodeNow) {
                    //decryption
                    char[] letters = buffer;
                    int index = offset;
                    while (true) {
                        char letter = letters[index];
                        int keyByte;
                        switch (offset % 5) {
                            case 0:
                                keyByte = 39;
                                break;
                            case 1:
                                keyByte = 4;
                                break;
                            case 2:
                                keyByte = 93;
                                break;
                            case 3:
                                keyByte = 111;
                                break;
                            default:
                                keyByte = 11;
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
}
