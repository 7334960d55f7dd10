package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// <summary>
/// Represents an XML id element
/// </summary>
public class IdNode extends Node
{

    /// <summary>
    /// Initializes a new instance of the IdNode class.
    /// </summary>
    public IdNode()
    {
    }
    String idText = "";

    /// <summary>
    /// Returns the id string.
    /// </summary>
    public String getId()
    {
        return idText;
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
        if (localName.equalsIgnoreCase(tagNames[1]) && isTagClosed())
        {
            if (child == null)
            {
                this.idText = "";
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
            idText = text.toString().trim();

        if (localName.equalsIgnoreCase(tagNames[0]) && isTagOpen())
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
                    key = 29;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 90;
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
