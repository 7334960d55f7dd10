/*
 * Builds a balloon style from SAX events. The node opens on its own tag, then for each recognised
 * child tag it creates a dedicated child node and forwards every later start and end event to it.
 * When that child reports closed, the node copies the child's background colour, text colour or
 * text into itself and drops the child. Because there is a single child field, only one child is
 * parsed at a time. Parsed styles can then be copied with clone, layered with override, or
 * compared field by field with isEquals.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BalloonStyleNode
        extends Node
{

    /**
     * Starts as a fresh Color from the constructor and is replaced by the child's Color when a
     * background-colour child closes.
     */
    private Color bgColor;
    private Color textColor;
    private String text;
    private static final String[] tagNames = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()};


    public BalloonStyleNode(Utils utils)
    {
        super();
        this.utils = utils;
        bgColor = new Color();
        textColor = new Color();
        setBodyStore(false);
        // The text colour starts from the constant in tagNames[5], so a style with no text-colour
        // child still carries that default.
        textColor.setColor(tagNames[5]);
    }


    public Color getBgColor()
    {
        return bgColor;
    }


    public void setBgColor(Color bgColor)
    {
        this.bgColor = bgColor;
    }


    public Color getTextColor()
    {
        return textColor;
    }


    public void setTextColor(Color textColor)
    {
        this.textColor = textColor;
    }


    public String getText()
    {
        return text;
    }


    public void setText(String text)
    {
        this.text = text;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (name.equalsIgnoreCase(tagNames[0])
            && isTagClosed()
            && child == null)
        {
            // The attribute named by tagNames[1] supplies the id, and an id is generated when that
            // attribute is absent.
            String id = attributes.getValue(tagNames[1]);
            setId(id == null ? utils.generateId() : id);
            OpenTag();
            // Returning here keeps the opening tag from also being offered to the child dispatch
            // below.
            return;
        }
        // stops at the first matching tag unless GeometryNode.breakAfterMatch is set
        matched:
        {
            // A new child is chosen only when none is active; while one is active, every event
            // goes straight to it.
            if (child == null)
            {
                if (name.equalsIgnoreCase(tagNames[3]))
                {
                    child = new BgColorNode(utils);
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[2]))
                {
                    child = new TextColorNode(utils);
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[4]))
                {
                    child = new TextNode(utils);
                }
            }
        }
        if (child != null)
        {
            // The child receives the same start event that created it, so it opens itself on its
            // own tag.
            child.startElement(name, attributes);
        }
    }


    @Override
    public void endElement(String name)
            throws SAXException
    {
        if (child != null)
        {
            child.endElement(name);
            // Values are copied only once the child has seen its own closing tag; until then it
            // keeps receiving events.
            if (child.isTagClosed())
            {
                if (child instanceof BgColorNode)
                {
                    BgColorNode bgColorNode = (BgColorNode) child;
                    setBgColor(bgColorNode.getBgColor());
                    if (!GeometryNode.breakAfterMatch)
                    {
                        child = null;
                        return;
                    }
                }
                if (child instanceof TextColorNode)
                {
                    TextColorNode textColorNode = (TextColorNode) child;
                    setTextColor(textColorNode.getTextColor());
                    if (!GeometryNode.breakAfterMatch)
                    {
                        child = null;
                        return;
                    }
                }
                if (child instanceof TextNode)
                {
                    TextNode textNode = (TextNode) child;
                    setText(textNode.getText());
                }
                // Clearing the child lets the next sibling tag be dispatched, and the return keeps
                // this end event from being tested as this node's own closing tag.
                child = null;
                return;
            }
        }
        // The node closes only on its own tag and only when no child is active, so an unfinished
        // child cannot end this node early.
        if (name.equalsIgnoreCase(tagNames[0]) &&
                isTagOpen() &&
                child == null)
        {
            CloseTag();
        }
    }


    @Override
    public BalloonStyleNode clone()
    {
        // The copy is a new node, but it shares the same Color objects with this one, so calling
        // setColor on either changes both.
        BalloonStyleNode node = new BalloonStyleNode(utils);
        node.setId(getId());
        node.setTargetId(getTargetId());
        node.setBgColor(getBgColor());
        node.setTextColor(getTextColor());
        node.setText(getText());
        return node;
    }


    public void override(BalloonStyleNode style)
    {
        // Null fields of style leave this node's values unchanged, and the Color objects that are
        // assigned are shared, not copied. Example: a style with only text set replaces the text
        // and keeps both colours.
        if (style == null)
        { return; }
        if (style.bgColor != null)
        {
            bgColor = style.bgColor;
        }
        if (style.text != null)
        {
            text = style.text;
        }
        if (style.textColor != null)
        { textColor = style.textColor; }
    }


    /**
     * Two fields that are both null count as equal, and one null against a value counts as
     * different. Colours are compared with Color.isEquals and text is compared ignoring case.
     * balloonStyle itself must not be null.
     */
    public boolean isEquals(BalloonStyleNode balloonStyle)
    {
        Color bgColor1 = this.getBgColor();
        Color bgColor2 = balloonStyle.getBgColor();
        if ((bgColor1 == null || bgColor2 == null) && bgColor1 != bgColor2)
        {
            return false;
        }
        if (bgColor1 != null && bgColor2 != null && !bgColor1.isEquals(bgColor2))
        { return false; }
        Color textColor1 = this.getTextColor();
        Color textColor2 = balloonStyle.getTextColor();
        if ((textColor1 == null || textColor2 == null) && textColor1 != textColor2)
        {
            return false;
        }
        if (textColor1 != null && textColor2 != null && !textColor1.isEquals(textColor2))
        { return false; }
        String text1 = this.getText();
        String text2 = balloonStyle.getText();
        if ((text1 == null || text2 == null) && text1 != text2)
        {
            return false;
        }
        if (text1 != null && text2 != null && !text1.equalsIgnoreCase(text2))
        { return false; }
        return true;
    }
}
