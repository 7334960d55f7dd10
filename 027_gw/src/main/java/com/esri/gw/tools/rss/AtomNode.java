/*
 * Builds feed-level data from SAX events, one element at a time. startElement opens this node when
 * its own tag arrives while it is closed. Each nested element it recognises creates a single child
 * node, and all later events are forwarded to that child. When the child reports that it is
 * closed, endElement copies the child's value into a field or the entry list and clears the child.
 * The shared RootNode is passed to each EntryNode and also supplies this node's id.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AtomNode extends Node {


	String title;
	
	String subTitle;
	
	String link;
	
	String updated;
	
	AuthorNode author;
	
	String id;
	
	List<EntryNode> entries;
	
	/**
	 * Shared with every EntryNode created here, and used to generate the id.
	 */
	RootNode root = null;


	public AtomNode(RootNode root) {
		this.root = root;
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
	

	public void setSubTitle(String subtitle) {
		this.subTitle = subtitle;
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
	 * Creates the list lazily, so getEntries returns null until the first entry is added.
	 */
	public void addEntry(EntryNode entry) {
		
		if(this.entries == null) {
			this.entries = new ArrayList<EntryNode>();
		}

		this.entries.add(entry);
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		// The node's own opening tag only opens it when it is closed and has no child; the early
		// return keeps that tag from being handled as a child.
		if(name.equalsIgnoreCase(tagNames[0]) && isTagClosed()) {
			if(this.child == null) {
				OpenTag();
				return;
			}
		}
		
		// Only one child is active at a time. While one exists, nested start tags go to it and
		// create no new node.
		if(child == null) {
			if(name.equalsIgnoreCase(tagNames[6])) {
				child = new TitleNode();
			}
			else if(name.equalsIgnoreCase(tagNames[3])) {
				child = new SubTitleNode();
			}
			else if(name.equalsIgnoreCase(tagNames[1])) {
				child = new LinkNode();
			}
			else if(name.equalsIgnoreCase(tagNames[2])) {
				child = new UpdatedNode();
			}
			else if(name.equalsIgnoreCase(tagNames[4])) {
				child = new AuthorNode();
			}
			else if(name.equalsIgnoreCase(tagNames[5])) {
				child = new IdNode();
			}
			else if(name.equalsIgnoreCase(tagNames[7])) {
				child = new EntryNode(this.root);
			}
		}
		
		// Names that match no entry, when no child is active, are ignored.
		if(child != null) {
			// The new child gets the opening element itself, so it can open its own tag.
			child.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		// While a child is active, every end tag goes to it, so this node cannot close until the
		// child has closed.
		if(this.child != null) {
			this.child.endElement(name);
			if(this.child.isTagClosed()) {

				if(this.child instanceof TitleNode) {
					setTitle(((TitleNode)this.child).getTitle());
				}
				else if(this.child instanceof SubTitleNode) {
					setSubTitle(((SubTitleNode)this.child).getSubTitle());
				}
				else if(this.child instanceof LinkNode) {
					setLink(((LinkNode)this.child).getLink());
				}
				else if(this.child instanceof UpdatedNode) {
					setUpdated(((UpdatedNode)this.child).getUpdated());
				}
				else if(this.child instanceof AuthorNode) {
					setAuthor(((AuthorNode)this.child));
				}
				else if(this.child instanceof IdNode) {
					// The id text read by the child is ignored; the root generates the value
					// instead.
					setId(this.root.generateId());
				}
				else if(this.child instanceof EntryNode) {
					addEntry(((EntryNode)this.child));
				}
					
				// Clearing the child lets the next sibling element create a fresh one.
				this.child = null;
			}
			return;
		}

		// The closing tag at index 8 closes this node only when it is open and no child is active.
		if(name.equalsIgnoreCase(tagNames[8])) {
			if(isTagOpen()) {
				if(this.child == null) {
					CloseTag();
				}
			}
		}
	}
	

	/**
	 * Index 0 matches the opening tag, index 8 the closing tag, and the remaining indices select
	 * the child type in startElement.
	 */
	private static final String[] tagNames = new String[9];
	
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		for(int i = 0; i < encoded.length; i++)
		{
			tagNames[i] = decode(encoded[i]);
		}
	}

	// Tag names are kept XOR-encoded with a rotating five-value key.
	private static String decode(String encoded)
	{
		char[] cs = encoded.toCharArray();
		for(int pos = 0; pos < cs.length; pos++)
		{
			int key;
			// For example, position 12 gives 12 % 5 = 2, so that character is XORed with 34.
			switch(pos % 5)
			{
			case 0:
				key = 70;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 17;
				break;
			default:
				key = 77;
				break;
			}
			cs[pos] = (char)(cs[pos] ^ key);
		}
		return new String(cs).intern();
	}
}
