/*
 * Builds a container node from SAX start and end element events by handing each nested element to
 * one child handler at a time and folding the finished child's result into this node. startElement
 * opens this node on its own start tag. Otherwise, when no child is active, it picks a handler by
 * a case-insensitive match of the local name against tagNames and forwards the event to it.
 * endElement forwards events to that child until it reports its tag closed, then copies the
 * child's value, or the child itself, into this node and clears the child. Events must arrive in
 * document order, and nested documents and folders repeat the same pattern.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocumentNode extends ContainerNode {
	/**
	 * Created on the first addSchema call, so getSchemas returns null until a schema element has
	 * been closed.
	 */
	private List<SchemaNode> schemas = null;

	public void addSchema(SchemaNode schema) {
		if (schemas == null) {
			schemas = new ArrayList<SchemaNode>();
		}
		schemas.add(schema);
	}

	public List<SchemaNode> getSchemas() {
		return schemas;
	}

	public DocumentNode(Utils utils) {
		super(utils);
		setBodyStore(false);
		this.utils = utils;
	}

	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
		// The start tag opens this node only when the node is closed and no child is active, and
		// the id is generated at that point; if the node is already open, the same name falls
		// through to the child lookup below.
		if (localName.equalsIgnoreCase(tagNames[START_TAG])) {
			if (isTagClosed()) {
				if (child == null) {
					setId(utils.generateId());
					OpenTag();
					return;
				}
			}
		}
		// A new handler is chosen only when no child is active, so events for deeper elements stay
		// inside the current child; a name that matches no entry leaves child null and the event
		// is dropped.
		if (child == null) {
			if (localName.equalsIgnoreCase(tagNames[NAME])) {
				child = new NameNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[VISIBILITY])) {
				child = new VisibilityNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[OPEN])) {
				child = new OpenNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[ADDRESS])) {
				child = new AddressNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[PHONENUMBER])) {
				child = new PhoneNumberNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[SNIPPET])) {
				child = new SnippetNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[DESCRIPTION])) {
				child = new DescriptionNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[LOOKAT])) {
				child = new LookAtNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[TIMESPAN])) {
				child = new TimeSpanNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[TIMESTAMP])) {
				child = new TimeStampNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[STYLEURL])) {
				child = new StyleUrlNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[STYLEMAP])) {
				child = new StyleMapNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[STYLE])) {
				child = new StyleNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[REGION])) {
				child = new RegionNode(utils);
			}  else if (localName.equalsIgnoreCase(tagNames[EXTENDEDDATA])) {
				child = new ExtendedDataNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[SCHEMA])) {
				child = new SchemaNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[PLACEMARK])) {
				child = new PlacemarkNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[GROUNDOVERLAY])) {
				child = new GroundOverlayNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[SCREENOVERLAY])) {
				child = new ScreenOverlayNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[NETWORKLINK])) {
				child = new NetworkLinkNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[DOCUMENT])) {
				child = new DocumentNode(utils);
			} else if (localName.equalsIgnoreCase(tagNames[FOLDER])) {
				child = new FolderNode(utils);
			}
		}
		// The child gets the same start event that created it, so it can open its own tag.
		if (child != null) {
			child.startElement(localName, attributes);
		}
	}

	@Override
	public void endElement(String localName) throws SAXException {
		// While a child is active, every end event goes to it, even one matching this node's end
		// tag, so a nested container closes before this node does.
		if (child != null) {
			child.endElement(localName);
			// Results are collected only once the child closes; end events for elements inside the
			// child leave it in place.
			if (child.isTagClosed()) {
				if (child instanceof NameNode) {
					NameNode node = (NameNode) child;
					setName(node.getName());
				} else if (child instanceof VisibilityNode) {
					VisibilityNode node = (VisibilityNode) child;
					setVisibility(node.getVisibility());
				} else if (child instanceof OpenNode) {
					OpenNode node = (OpenNode) child;
					setOpen(node.getOpen());
				}  else if (child instanceof AddressNode) {
					AddressNode node = (AddressNode) child;
					setAddress(node.getAddress());
				} else if (child instanceof PhoneNumberNode) {
					PhoneNumberNode node = (PhoneNumberNode) child;
					setPhoneNumber(node.getPhoneNumber());
				} else if (child instanceof SnippetNode) {
					SnippetNode node = (SnippetNode) child;
					setSnippet(node.getSnippet());
				} else if (child instanceof DescriptionNode) {
					DescriptionNode node = (DescriptionNode) child;
					setDescription(node.getDescription());
				} else if (child instanceof LookAtNode) {
					LookAtNode node = (LookAtNode) child;
					setLookAt(node);
				} else if (child instanceof TimeSpanNode) {
					TimeSpanNode node = (TimeSpanNode) child;
					setTimePrimitive(node);
				} else if (child instanceof TimeStampNode) {
					TimeStampNode node = (TimeStampNode) child;
					setTimePrimitive(node);
				} else if (child instanceof StyleUrlNode) {
					StyleUrlNode node = (StyleUrlNode) child;
					setStyleUrl(node.getStyleUrl());
				} else if (child instanceof StyleMapNode) {
					// A style map or style is both stored as a selector and used by its id as this
					// node's style URL, so with a styleUrl element followed by a Style element,
					// the URL ends up as the Style's id.
					StyleMapNode node = (StyleMapNode) child;
					addStyleSelector(node.getStyleMap());
					setStyleUrl(node.getStyleMap().getId());
				} else if (child instanceof StyleNode) {
					StyleNode node = (StyleNode) child;
					addStyleSelector(node.getStyle());
					setStyleUrl(node.getStyle().getId());
				} else if (child instanceof RegionNode) {
					RegionNode node = (RegionNode) child;
					setRegion(node.getRegion());
				} else if (child instanceof ExtendedDataNode) {
					ExtendedDataNode node = (ExtendedDataNode) child;
					setExtendedData(node);
				} else if (child instanceof SchemaNode) {
					SchemaNode node = (SchemaNode) child;
					addSchema(node);
				} else if (child instanceof PlacemarkNode) {
					// Placemarks and network links contribute the object their handler built,
					// while overlays, documents and folders are added as the node itself.
					PlacemarkNode node = (PlacemarkNode) child;
					addFeature(node.getPlacemark());
				} else if (child instanceof GroundOverlayNode) {
					GroundOverlayNode node = (GroundOverlayNode) child;
					addFeature(node);
				} else if (child instanceof ScreenOverlayNode) {
					ScreenOverlayNode node = (ScreenOverlayNode) child;
					addFeature(node);
				} else if (child instanceof NetworkLinkNode) {
					NetworkLinkNode node = (NetworkLinkNode) child;
					addFeature(node.getNetworkLink());
				}  else if (child instanceof DocumentNode) {
					DocumentNode node = (DocumentNode) child;
					// Nested documents and folders also record this node as their parent.
					addFeature(node);
					node.setParent(this);
				} else if (child instanceof FolderNode) {
					FolderNode node = (FolderNode) child;
					addFeature(node);
					node.setParent(this);
				} 
				// Clearing the child lets the next sibling element start a new handler.
				child = null;
			}
		} else if (localName.equalsIgnoreCase(tagNames[END_TAG])) {
			if (isTagOpen()) {
				if (child == null) {
					CloseTag();
				}
			}
		}
	}

	/**
	 * Holds 24 names indexed by the constants at the bottom; equalsIgnoreCase does the matching,
	 * so interning only makes entries with equal text share one instance.
	 */
	private static final String[] tagNames = new String[24];
	static {
		// Entries are filled strictly in order, so the line at position i must hold the name for
		// the constant whose value is i; inserting a line shifts every later index.
		int i = 0;
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
		tagNames[i++] = decode("").intern();
	}

	// Tag names are stored XOR-masked with a repeating five-value key.
	private static String decode(String s) {
		// The key is chosen by position modulo 5, so the character at position 7 uses the case 2
		// key; XOR is its own inverse, so decoding an output again gives back the input.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 9;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 107;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

	/**
	 * Values run from 0 to 23 to match the array size of 24; each must stay unique and below 24.
	 */
	private static final int END_TAG = 0, ADDRESS = 1, DESCRIPTION = 2, EXTENDEDDATA = 3, FOLDER = 4, SCREENOVERLAY = 5, TIMESTAMP = 6, NAME = 7, STYLEMAP = 8, GROUNDOVERLAY = 9, TIMESPAN = 10, STYLEURL = 11, OPEN = 12, NETWORKLINK = 13, VISIBILITY = 14, START_TAG = 15, PHONENUMBER = 16, SCHEMA = 17, PLACEMARK = 18, SNIPPET = 19, STYLE = 20, DOCUMENT = 21, LOOKAT = 22, REGION = 23;

}
