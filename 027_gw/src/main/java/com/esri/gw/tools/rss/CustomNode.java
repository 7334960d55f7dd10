/*
 * Builds a tree of arbitrary XML elements from SAX events and writes that tree out as JSON. The
 * parser calls startElement and endElement on the root, and each call is passed down through the
 * open child node until it reaches the deepest open node. When a child's element ends it receives
 * the element name as its tag name and joins this node's children list. toJson then walks the
 * finished tree, writing leaves as key/value pairs and grouping children that share a tag name
 * into arrays.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.util.json.JSONWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CustomNode extends Node {

    /**
     * Empty until the parent assigns it in endElement from the closing element's name.
     */
    String tagName = "";
    /**
     * Trimmed text of this element, captured when its own end tag arrives with no open child.
     */
    String text2 = "";
    /**
     * Completed child elements in document order; only endElement adds to it.
     */
    List<CustomNode> children = new ArrayList<CustomNode>();
    
    public String getTagName() {
        return tagName;
    }

    public void setTagName(String s) {
        tagName = s;
    }

    /**
     * With Node.flag at zero, a node without children writes its tag name and text and stops.
     * Otherwise each child either joins an array with its same-named siblings or writes itself
     * inline.
     */
    public void toJson(JSONWriter jsonwriter)
    {
    	int flag = Node.flag;
        if(children.size() == 0)
        {
            jsonwriter.key(tagName);
            jsonwriter.value(text2);
            if(flag == 0)
                return;
        }
        // Works on a copy so the removals below leave the children list unchanged and toJson can
        // be called again.
        List<CustomNode> list = new ArrayList<CustomNode>();
        for(Iterator<CustomNode> iterator = children.iterator(); iterator.hasNext();)
        {
            CustomNode childNode = iterator.next();
            list.add(childNode);
            if(flag != 0)
                break;
        }

        // children sharing a tag name are written together as a JSON array
        int i =	0;
        do
        {
            if(i >= list.size())
                break;
            CustomNode customnode = list.get(i);
            String repeatingTagName = customnode.getTagName();
            boolean repeatingTagFound = false;
            // Looks only at later entries; earlier ones have already been written and removed.
            int k = i + 1;
            do
            {
                if(k >= list.size())
                    break;
                String otherTagName = list.get(k).getTagName();
                // Matching ignores case, so "Link" and "link" end up in one array.
                if(repeatingTagName.compareToIgnoreCase(otherTagName) == 0)
                    repeatingTagFound = true;
                k++;
                if(flag != 0)
                    break;
            } while(true);

            if(repeatingTagFound)
            {
                jsonwriter.key(tagName);
                jsonwriter.array();
                jsonwriter.object();
                customnode.toJson(jsonwriter);
                // With the first entry removed, the scan below starts at index 0 and finds every
                // remaining sibling with that name.
                list.remove(customnode);
                jsonwriter.endObject();

                int j = 0;
                do
                {
                    if(j >= list.size())
                        break;
                    CustomNode sameTagNode = list.get(j);
                    if(repeatingTagName.compareToIgnoreCase(sameTagNode.getTagName()) == 0)
                    {
                        jsonwriter.object();
                        sameTagNode.toJson(jsonwriter);
                        jsonwriter.endObject();
                        list.remove(sameTagNode);
                        // A removal shifts the next entry into index j, so j is not advanced. For
                        // children a, b, a, both a's are written and removed, leaving only b.
                        if(flag == 0)
                            continue;
                    }
                    j++;
                    if(flag != 0)
                    	break;
                } while(true);

                jsonwriter.endArray();
                // Every entry this pass handled has been removed, so i stays where it is and the
                // loop goes on until the list is empty.
                if(flag == 0)
                    continue;
            }

            if(!repeatingTagFound || flag != 0)
            {
                customnode.toJson(jsonwriter);
                // A name that appears only once is written inline, without a wrapping object.
                list.remove(i);
                if(flag == 0)
                    continue;
            }

            i++;
            if(flag != 0)
            	break;
        } while(true);
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException
    {
        // A closed node with no open child takes this start event as its own element and opens
        // itself.
        if(isTagClosed() && child == null)
        {
            OpenTag();
            return;
        }
        // Any deeper start event goes to a new CustomNode child, which in turn opens or passes the
        // event further down.
        if(child == null)
            child = new CustomNode();
        if(child != null)
            child.startElement(s, attributes);
    }

    public void addCustomNode(CustomNode rssnode)
    {
        children.add(rssnode);
    }

    @Override
    public void endElement(String s)
        throws SAXException
    {
        if(child != null)
        {
            child.endElement(s);
            if(child.isTagClosed())
            {
                if(child instanceof CustomNode)
                {
                    CustomNode rssnode = (CustomNode)child;
                    // The child learns its name only here, from the end tag, because startElement
                    // never stores the name.
                    rssnode.setTagName(s);
                    addCustomNode(rssnode);
                }
                child = null;
            }
        } else
        if(isTagOpen() && child == null)
        {
            // The text is read only when this node's own element ends, so text2 holds the content
            // of this element itself.
            if(text != null)
                text2 = text.toString().trim();
            CloseTag();
        }
    }

}
