/*
 * Collects the data children of one element from a stream of SAX start and end events. A start
 * event either opens this node or, when no child is active, creates a DataNode or SchemaDataNode
 * chosen by tag name. Every later event goes to that child until it reports closed; it is then
 * appended to the matching list and the slot is cleared.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExtendedDataNode extends Node
{
/**
 * Index roles in the handlers: 0 starts a schema-data child, 1 starts a data child, 2 opens this
 * node and 3 closes it.
 */
private static final String[] TAG_NAMES;
    /**
     * Completed children in arrival order; the getters return these lists themselves, so callers
     * see and can change the live contents.
     */
    private List<DataNode> datas;
private List<SchemaDataNode> schemaDatas;
  
public ExtendedDataNode(Utils url)
  { 
      this.datas = new ArrayList<DataNode>();
this.schemaDatas = new ArrayList<SchemaDataNode>();
 
setBodyStore(false);
    
    
    this.utils = url;
  } 
  
  
  public void addData(DataNode data)
  { this.datas.add(data);
  }
  
  
  public List<DataNode> getDatas()
  { return this.datas;
  }
  
  
  public void addSchemaData(SchemaDataNode schemaData)
  { this.schemaDatas.add(schemaData);
  }
  
  
  public List<SchemaDataNode> getSchemaDatas()
  { return this.schemaDatas;
  }
  
  
  @Override
  public void startElement(String s, Attributes attrs)
    throws SAXException
  {
if ((s.equalsIgnoreCase(TAG_NAMES[2])) && 
        (isTagClosed()) && (this.child == null)) {
          
        OpenTag();
    } else {
      
      
if ((s.equalsIgnoreCase(TAG_NAMES[1])) && (this.child == null)) {
        this.child = new DataNode(this.utils);
        if (GeometryNode.fallThrough && s.equalsIgnoreCase(TAG_NAMES[0]))
          this.child = new SchemaDataNode(this.utils);
      } else {
if ((s.equalsIgnoreCase(TAG_NAMES[0])) && (this.child == null))
          this.child = new SchemaDataNode(this.utils);
      }
      // Whichever child is active, new or existing, receives the start event, so nested tags are
      // handled by the child rather than here.
      if (this.child != null)
        this.child.startElement(s, attrs);
    }

      
  }
  
  
  @Override
  public void endElement(String s)
    throws SAXException
  {
  
 if (this.child != null)
    { this.child.endElement(s);
      
      
// The child is cleared only after it reports closed, so it consumes its own nested end tags and
// the next sibling gets a fresh node.
if (this.child.isTagClosed()) {
        
if (this.child instanceof DataNode) {
          addData((DataNode)this.child);
          if (GeometryNode.fallThrough && this.child instanceof SchemaDataNode)
            addSchemaData((SchemaDataNode)this.child);
        } else { 
if (this.child instanceof SchemaDataNode)
            addSchemaData((SchemaDataNode)this.child);
        }
        this.child = null;
      }
      
    
    } else { 
// Reached only with no active child, so an end tag that belongs to a child cannot close this node.
if ((s.equalsIgnoreCase(TAG_NAMES[3])) && 
        (isTagOpen()) && (this.child == null))
      { 
        CloseTag();
      }
    }
    
  }
  
  
  // tag names are stored XOR-encoded with a five-char key
  static {
String[] encoded = { "", "", "", "" };
int[] key = { 27, 65, 119, 118, 6 };
String[] names = new String[encoded.length];
// Each character is XORed with key[pos % 5], so the five-value key repeats along longer strings,
// and the decoded array keeps the encoded order.
for (int n = 0; n < encoded.length; n++)
{
    char[] chars = encoded[n].toCharArray();
    for (int pos = 0; pos < chars.length; pos++)
    {
        chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
    }
    names[n] = new String(chars).intern();
}
TAG_NAMES = names;
  }
}
