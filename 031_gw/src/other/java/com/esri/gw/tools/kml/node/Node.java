/*
 * Base class for the element handlers. It holds an open/closed flag, a single optional active
 * child and a lazily created text buffer. The default startElement and endElement do nothing, and
 * subclasses override them. characters appends text to the buffer when bodyStore is true and
 * always forwards it to the active child, so text reaches every node down the chain of active
 * children.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Node {
	String id = null;
	String targetId = null;
	Node child = null;
	private boolean bodyStore = true;
	/**
	 * Created on the first characters call and never cleared here, so text from every call during
	 * the node's life accumulates.
	 */
	StringBuilder textBuffer = null;

	public boolean isBodyStore() {
		return bodyStore;
	}

	public void setBodyStore(boolean isBodyStore) {
		this.bodyStore = isBodyStore;
	}

	/**
	 * Starts false; subclasses open it on their own start tag and close it on their own end tag.
	 */
	boolean tagOpen = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void OpenTag() {
		this.tagOpen = true;
	}

	public void CloseTag() {
		this.tagOpen = false;
	}

	public boolean isTagOpen() {
		return this.tagOpen;
	}

	public boolean isTagClosed() {
		return !this.tagOpen;
	}

	public static boolean sharedFlag = false;
	public void startElement(String qName, Attributes attributes) throws SAXException {
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (bodyStore == true) {

			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			}
			textBuffer.append(ch, start, length);
		}
		if (child != null) {
			child.characters(ch, start, length);
		}
	}

	public void endElement(String qName) throws SAXException {

	}
}
