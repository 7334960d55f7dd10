/*
 * Builds a folder container from SAX parse events by routing each nested element to one active
 * child handler at a time and folding the finished child's result into this node. startElement
 * opens this node's own tag, or forwards to the active child, or creates a child chosen by tag
 * name and passes it the same event. endElement closes this node's own tag only when no child is
 * active; otherwise it forwards to the child and, once the child reports closed, copies its value
 * into this node and clears the shared child field. Nested folders and documents are handled
 * recursively through the same pattern.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FolderNode extends ContainerNode {

	/**
	 * Tag names looked up by fixed index in startElement and endElement, so their order must match
	 * the positions those methods use.
	 */
	private static final String[] tagNames;

	// Tag names are stored XOR-encoded and decoded once when the class is loaded.
	static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		// The loop runs over the output length of 23, so the encoded array must hold at least 23
		// entries or decoding fails with an index error.
		String[] array = new String[23];
		for (int i = 0; i < array.length; i++) {
			array[i] = decode(encoded[i]);
		}
		tagNames = array;
	}

	/**
	 * Each char is XORed with a mask picked by its position modulo 5, cycling 84, 114, 114, 66,
	 * 72. For example, position 7 gives 7 % 5 = 2, so mask 114. Interning lets equal names share
	 * one instance.
	 */
	private static String decode(String value) {
		char[] carray = value.toCharArray();
		for (int t = 0; t < carray.length; t++) {
			int mask;
			switch (t % 5) {
			case 0:
				mask = 84;
				break;
			case 1:
				mask = 114;
				break;
			case 2:
				mask = 114;
				break;
			case 3:
				mask = 66;
				break;
			default:
				mask = 72;
			}
			carray[t] = (char) (carray[t] ^ mask);
		}
		return new String(carray).intern();
	}

	public FolderNode(Utils u) {
		super(u);
		setBodyStore(false);
		// Keeps the Utils instance so every child created later shares it, including the id
		// generator used when this tag opens.
		this.utils = u;
	}

	@Override
	public void startElement(String name, Attributes att) throws SAXException {
		tryIf:
		{
			// This node's own tag opens only while it is closed and no child is active, and it
			// receives a fresh id before opening.
			if (name.equalsIgnoreCase(tagNames[11])) {
				if (isTagClosed()) {
					if (child == null) {
						setId(utils.generateId());
						OpenTag();
						return;
					}
				}
			}
			// The labelled breaks pick at most one child per event. While a child is active, every
			// start event goes to it whatever its name, so nested elements reach the innermost
			// handler. An unmatched name leaves child null, and the event is dropped.
			do {
				if (child != null) {
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[9])) {
					child = new NameNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[21])) {
					child = new VisibilityNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[10])) {
					child = new OpenNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[6])) {
					child = new AddressNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[15])) {
					child = new PhoneNumberNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[22])) {
					child = new SnippetNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[14])) {
					child = new DescriptionNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[16])) {
					child = new LookAtNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[17])) {
					child = new TimeSpanNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[1])) {
					child = new TimeStampNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[5])) {
					child = new StyleUrlNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[18])) {
					child = new StyleMapNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[3])) {
					child = new StyleNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[7])) {
					child = new RegionNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[20])) {
					child = new ExtendedDataNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[2])) {
					child = new PlacemarkNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[19])) {
					child = new GroundOverlayNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[4])) {
					child = new ScreenOverlayNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[8])) {
					child = new NetworkLinkNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[12])) {
					child = new DocumentNode(utils);
					break tryIf;
				}
				if (name.equalsIgnoreCase(tagNames[13])) {
					child = new FolderNode(utils);
				}
			} while (false);
		}
		try {
			// A newly created child gets the same start event that created it, so it can open its
			// own tag.
			if (child!=null) child.startElement(name, att);
		}
		catch (SAXException ex) {
				throw ex;
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		tryIf:
		{
			// Closing applies only to this node's own name while it is open with no active child;
			// any other end event belongs to a nested element.
			if (!name.equalsIgnoreCase(tagNames[0])) {
				break tryIf;
			}
			if (!isTagOpen()) {
				break tryIf;
			}
			if (child != null) {
				break tryIf;
			}
			CloseTag();
			break tryIf;
		}
		// Inside do-while(false), continue jumps to the false condition and leaves the loop, so it
		// works as an early exit.
		do {
			if (child == null) {
				continue;
			}
			try {
				child.endElement(name);
				// A child can stay open after an end event that belongs to its own nested element,
				// so its result is taken only once it reports closed.
				if (!child.isTagClosed()) {
					continue;
				}
			}
			catch (SAXException ex) {
					throw ex;
			}
			if (child instanceof NameNode) {
				NameNode nameNode = (NameNode) child;
				setName(nameNode.getName());
			} else if (child instanceof VisibilityNode) {
				VisibilityNode visibilityNode = (VisibilityNode) child;
				setVisibility(visibilityNode.getVisibility());
			} else if (child instanceof OpenNode) {
				OpenNode openNode = (OpenNode) child;
				setOpen(openNode.getOpen());
			} else if (child instanceof AddressNode) {
				AddressNode addressNode = (AddressNode) child;
				setAddress(addressNode.getAddress());
			} else if (child instanceof PhoneNumberNode) {
				PhoneNumberNode phoneNode = (PhoneNumberNode) child;
				setPhoneNumber(phoneNode.getPhoneNumber());
			} else if (child instanceof SnippetNode) {
				SnippetNode snipNode = (SnippetNode) child;
				setSnippet(snipNode.getSnippet());
			} else if (child instanceof DescriptionNode) {
				DescriptionNode descNode = (DescriptionNode) child;
				setDescription(descNode.getDescription());
			} else if (child instanceof LookAtNode) {
				LookAtNode lookAtNode = (LookAtNode) child;
				setLookAt(lookAtNode);
			} else if (child instanceof TimeSpanNode) {
				TimeSpanNode timeSpanNode = (TimeSpanNode) child;
				setTimePrimitive(timeSpanNode);
			} else if (child instanceof TimeStampNode) {
				TimeStampNode tsNode = (TimeStampNode) child;
				setTimePrimitive(tsNode);
			} else if (child instanceof StyleUrlNode) {
				StyleUrlNode styleUrlNode = (StyleUrlNode) child;
				setStyleUrl(styleUrlNode.getStyleUrl());
			} else if (child instanceof StyleMapNode) {
				StyleMapNode styleMapNode = (StyleMapNode) child;
				// The style selector is collected and its id becomes this node's style URL.
				addStyleSelector(styleMapNode.getStyleMap());
				setStyleUrl(styleMapNode.getStyleMap().getId());
			} else if (child instanceof StyleNode) {
				StyleNode styleUrlNode = (StyleNode) child;
				addStyleSelector(styleUrlNode.getStyle());
				setStyleUrl(styleUrlNode.getStyle().getId());
			} else if (child instanceof RegionNode) {
				RegionNode regionNode = (RegionNode) child;
				setRegion(regionNode.getRegion());
			} else if (child instanceof ExtendedDataNode) {
				ExtendedDataNode extendedDataNode = (ExtendedDataNode) child;
				setExtendedData(extendedDataNode);
			} else if (child instanceof PlacemarkNode) {
				PlacemarkNode placemarkNode = (PlacemarkNode) child;
				// A placemark is added through its getter, while overlays are added as the node
				// objects themselves.
				addFeature(placemarkNode.getPlacemark());
			} else if (child instanceof GroundOverlayNode) {
				GroundOverlayNode node = (GroundOverlayNode) child;
				addFeature(node);
			} else if (child instanceof ScreenOverlayNode) {
				ScreenOverlayNode node = (ScreenOverlayNode) child;
				addFeature(node);
			} else if (child instanceof NetworkLinkNode) {
				NetworkLinkNode nLinkNode = (NetworkLinkNode) child;
				addFeature(nLinkNode.getNetworkLink());
			} else if (child instanceof DocumentNode) {
				DocumentNode cNode = (DocumentNode) child;
				addFeature(cNode);
				// Nested containers are linked back to this node after being added as features.
				cNode.setParent(this);
			} else if (child instanceof FolderNode) {
				FolderNode cNode = (FolderNode) child;
				addFeature(cNode);
				cNode.setParent(this);
			}
			// Clearing child lets the next start event choose a new handler.
			child = null;
		}while(false) ;  
	}
}
