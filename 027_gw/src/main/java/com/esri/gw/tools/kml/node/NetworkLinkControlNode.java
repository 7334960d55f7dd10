/*
 * Parses one KML element from SAX events and builds typed child nodes for the sub-elements it
 * recognises. startElement opens this node when a start name matches. While no child is active, it
 * picks a child class by comparing the name against tagNames, and every start event is then
 * forwarded to the active child. endElement forwards to that child; once the child reports its tag
 * closed, the child is filed in the typed field for its class and the child slot is cleared so the
 * next sibling can start. The node closes itself on a matching end name only when no child is
 * active. The child, utils and open/closed state come from the inherited Node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NetworkLinkControlNode extends Node {

    /**
     * Passes false to setBodyStore and keeps utils so every child created in startElement shares
     * it.
     */
    public NetworkLinkControlNode(Utils utils) {
        this.setBodyStore(false);
        this.utils = utils;
    }

    /**
     * Each field holds the last finished child of its kind and stays null until one closes; a
     * later sibling of the same kind replaces the earlier one.
     */
    MinRefreshPeriodNode minRefreshPeriodNode = null;
    MaxSessionLengthNode maxSessionLengthNode = null;
    CookieNode cookieNode = null;
    MessageNode messageNode = null;
    LinkNameNode linkNameNode = null;
    LinkDescriptionNode linkDescriptionNode = null;
    DescriptionNode descriptionNode = null;
    LinkSnippetNode linkSnippetNode = null;
    ExpiresNode expiresNode = null;
    UpdateNode updateNode = null;
    LookAtNode lookAtNode = null;
    /**
     * Set by either a TimeSpanNode or a TimeStampNode, whichever closed last.
     */
    TimePrimitiveNode timePrimitiveNode = null;

    /**
     * Getters return null when that sub-element never closed or when this node was reopened after
     * it.
     */
    public MinRefreshPeriodNode getMinRefreshPeriodNode() {
        return minRefreshPeriodNode;
    }

    public MaxSessionLengthNode getMaxSessionLengthNode() {
        return maxSessionLengthNode;
    }

    public CookieNode getCookieNode() {
        return cookieNode;
    }

    public MessageNode getMessageNode() {
        return messageNode;
    }

    public LinkNameNode getLinkNameNode() {
        return linkNameNode;
    }

    public LinkDescriptionNode getLinkDescriptionNode() {
        return linkDescriptionNode;
    }

    public LinkSnippetNode getLinkSnippetNode() {
        return linkSnippetNode;
    }

    public ExpiresNode getExpiresNode() {
        return expiresNode;
    }

    public UpdateNode getUpdateNode() {
        return updateNode;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {


        // Opens only when this node is closed and idle; clearing the fields first keeps children
        // of an earlier element from showing through after the node is reopened.
        if (name.equalsIgnoreCase(tagNames[6])&&isTagClosed() && child == null) {
            this.minRefreshPeriodNode = null;
            maxSessionLengthNode = null;
            cookieNode = null;
            messageNode = null;
            linkNameNode = null;
            linkDescriptionNode = null;
            linkSnippetNode = null;
            expiresNode = null;
            updateNode = null;
            OpenTag();
        } else if (child == null &&  name.equalsIgnoreCase(this.tagNames[2])) {
            child = new MinRefreshPeriodNode(utils);

        } else if (child == null &&  name.equalsIgnoreCase(this.tagNames[10])) {
            child = new MaxSessionLengthNode(utils);

        } else if (child == null &&  name.equalsIgnoreCase(this.tagNames[5])) {
            child = new CookieNode(utils);

        } else if (child == null &&  name.equalsIgnoreCase(this.tagNames[1])) {
            child = new MessageNode(utils);

        }
        else if (child == null &&  name.equalsIgnoreCase(this.tagNames[11])) {
            child = new LinkNameNode(utils);

        }
        else if (child == null &&  name.equalsIgnoreCase(this.tagNames[0])) {
            child = new LinkDescriptionNode(utils);

        }
        else if (child == null &&  name.equalsIgnoreCase(this.tagNames[7])) {
            child = new LinkSnippetNode(utils);

        }else if (child == null &&  name.equalsIgnoreCase(this.tagNames[3])) {
            child = new ExpiresNode(utils);

        }else if (child == null &&  name.equalsIgnoreCase(this.tagNames[4])) {
            child = new LookAtNode(utils);

        } else if (child == null &&  name.equalsIgnoreCase(this.tagNames[8])) {
            child = new TimeSpanNode(utils);

        } else if (child == null &&  name.equalsIgnoreCase(this.tagNames[9])) {
            child = new TimeStampNode(utils);

        }

        // A freshly created child also receives this same start event so it can open its own tag;
        // an unrecognised name with no active child is ignored.
        if (child != null) {
            child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {


        // The child sees every end event, nested ones included, until it reports its own tag
        // closed.
        if (child != null) {
            child.endElement(name);
            if (child.isTagClosed()) {
                // The instanceof chain routes the finished child into the field matching its
                // runtime class; a class not listed is dropped when child is cleared.
                if (child instanceof MinRefreshPeriodNode)  {
                    this.minRefreshPeriodNode = (MinRefreshPeriodNode)child;
                }  else if (child instanceof MaxSessionLengthNode)  {
                    this.maxSessionLengthNode = (MaxSessionLengthNode)child;
                } else if (child instanceof CookieNode)  {
                    this.cookieNode = (CookieNode)child;
                }
                else if (child instanceof MessageNode)  {
                    this.messageNode = (MessageNode)child;
                }
                else if (child instanceof LinkNameNode)  {
                    this.linkNameNode = (LinkNameNode)child;
                }else if (child instanceof LinkDescriptionNode)  {
                    this.linkDescriptionNode = (LinkDescriptionNode)child;
                }else if (child instanceof DescriptionNode)  {
                    this.descriptionNode = (DescriptionNode)child;
                }else if (child instanceof LinkSnippetNode)  {
                    this.linkSnippetNode = (LinkSnippetNode)child;
                }else if (child instanceof ExpiresNode)  {
                    this.expiresNode = (ExpiresNode)child;
                }else if (child instanceof UpdateNode)  {
                    this.updateNode = (UpdateNode)child;
                }else if (child instanceof LookAtNode)  {
                    this.lookAtNode = (LookAtNode)child;
                }else if (child instanceof TimeSpanNode)  {
                    this.timePrimitiveNode = (TimeSpanNode)child;
                }else if (child instanceof TimeStampNode)  {
                    this.timePrimitiveNode = (TimeStampNode)child;
                }


                // Clearing the slot lets startElement create the next sibling; without it, all
                // later start events would go to the finished child.
                child = null;
            }
        } else {
            // With no active child, an end name closes this node only if it matches tagNames[12]
            // and the node is open; anything else is dropped.
            if (name.equalsIgnoreCase(tagNames[12])&& isTagOpen() && child == null) {
                CloseTag();
            }
        }



    }

    private static final String[] tagNames;

    // Decodes the element names compared in startElement and endElement.
    static {
        // Builds the 13-entry name table; each pass of the loop turns value into one entry, and
        // next_case says which slot it goes in.
        String[] strings = new String[13];
        int string_index = 0;
        int next_case = -1;
        String value = "";
    label_loop:
        while (true) {
            // Works on a char copy, so value itself is only replaced once the whole pass is done.
            char value_char[] = value.toCharArray();
            int value_char_length = value_char.length;
            // Each char is XORed with a key picked by its position modulo 5, so positions 0, 5 and
            // 10 share one key, positions 1, 6 and 11 the next, and the five keys repeat in that
            // cycle.
            for (int value_char_index = 0; value_char_index < value_char_length; value_char_index++) {
                int value_char_character = value_char[value_char_index];
                switch (value_char_index % 5) {
                    case 0:
                        value_char[value_char_index] = (char) (value_char_character ^ 0x15);
                        break;
                    case 1:
                        value_char[value_char_index] = (char) (value_char_character ^ 0x3b);
                        break;
                    case 2:
                        value_char[value_char_index] = (char) (value_char_character ^ 0x17);
                        break;
                    case 3:
                        value_char[value_char_index] = (char) (value_char_character ^ 0x5d);
                        break;
                    default:
                        value_char[value_char_index] = (char) (value_char_character ^ 0x5f);
                        break;
                }
            }
            value = new String(value_char);
            // Interning makes equal entries share one String instance; the lookups still compare
            // content through equalsIgnoreCase.
            value = value.intern();
            // Trace: next_case starts at -1, so the default branch fills slot 0 and sets next_case
            // to 0. Case k then fills slot k+1, so case 10 fills slot 11, and case 11 fills slot
            // 12 and leaves the loop after 13 passes.
            switch (next_case) {
                case 0: {
                    strings[string_index] = value;
                    string_index = 2;
                    // Resetting value here supplies the next pass with its input before control
                    // jumps back to the top of the loop.
                    value = "";
                    next_case = 1;
                    continue label_loop;
                }

                case 1: {
                    strings[string_index] = value;
                    string_index = 3;
                    value = "";
                    next_case = 2;
                    continue label_loop;
                }

                case 2: {
                    strings[string_index] = value;
                    string_index = 4;
                    value = "";
                    next_case = 3;
                    continue label_loop;
                }

                case 3: {
                    strings[string_index] = value;
                    string_index = 5;
                    value = "";
                    next_case = 4;
                    continue label_loop;
                }

                case 4: {
                    strings[string_index] = value;
                    string_index = 6;
                    value = "";
                    next_case = 5;
                    continue label_loop;
                }

                case 5: {
                    strings[string_index] = value;
                    string_index = 7;
                    value = "";
                    next_case = 6;
                    continue label_loop;
                }

                case 6: {
                    strings[string_index] = value;
                    string_index = 8;
                    value = "";
                    next_case = 7;
                    continue label_loop;
                }

                case 7: {
                    strings[string_index] = value;
                    string_index = 9;
                    value = "";
                    next_case = 8;
                    continue label_loop;
                }

                case 8: {
                    strings[string_index] = value;
                    string_index = 10;
                    value = "";
                    next_case = 9;
                    continue label_loop;
                }

                case 9: {
                    strings[string_index] = value;
                    string_index = 11;
                    value = "";
                    next_case = 10;
                    continue label_loop;
                }

                case 10: {
                    strings[string_index] = value;
                    string_index = 12;
                    value = "";
                    next_case = 11;
                    continue label_loop;
                }

                case 11: {
                    strings[string_index] = value;
                    // Case 11 sets neither string_index nor next_case because this pass is the
                    // last; breaking the labelled loop ends the table build.
                    break label_loop;
                }

                default: {
                    strings[string_index] = value;
                    string_index = 1;
                    value = "";
                    next_case = 0;
                    continue label_loop;
                }
            }
        }
        // Assigned once, after all 13 slots are filled, so the static final field never refers to
        // a partly built array.
        tagNames = strings;
    }
}
