/*
 * Builds an Icon object from an element and its children during SAX parsing. The opening tag
 * matching strings[1] creates the Icon, with its id taken from an attribute or generated. Later
 * start events create one child node per recognised name and are forwarded to it. When that child
 * reports closed, its value is written into the Icon and the child is dropped. The matching end
 * event closes the node; getIcon returns null before any opening.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Icon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// <summary>
// represents KML's element Icon
// </summary>
public class IconNode extends Node {

    //region Fields

    // <summary>
    // the icon
    // </summary>
    Icon icon;

    //endregion

    //region Properties

    // <summary>
    // gets the icon
    // </summary>
    public Icon getIcon() {
        return this.icon;
    }

    //endregion

    //region Methods

    // <summary>
    // constructor
    // </summary>
    public IconNode() {
        // Content arrives through child nodes, not this element's own text, so body storing is
        // off.
        setBodyStore(false);
    }

    // <summary>
    // callback for Sax's handler method startElement
    // </summary>
    // <param name="qName"></param>
    // <param name="attributes"></param>
    @Override
    public void startElement(String qName, org.xml.sax.Attributes attributes) throws SAXException {
        // when set, every element name is tested even after a match
        boolean fallThrough = GeometryNode.fallThrough;

        // The node opens only from the closed state with no active child. Each opening replaces
        // icon with a new Icon, discarding any earlier one.
        if(qName.equalsIgnoreCase(IconNode.strings[1])
                && isTagClosed()
                && child == null) {
            this.icon = new Icon();
            String id = attributes.getValue(IconNode.strings[5]);
            if(id == null) {
                // An absent id attribute is replaced by one from the static Utils.generateId.
                id = Utils.generateId();
            }
            this.icon.setId(id);
            OpenTag();
            return;
        }
        else {
            matching:
            if(child == null) {
                // Eight tests run in order: HRefNode, four Gx nodes, RefreshModeNode,
                // RefreshIntervalNode and ViewRefreshModeNode. With fallThrough false the first
                // match wins; with it true a later match replaces the child.
                if(qName.equalsIgnoreCase(IconNode.strings[3])) {
                    this.child = new HRefNode();
                    if(!fallThrough) {
                        break matching;
                    }
                }

            if(qName.equalsIgnoreCase("")) {
                this.child = new GxXNode();
                if(!fallThrough) {
                    break matching;
                }
            }

            if(qName.equalsIgnoreCase("")) {
                this.child = new GxYNode();
                if(!fallThrough) {
                    break matching;
                }
            }

            if (qName.equalsIgnoreCase("")) {
                this.child = new GxWNode();
                if(!fallThrough) {
                    break matching;
                }
            }

            if (qName.equalsIgnoreCase("")) {
                this.child = new GxHNode();
                if(!fallThrough) {
                    break matching;
                }
            }

            if (qName.equalsIgnoreCase(IconNode.strings[4])) {
                this.child = new RefreshModeNode();
                if(!fallThrough) {
                    break matching;
                }
            }

                if(qName.equalsIgnoreCase(IconNode.strings[0])) {
                    this.child = new RefreshIntervalNode();
                    if(!fallThrough) {
                        break matching;
                    }
                }
                if (qName.equalsIgnoreCase(IconNode.strings[2])) {
                    this.child = new ViewRefreshModeNode();
                }
            }
        }
        // Forwarding the creating event lets the new child open itself. With no match, child stays
        // null and the event is dropped.
        if(child != null) {
            child.startElement(qName, attributes);
        }
    }

    // <summary>
    // callback for Sax's handler method endElement
    // </summary>
    // <param name="qName"></param>
    @Override
    public void endElement(String qName) throws SAXException {
        boolean fallThrough = GeometryNode.fallThrough;

        // Every end event goes to an active child first.
        if(child != null) {
            child.endElement(qName);
            // Only a closed child holds a complete value. Until then, end events of its nested
            // elements leave icon untouched.
            if(child.isTagClosed()) {
                matching:
                {
                    // Each branch writes into icon, which exists only once this node's own opening
                    // tag has been seen. Children are therefore expected inside an opened element.
                    if(child instanceof HRefNode) {
                        HRefNode childHRefNode = (HRefNode)child;
                        icon.setHref(childHRefNode.getHRef());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    // The Gx children fill the Icon through setX, setY, setW and setH.
                    if (child instanceof GxXNode) {
                        GxXNode childNode = (GxXNode) child;
                        icon.setX(childNode.getGxX());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    if (child instanceof GxYNode) {
                        GxYNode childNode = (GxYNode) child;
                        icon.setY(childNode.getGxY());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    if (child instanceof GxWNode) {
                        GxWNode childNode = (GxWNode) child;
                        icon.setW(childNode.getGxW());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    if (child instanceof GxHNode) {
                        GxHNode childNode = (GxHNode) child;
                        icon.setH(childNode.getGxH());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    if(child instanceof RefreshModeNode) {
                        RefreshModeNode childNode = (RefreshModeNode)child;
                        icon.setRefreshMode(childNode.getRefreshMode());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    if(child instanceof RefreshIntervalNode) {
                        RefreshIntervalNode childNode = (RefreshIntervalNode)child;
                        icon.setRefreshInterval(childNode.getRefreshInterval());
                        if(!fallThrough) {
                            break matching;
                        }
                    }
                    if(child instanceof ViewRefreshModeNode) {
                        ViewRefreshModeNode childNode = (ViewRefreshModeNode)child;
                        icon.setViewRefreshMode(childNode.getViewRefreshMode());
                    }
                }
                // Clearing child lets the next sibling create its own child. The return keeps this
                // end event from also closing this node.
                child = null;
                return;
            }
        }
        // Closing needs the matching name, an open node and no active child.
        if(qName.equalsIgnoreCase(IconNode.strings[1])
                && isTagOpen()
                && child == null) {
            CloseTag();
        }
    }

    //endregion

    private static final String[] strings;

    static {
        // Six slots are filled in order 0 to 5. State -1 starts at the default case, and case 4
        // writes the last slot and publishes the array to strings.
        String[] decoded = new String[6];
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
                    int counter = offset;
                    while (true) {
                        char letter = letters[counter];
                        int keyByte;
                        // The key for each character is chosen by its position modulo 5 from the
                        // five values below, and the character is XORed with it in place.
                        switch (offset % 5) {
                            case 0:
                                keyByte = 91;
                                break;
                            case 1:
                                keyByte = 49;
                                break;
                            case 2:
                                keyByte = 119;
                                break;
                            case 3:
                                keyByte = 63;
                                break;
                            default:
                                keyByte = 45;
                                break;
                        }
                        letters[counter] = (char)(letter ^ keyByte);
                        offset++;
                        if(limit != 0) {
                            break;
                        }
                        letters = buffer;
                        counter = limit;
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
