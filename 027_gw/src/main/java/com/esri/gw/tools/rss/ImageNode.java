package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// <summary>
/// RSS Image element
/// </summary>
public class ImageNode extends Node
{

    /// <summary>
    /// Initializes a new instance of the ImageNode class.
    /// </summary>
    public ImageNode()
    {
    }

    String image = "";

    /// <summary>
    /// Returns the image string.
    /// </summary>
    public String getImage()
    {
        return image;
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
                this.image = "";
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
            image = text.toString().trim();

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
                    key = 42;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 84;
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
