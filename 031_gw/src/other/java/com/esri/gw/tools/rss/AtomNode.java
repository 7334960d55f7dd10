/*
 * Builds a feed-level object from SAX events. startElement opens this node on tagNames[0]; while
 * no child is active, it creates a child node for a recognised element and forwards events to it.
 * endElement forwards to the active child. Once that child reports its tag closed, its value is
 * copied into a field here and childNode is cleared so the next sibling can start. The rootNode
 * reference is handed to entry children and also supplies this node's id.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * AtomNode holder
 * 
 */
public class AtomNode extends Node {

	/**
	 * Shared with every EntryNode created here, and the source of generated ids in endElement.
	 */
	RootNode rootNode = null;

	public AtomNode(RootNode rootNode) {
		this.rootNode = rootNode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public AuthorNode getAuthor() {
		return author;
	}

	public void setAuthor(AuthorNode author) {
		this.author = author;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<EntryNode> getEntries() {
		return entries;
	}

	public void setEntries(List<EntryNode> entries) {
		this.entries = entries;
	}

	/**
	 * The list is created lazily, so getEntries returns null until the first entry is added or
	 * setEntries is called.
	 */
	public void addEntry(EntryNode entry) {
		if (entries == null) {
			entries = new ArrayList<EntryNode>();
		}
		entries.add(entry);
	}

	String title;
	String subTitle;
	String link;
	String updated;
	AuthorNode author;
	String id;
	List<EntryNode> entries;

	/**
	 * Decoded once at class load. Index 0 is this node's own element, and indexes 1 to 7 select
	 * the child type created in startElement.
	 */
	private static final String tagNames[] = decode(new String[] { "", "", "", "", "", "", "", "" });

	/**
	 * Unmasks the XOR-masked strings.
	 */
	private static String[] decode(String[] masked) {
		// Each char is XORed with key[pos % 5], so the five-value key repeats every five
		// characters; results are interned.
		int[] key = { 91, 23, 14, 24, 18 };
		String[] names = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] ^= key[pos % 5];
			}
			names[n] = new String(chars).intern();
		}
		return names;
	}

	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
		// The own tag opens only while closed and with no active child, so a same-named element
		// nested inside a child is routed to that child instead.
		if (localName.equalsIgnoreCase(tagNames[0]) && isTagClosed() && childNode == null) {
			OpenTag();
		} else if (childNode == null) {
			if (localName.equalsIgnoreCase(tagNames[4])) {
				childNode = new TitleNode();
			} else if (localName.equalsIgnoreCase(tagNames[5])) {
				childNode = new SubTitleNode();
			} else if (localName.equalsIgnoreCase(tagNames[6])) {
				childNode = new LinkNode();
			} else if (localName.equalsIgnoreCase(tagNames[7])) {
				childNode = new UpdatedNode();
			} else if (localName.equalsIgnoreCase(tagNames[3])) {
				childNode = new AuthorNode();
			} else if (localName.equalsIgnoreCase(tagNames[2])) {
				childNode = new IdNode();
			} else if (localName.equalsIgnoreCase(tagNames[1])) {
				childNode = new EntryNode(rootNode);
			}
		}

		// The element that created the child is forwarded too, so the child sees its own opening
		// tag and can open itself.
		if (childNode != null) {
			childNode.startElement(localName, attributes);
		}
	}

	@Override
	public void endElement(String localName) throws SAXException {

		if (childNode != null) {
			childNode.endElement(localName);
			// A child that is still open keeps receiving end events; its value is harvested only
			// after it closes.
			if (childNode.isTagClosed()) {
				if (childNode instanceof TitleNode) {
					setTitle(((TitleNode) childNode).getTitle());
				}
				if (childNode instanceof SubTitleNode) {
					setSubTitle(((SubTitleNode) childNode).getSubTitle());
				} else if (childNode instanceof LinkNode) {
					setLink(((LinkNode) childNode).getLink());
				} else if (childNode instanceof UpdatedNode) {
					setUpdated(((UpdatedNode) childNode).getUpdated());
				} else if (childNode instanceof AuthorNode) {
					setAuthor(((AuthorNode) childNode));
				} else if (childNode instanceof IdNode) {
					IdNode idNode = (IdNode) childNode;
					// The id is taken from rootNode.generateId(), not from the text of the IdNode
					// element.
					setId(rootNode.generateId());
				} else if (childNode instanceof EntryNode) {
					addEntry((EntryNode) childNode);
				}
				// Clearing the child lets the next sibling element create a fresh child node.
				childNode = null;
			}
		} else if (localName.equalsIgnoreCase(tagNames[0]) && isTagOpen() && childNode == null) {
			CloseTag();
		}
	}
}
