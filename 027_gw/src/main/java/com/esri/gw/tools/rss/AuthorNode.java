/*
 * Parses an author element from SAX events and collects the author's name and email. startElement
 * opens this node on its start tag when the node is closed and idle. Otherwise it creates a
 * NameNode or EmailNode child by tag name and forwards the event to it. endElement forwards to the
 * active child, copies the child's value once that child closes, and then clears the child. With
 * no child active, a matching end tag closes this node. The child field is the only routing state,
 * so at most one child receives events at a time.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings("serial")
public class AuthorNode extends Node {

    /**
     * The name of the author
     */
    String name = null;

    /**
     * The email of the Author
     */
    String email = null;

    /**
     * @return The name of the Author
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name of the Author
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The email of the Author
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email of the Author
     */
    public void setEmail(String email) {
        this.email = email;
    }


    /**
     * Handles the start of an Author Tag
     */
    @Override
    public void startElement(final String name,
                             final Attributes attributes)
            throws SAXException
    {

        try {
            //-----------------------------------------------------------------------
            //  Start this node
            //-----------------------------------------------------------------------
            if (name.equalsIgnoreCase(tagNames[2]))
            {
                // The open branch needs the node closed and no child, so a repeated start tag on
                // an already open node is not reopened and falls through to child handling.
                if (this.isTagClosed())
                {
                    if (this.child == null)
                    {
                        this.OpenTag();
                        return;
                    }

                }
            }  // end if


            //-----------------------------------------------------------------------
            //  Create a child node if none is active
            //-----------------------------------------------------------------------
            if (this.child == null)
            {
                //-----------------------------------------------------------------------
                //  Handle the name node
                //-----------------------------------------------------------------------
                if (name.equalsIgnoreCase(tagNames[1]))
                {
                    // A child is created only when none is active, so starts nested inside a
                    // child's element go to that existing child rather than replacing it.
                    this.child = new NameNode();
                }
                //-----------------------------------------------------------------------
                //  Handle the email node
                //-----------------------------------------------------------------------
                else if(name.equalsIgnoreCase(tagNames[0]))
                {
                    this.child = new EmailNode();
                }
            }

            //-----------------------------------------------------------------------
            //  Pass it on
            //-----------------------------------------------------------------------
            if (this.child != null)
            {
                // The start tag that just created the child is forwarded to it as well, which lets
                // the child open itself on that same event.
                this.child.startElement(name, attributes);
            }


        } catch (SAXException ex){
            throw ex;

        }

    }

    /**
     * Handles the end of an Author Tag
     */
    @Override
    public void endElement(String name)
            throws SAXException
    {


        try {
        //-----------------------------------------------------------------------
        //  Set the name
        //-----------------------------------------------------------------------
        if (this.text != null &&
            this.name == null &&
            this.email == null)
        {
            // Trimmed text directly inside the element becomes the name only while neither name
            // nor email is set. Once a child has supplied either value, later end events no longer
            // overwrite the name from raw text.
            this.setName(this.text.toString().trim());
        }

        //-----------------------------------------------------------------------
        //  Check for the ending of a child node
        //-----------------------------------------------------------------------
        if (this.child != null)
        {
            // The end event goes to the active child first. This node's own end tag is checked
            // only in the branch where no child is active, so an end tag reaching this node while
            // a child is active goes to that child.
            this.child.endElement(name);

            //-----------------------------------------------------------------------
            //  If the child node is closed, grab the data...
            //-----------------------------------------------------------------------
            if (child.isTagClosed() == true)
            {
                //-----------------------------------------------------------------------
                //  Store the Name Node
                //-----------------------------------------------------------------------
                if (this.child instanceof NameNode)
                {
                    // The value is copied only after the child reports its tag closed, so a
                    // NameNode or EmailNode still mid-element contributes nothing yet.
                    this.setName(((NameNode) this.child).getName());
                }

                //-----------------------------------------------------------------------
                //  Store the Email Node
                //-----------------------------------------------------------------------
                if (this.child instanceof EmailNode)
                {
                    this.setEmail(((EmailNode) this.child).getEmail());
                }

                //-----------------------------------------------------------------------
                //  Reset the child
                //-----------------------------------------------------------------------
                this.child = null;
            }

        }
        else
        {

            //-----------------------------------------------------------------------
            //  Closing of this node's tag
            //-----------------------------------------------------------------------
            if (name.equalsIgnoreCase(tagNames[3]))
            {
                //-----------------------------------------------------------------------
                //  If we're good to go, close the Tag
                //-----------------------------------------------------------------------
                if (this.isTagOpen() == true)
                {
                    if (this.child == null)
                    {
                        this.CloseTag();
                        return;
                    }
                }
            }
        }

        } catch (SAXException ex){
            throw ex;

        }


    }


    /**
     * Joins whatever is set. With name "A" and email "e" this gives "A e", with only the name it
     * gives "A " with a trailing space, and with neither it gives an empty string.
     */
    public String getAuthorAndEmail()
    {
        String aeList = "";

        //-----------------------------------------------------------------------
        //  Check the name
        //-----------------------------------------------------------------------
        if (this.name != null)
        {
            aeList += this.name + " ";
        }

        //-----------------------------------------------------------------------
        //  Check the email
        //-----------------------------------------------------------------------
        if (this.email != null)
        {
            aeList += this.email;
        }

        return aeList;
    }




    /**
     * Index use as the code shows: entry 0 selects the email child and entry 1 the name child,
     * entry 2 opens this node and entry 3 closes it. All comparisons ignore case.
     */
    private static final String[] tagNames;

    // Tag names are stored encoded and XOR-decoded with a rotating five-value key
    static
    {
        String[] encoded = { "", "", "", "" };
        tagNames = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                // The key depends only on the character position. For example, index 7 gives 7 % 5
                // = 2 and key 3, and index 9 falls to the default key 55.
                switch (i % 5)
                {
                    case 0:  key = 76; break;
                    case 1:  key = 110; break;
                    case 2:  key = 3; break;
                    case 3:  key = 61; break;
                    default: key = 55; break;
                }
                // XOR with the same key restores the value it was applied to, so a single pass per
                // character yields the stored tag name.
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning returns the pooled canonical instance, but the matching code uses
            // equalsIgnoreCase, so correctness does not depend on reference identity.
            tagNames[n] = new String(chars).intern();
        }
    }

}
