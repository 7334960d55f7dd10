/*
 * Parses the trimmed text of one element into a Date through this node's own Utils instance. The
 * date is reset to null each time the tag opens, so getBegin returns null until a value has been
 * read.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BeginNode
        extends Node
{

    private Utils utils;
    Date begin;
    private static final String tagName = "".intern();


    public BeginNode()
    {
        super();
        utils = new Utils();
        begin = null;
    }


    public Date getBegin()
    {
        return begin;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (name.equalsIgnoreCase(tagName)
                && isTagClosed()
                && child == null)
        {
            begin = null;
            OpenTag();
        }
    }


    @Override
    public void endElement(String name)
            throws SAXException
    {
        if (textBuffer != null)
        {
            // begin takes whatever Utils.parseDate returns for the trimmed text, and an element
            // with a null textBuffer leaves begin at null.
            begin = utils.parseDate(textBuffer.toString()
                                              .trim());
        }
        if (name.equalsIgnoreCase(tagName) && isTagOpen()
                && child == null)
        {
            CloseTag();
        }
    }

}
