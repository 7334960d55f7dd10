/*
 * Builds a KmlService from SAX parse events by handing each top-level recognised element to one
 * Node object at a time. startElement picks the Node subclass when none is active, then it and
 * characters forward every event to that node. endElement forwards the end tag, and once the node
 * reports its tag closed it gives the result to kmlService and clears currentNode. The shared
 * state is currentNode and kmlService, which is created in the constructor and returned by getKml.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.KmlService;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlNode extends DefaultHandler {
  
  private KmlService kmlService = null;

  private Utils utils = null;

  /**
   * The single node now receiving events; while it is set, nested elements go to it instead of
   * starting a new node.
   */
  Node currentNode;
  
  public KmlNode(Utils utils) {
    this.utils = utils;
    this.kmlService = new KmlService(utils);
  }
  
  public KmlService getKml() {
    return kmlService;
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    // Parsers without namespace support may leave localName empty, so the qualified name is used
    // instead.
    String name = localName;
    if ((name == null) || ("".equals(name))) {
      name = qName;
    }
    if (name.equalsIgnoreCase(tagNames[0])) {
      String kmlVersion = atts.getValue(tagNames[2]);
      kmlService.setKmlVersion(kmlVersion);
    }
    // Both this check and the one above set the version, so whichever element comes later
    // overwrites the earlier value.
    if (localName.equalsIgnoreCase(tagNames[7])){
	    if (namespaceURI != null && !"".equals(namespaceURI)){
	    	kmlService.setKmlVersion(namespaceURI);
	    }
	}
    // Checks run in order and the first match wins; an unmatched name leaves currentNode null, so
    // that element's events are dropped.
    if (currentNode == null) {
      if (name.equalsIgnoreCase(tagNames[5])) {
        currentNode = new PlacemarkNode(utils);
      }
      else if (name.equalsIgnoreCase(tagNames[3])) {
        currentNode = new GroundOverlayNode(utils);
      }
      else if (name.equalsIgnoreCase(tagNames[1])) {
        currentNode = new ScreenOverlayNode(utils);
      }
      else if (name.equalsIgnoreCase(tagNames[8])) {
      	currentNode = new NetworkLinkNode(utils);
      } 
      else if (name.equalsIgnoreCase(tagNames[4])) {
        currentNode = new DocumentNode(utils);
      }
      else if (name.equalsIgnoreCase(tagNames[6])) {
        currentNode = new FolderNode(utils);
      }
    }
    // A newly created node also receives its own opening element.
    if (currentNode != null) {
      currentNode.startElement(name, atts);
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    if ((localName == null) || ("".equals(localName))) {
      localName = qName;
    }
    if (currentNode == null) {
      return;
    }
    
    currentNode.endElement(localName);
    
    // The node decides when its own outer tag has closed; until then it stays active and later end
    // tags keep going to it.
    if (!currentNode.isTagClosed()) {
      return;
    }
    
    // Placemark and NetworkLink nodes hand over the object they built, while the other node types
    // are added as nodes themselves.
    if (currentNode instanceof PlacemarkNode) {
      PlacemarkNode node = (PlacemarkNode)currentNode;
      kmlService.addFeature(node.getPlacemark());
    } else if (currentNode instanceof GroundOverlayNode) {
      GroundOverlayNode node = (GroundOverlayNode)currentNode;
      kmlService.addFeature(node);
    } else if (currentNode instanceof ScreenOverlayNode) {
      ScreenOverlayNode node = (ScreenOverlayNode)currentNode;
      kmlService.addFeature(node);
    } else if (currentNode instanceof NetworkLinkNode) {
  	  NetworkLinkNode node = (NetworkLinkNode) currentNode;
  	  kmlService.addFeature(node.getNetworkLink());
    } else if (currentNode instanceof DocumentNode) {
      DocumentNode node = (DocumentNode)currentNode;
      kmlService.addFeature(node);
      node.setParent(kmlService);
      List<SchemaNode> schemas = node.getSchemas();
      if (schemas != null) {
        for (SchemaNode schema : schemas) {
          kmlService.addSchema(schema);
        }
      }
    } else if (currentNode instanceof FolderNode) {
      FolderNode node = (FolderNode)currentNode;
      kmlService.addFeature(node);
      node.setParent(kmlService);
    }
    
    // Clearing the node lets the next top-level element start a fresh node.
    currentNode = null;
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (currentNode != null) {
      currentNode.characters(ch, start, length);
    }
  }
  
  /**
   * Element names compared case-insensitively in startElement, which reads them by fixed index.
   */
  private final static String[] tagNames;

  // Decodes the obfuscated strings with a repeating five-value XOR.
  static {
    String[] encoded = { "", "", "", "", "", "", "", "", "" };
    tagNames = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      // Each character is XORed with a key chosen by its position modulo 5; for example position 7
      // gives 7 % 5 = 2, so key 25.
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 93;
            break;
          case 1:
            key = 50;
            break;
          case 2:
            key = 25;
            break;
          case 3:
            key = 8;
            break;
          default:
            key = 70;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      tagNames[index] = new String(chars).intern();
    }
  }
  
}
