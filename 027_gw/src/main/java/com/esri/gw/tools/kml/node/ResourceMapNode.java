/*
 * Gathers AliasNode children into a list while tracking its own open state through the base Node.
 * The element matching tagNames[1] opens the node and starts an empty list. Each element matching
 * tagNames[0] creates an AliasNode, which receives every event until it closes and is then
 * appended. The element matching tagNames[2] closes this node only when no alias is in progress.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResourceMapNode extends Node{
    
    private static final String[] tagNames = {
        decode(""), decode(""), decode("")
    };

    // Reverses the XOR masking applied to the tag names.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ResourceMapNode(Utils utils) {
        super();
        setBodyStore(false);
        this.utils = utils;
    }
    
    /**
     * Stays null until the opening element is seen, and each reopening replaces it with a new
     * empty list.
     */
    List<AliasNode> aliases;
    
    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null) {
            aliases = new ArrayList<AliasNode>();
            OpenTag();
            return;
        }
        if (child == null && name.equalsIgnoreCase(tagNames[0])) {
            child = new AliasNode(utils);
        }
        if (child != null) {
            // Forwarding the same start event lets the new alias open itself.
            child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (child != null) {
            child.endElement(name);
            if (child.isTagClosed()) {
                if (child instanceof AliasNode) {
                    AliasNode node = (AliasNode) child;
                    // Aliases are appended in document order, and duplicates are kept.
                    aliases.add(node);
                }
                child = null;
            }
            // An end event that arrives while an alias is active never closes this node.
            return;
        }

        if (name.equalsIgnoreCase(tagNames[2])) {
            if (!isTagOpen() || child != null) {
                return;
            }
            CloseTag();
        }
    }
}
