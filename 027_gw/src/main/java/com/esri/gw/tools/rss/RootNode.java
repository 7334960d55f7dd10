/*
 * Top-level SAX handler that routes parsing events to one feed node at a time and keeps the
 * finished result. startElement creates an AtomNode or RssNode when a recognised root tag appears,
 * then forwards each start, end and character event to it. When that node reports closed,
 * endElement stores it in atom or rss and clears currentChild, so a later root element can start a
 * fresh node.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RootNode extends DefaultHandler {

	AtomNode atom;
	RssNode rss;
	StringBuilder text;
	
	Node currentChild;
	
	private final static String[] tagNames = { decode(""), decode(""), decode("") };
	
	int idCounter = 1;
	
	// Restores a tag name that is stored in encoded form
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 40;
				break;
			case 2:
				key = 24;
				break;
			case 3:
				key = 115;
				break;
			default:
				key = 102;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public RootNode() {
	}

	public AtomNode getAtom() {
		return atom;
	}

	public RssNode getRss() {
		return rss;
	}

	/**
	 * This post-increments, so the first call returns "1" and the next returns "2".
	 */
	public String generateId() {
		return String.valueOf(idCounter++);

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Namespace-aware parsers fill localName; otherwise qName is used. When the separator is
		// found past index 0, only the part after it is kept.
		String tag = localName;

		if (tag == null || "".equals(tag)) {
			tag = qName;
		}

		int x = tag.indexOf("");
		if (x > 0)
			tag = tag.substring(x + 1);

		if (currentChild == null) {
			if (tag.equalsIgnoreCase(tagNames[0]))
				currentChild = new AtomNode(this);
			else if (tag.equalsIgnoreCase(tagNames[2]) || tag.equalsIgnoreCase(tagNames[1]))
				currentChild = new RssNode();
		}
		if (currentChild != null)
			currentChild.startElement(tag, attributes);

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String tag = localName;

		if (tag == null || "".equals(tag)) {
			tag = qName;
		}

		int x = tag.indexOf("");
		if (x > 0)
			tag = tag.substring(x + 1);

		// End events that arrive before any recognised root tag are dropped.
		if (currentChild == null)
			return;

		currentChild.endElement(tag);

		if (!currentChild.isTagClosed())
			return;

		if (currentChild instanceof AtomNode)
			atom = (AtomNode) currentChild;

		if (currentChild instanceof RssNode)
			rss = (RssNode) currentChild;

		currentChild = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text == null)
			text = new StringBuilder();

		text.append(ch, start, length);

		if (currentChild != null)
			currentChild.characters(ch, start, length);
	}

}
