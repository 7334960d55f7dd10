/*
 * Builds a NetworkLink object from a stream of SAX events, as one handler in a tree of per-element
 * nodes. When its own tag (lookupTags[12]) starts, startElement creates a fresh NetworkLink with a
 * generated id and opens the node. While it is open, a recognised child tag creates a matching
 * child node, and later start, end and character events go to that child until it reports its tag
 * closed. endElement then copies the child's result into the NetworkLink and clears the child, so
 * at most one child is active at a time. The node closes when its own tag ends with no child
 * pending.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.NetworkLink;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NetworkLinkNode extends Node {
	/**
	 * Stays null until the own tag first opens, and is replaced by a new object on each later
	 * opening, so getNetworkLink returns the most recently started link.
	 */
	NetworkLink networkLink;
	/**
	 * Index 12 is this node's own element and the other nineteen entries select child nodes; the
	 * checks below do not run in index order, so keep each index paired with its node when
	 * editing.
	 */
	private static final String[] lookupTags = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	// Tag names are kept XOR-encoded and decoded when the class loads.
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its position modulo 5, so the key sequence
		// repeats every five characters (position 7 gives 7 % 5 = 2, key 63). Running the routine
		// twice returns the input, and intern() hands back the pooled copy of the result.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 9;
				break;
			case 1:
				key = 118;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public NetworkLinkNode() {
		// Turns off buffering of this element's own text in Node.characters; text is still
		// forwarded to the active child.
		setBodyStore(false);
	}

	public NetworkLink getNetworkLink() {
		return networkLink;
	}

	public void startElement(String qName, Attributes attributes) throws SAXException {
		// The flag is read once per call. When it is false, the first matching tag wins and the
		// break skips the remaining checks. When it is true, the remaining comparisons still run
		// and any later match replaces child.
		boolean fallThrough = GeometryNode.matchFallThrough;
		// The own tag is honoured only when the node is closed and no child is active. Otherwise
		// the labelled break drops into the child handling, so a nested tag of the same name
		// reaches the active child or the matching.
		doContinue: if (qName.equalsIgnoreCase(lookupTags[12])) {

			if (isTagClosed()) {
				if (child == null) {

					networkLink = new NetworkLink();
					// The id always comes from Utils.generateId; the element's attributes are not
					// read here.
					String id = Utils.generateId();
					networkLink.setId(id);
					OpenTag();
				} else {
					break doContinue;
				}
			} else {
				break doContinue;
			}
			// Returning keeps the own start tag out of the child matching below.
			return;
		}
		// New children are matched only when none is active; an active child gets the event
		// unchanged below.
		matched: if (child == null) {
			if (qName.equalsIgnoreCase(lookupTags[14])) {
				child = new NameNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[10])) {
				child = new VisibilityNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[15])) {
				child = new OpenNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[13])) {
				child = new AddressNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[4])) {
				child = new PhoneNumberNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[1])) {
				child = new SnippetNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[17])) {
				child = new DescriptionNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[8])) {
				child = new LookAtNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[6])) {
				child = new TimeSpanNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[11])) {
				child = new TimeStampNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[2])) {
				child = new StyleUrlNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[0])) {
				child = new StyleMapNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[18])) {
				child = new StyleNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[19])) {
				child = new RegionNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[7])) {
				child = new ExtendedDataNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[9])) {
				child = new RefreshVisibilityNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[3])) {
				child = new FlyToViewNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[5])) {
				child = new LinkNode();
				if (!fallThrough)
					break matched;
			}
			if (qName.equalsIgnoreCase(lookupTags[16])) {
				child = new UrlNode();
			}
		}
		// The new child receives the same start event so it can open its own tag. For example, the
		// tag at lookupTags[14] creates a NameNode, which then sees that same tag.
		if (child != null)
			child.startElement(qName, attributes);
	}

	public void endElement(String qName) throws SAXException {
		boolean fallThrough = GeometryNode.matchFallThrough;
		// The child sees the end event first, and its value is harvested only once it reports
		// closed. If it is still open because a nested tag ended, the own-tag check below also
		// does nothing, since it requires child to be null.
		if (child != null) {
			child.endElement(qName);
			if (child.isTagClosed()) {
				// Simple children pass their value through a getter, while LookAtNode, the two
				// time nodes, ExtendedDataNode, LinkNode and UrlNode are stored as node objects.
				// TimeSpan and TimeStamp share setTimePrimitive, so whichever closes last wins.
				matched: {
					if (child instanceof NameNode) {
						NameNode nameNode = (NameNode) child;
						networkLink.setName(nameNode.getName());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof VisibilityNode) {
						VisibilityNode visibilityNode = (VisibilityNode) child;
						networkLink.setVisibility(visibilityNode.getVisibility());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof OpenNode) {
						OpenNode openNode = (OpenNode) child;
						networkLink.setOpen(openNode.getOpen());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof AddressNode) {
						AddressNode addressNode = (AddressNode) child;
						networkLink.setAddress(addressNode.getAddress());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof PhoneNumberNode) {
						PhoneNumberNode phoneNumberNode = (PhoneNumberNode) child;
						networkLink.setPhoneNumber(phoneNumberNode.getPhoneNumber());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof SnippetNode) {
						SnippetNode snippetNode = (SnippetNode) child;
						networkLink.setSnippet(snippetNode.getSnippet());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof DescriptionNode) {
						DescriptionNode descriptionNode = (DescriptionNode) child;
						networkLink.setDescription(descriptionNode.getDescription());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof LookAtNode) {
						LookAtNode lookAtNode = (LookAtNode) child;
						networkLink.setLookAt(lookAtNode);
						if (!fallThrough)
							break matched;
					}
					if (child instanceof TimeSpanNode) {
						TimeSpanNode timeSpanNode = (TimeSpanNode) child;
						networkLink.setTimePrimitive(timeSpanNode);
						if (!fallThrough)
							break matched;
					}
					if (child instanceof TimeStampNode) {
						TimeStampNode timeStampNode = (TimeStampNode) child;
						networkLink.setTimePrimitive(timeStampNode);
						if (!fallThrough)
							break matched;
					}
					if (child instanceof StyleUrlNode) {
						StyleUrlNode styleUrlNode = (StyleUrlNode) child;
						networkLink.setStyleUrl(styleUrlNode.getStyleUrl());
						if (!fallThrough)
							break matched;
					}
					// An inline StyleMap or Style is added as a style selector and also overwrites
					// styleUrl with its id. The value left in styleUrl therefore depends on which
					// of these elements closes last.
					if (child instanceof StyleMapNode) {
						StyleMapNode styleMapNode = (StyleMapNode) child;
						networkLink.addStyleSelector(styleMapNode.getStyleMap());
						networkLink.setStyleUrl(styleMapNode.getStyleMap().getId());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof StyleNode) {
						StyleNode styleNode = (StyleNode) child;
						networkLink.addStyleSelector(styleNode.getStyle());
						networkLink.setStyleUrl(styleNode.getStyle().getId());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof RegionNode) {
						RegionNode regionNode = (RegionNode) child;
						networkLink.setRegion(regionNode.getRegion());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof ExtendedDataNode) {
						ExtendedDataNode extendedDataNode = (ExtendedDataNode) child;
						networkLink.setExtendedData(extendedDataNode);
						if (!fallThrough)
							break matched;
					}
					if (child instanceof RefreshVisibilityNode) {
						RefreshVisibilityNode refreshVisibilityNode = (RefreshVisibilityNode) child;
						networkLink.setRefreshVisibility(refreshVisibilityNode.getRefreshVisibility());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof FlyToViewNode) {
						FlyToViewNode flyToViewNode = (FlyToViewNode) child;
						networkLink.setFlyToView(flyToViewNode.getFlyToView());
						if (!fallThrough)
							break matched;
					}
					if (child instanceof LinkNode) {
						LinkNode linkNode = (LinkNode) child;
						networkLink.setLink(linkNode);
						if (!fallThrough)
							break matched;
					}
					if (child instanceof UrlNode) {
						UrlNode urlNode = (UrlNode) child;
						networkLink.setUrl(urlNode);
					}
				}
				// Clearing child lets the next start event create a new one. The return keeps the
				// child's closing tag from also being tested as this node's own tag.
				child = null;
				return;
			}
		}

		// The node closes only on its own tag while open and with no child pending.
		if (qName.equalsIgnoreCase(lookupTags[12])) {
			if (isTagOpen()) {
				if (child == null) {
					CloseTag();
					return;
				}
			}
		}
	}
}
