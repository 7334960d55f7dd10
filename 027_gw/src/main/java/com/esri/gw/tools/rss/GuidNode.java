package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// <summary>
/// Represents an RSS GUID element
/// </summary>
public class GuidNode extends Node
{

    /// <summary>
    /// Initializes a new instance of the GuidNode class.
    /// </summary>
    public GuidNode()
    {
    }

    String guid = "";

    /// <summary>
    /// Returns the GUID.
    /// </summary>
    public String getGuid()
    {
        return guid;
    }

    /// <summary>
    /// Override this method to handle begin element event.
    /// </summary>
    /// <param name="localName">The local name (without prefix), or the empty string if Namespace processing is not being
    /// performed.</param>
    /// <param name="attrs">The attributes attached to the element. </param>
    @Override
    public void startElement(String localName, Attributes attrs) throws SAXException
    {
        if (localName.equalsIgnoreCase(tagNames[0]) && isTagClosed())
        {
            if (child == null)
            {
                this.guid = "";
                OpenTag();
            }
        }
    }

    /// <summary>
    /// Override this method to handle end element event.
    /// </summary>
    /// <param name="localName">The local name (without prefix), or the empty string if Namespace processing is not being
    /// performed.</param>
    @Override
    public void endElement(String localName) throws SAXException
    {
        if (text != null)
            guid = text.toString().trim();

        if (localName.equalsIgnoreCase(tagNames[1]) && isTagOpen())
        {
            if (child == null)
                CloseTag();
        }
    }

    /// <summary>
    /// Reverses the XOR encoding of a stored tag name.
    /// </summary>
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] tagNames;
    static
    {
        int i = 0;
        String[] names = new String[2];
        names[i++] = decode("");
        names[i++] = decode("");
        tagNames = names;
    }
}
