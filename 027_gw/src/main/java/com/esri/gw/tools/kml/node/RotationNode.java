/*
 * Records a single numeric rotation value while SAX events pass through this node. startElement
 * opens the node on a matching tag and resets the value to zero. endElement parses the collected
 * body text into the value and then closes the node on its own matching tag. The two tag names are
 * built once by a static decoder and shared by all instances.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RotationNode extends Node {

    /**
     * Stores the given Utils in the inherited utils field.
     */
    public RotationNode(Utils route) {
        this.utils = route;
    }

   
    /**
     * Reset to 0.0 when the node opens and overwritten on every endElement call, so it holds the
     * result of the most recent parse.
     */
    double rotation = 0.0;
    /**
     * Slot 0 holds the name that closes the node and slot 1 the name that opens it.
     */
    private static final String[] tagNames;

    // Decodes the tag names matched by this node.
    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        // Each pass XORs one string in place and stores it. The first pass (step -1) fills slot 0
        // and queues the next string. The second pass (step 0) fills slot 1 and publishes the
        // array.
        decode: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int done;
            if (length == 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The key repeats every five characters, so position 7 uses the case 2
                        // key.
                        switch (pos % 5) {
                            case 0:
                                key = 89;
                                break;
                            case 1:
                                key = 49;
                                break;
                            case 2:
                                key = 22;
                                break;
                            case 3:
                                key = 10;
                                break;
                            default:
                                key = 65;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    done = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int index = limit;
                    switch (step) {
                        case 0:
                            target[slot] = value;
                            tagNames = decoded;
                            break decode;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                done = 0;
            }
        }
    }

    public double getRotation(){
    return this.rotation;
    }

    @Override
    public void startElement(String qname, Attributes atts) throws SAXException {

        // Opens only when the name matches case-insensitively, no tag is already open and there is
        // no child node.
        if (qname.equalsIgnoreCase(tagNames[1]) && isTagClosed() && this.child == null) {
            this.rotation = 0.0;
            OpenTag();
        }

   
    }

    @Override
    public void endElement(String qname) throws SAXException {


        // Body text is parsed on every end element, before the tag name is checked.
        if(this.bodyText != null){
        String value = this.bodyText.toString();
      double result = 0.0d;
        try{
            // Trimming tolerates whitespace, so " 45.5 " gives 45.5. Text like "abc" throws and
            // falls back to 0.0.
            result =  Double.valueOf(value.trim());
        }catch(NumberFormatException ee) 
        {
          result = 0.0d;
        }
      this.rotation = result;
        }else{
              this.rotation = 0.0d;
        }

        
        // Closing needs the other decoded name, an open tag and no child node.
        if (qname.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.child == null) {
           
            CloseTag();
        }
       
    }
}
