/*
 * Collects an author's name and email from SAX events. It delegates to a NameNode or EmailNode
 * child while that child is open, and copies the child's value on close. When no child ever
 * supplied a value, it falls back to the element's own trimmed text as the name. getAuthorAndEmail
 * joins both values for display.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * AuthorNode holder
 * 
 */
public class AuthorNode extends Node {

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	String name = null;
	String email = null;

	/**
	 * Index 0 is this node's own element; index 2 creates a NameNode and index 1 an EmailNode.
	 */
	private static final String tagNames[] = decode(new String[] { "", "", "" });

	/**
	 * Unmasks the XOR-masked strings.
	 */
	private static String[] decode(String[] masked) {
		int[] key = { 84, 94, 104, 53, 25 };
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
		if (localName.equalsIgnoreCase(tagNames[0]) && isTagClosed() && childNode == null) {
			OpenTag();
		} else if (childNode == null) {
			if (localName.equalsIgnoreCase(tagNames[2])) {
				childNode = new NameNode();
			} else if (localName.equalsIgnoreCase(tagNames[1])) {
				childNode = new EmailNode();
			}
		}

		if (childNode != null) {
			childNode.startElement(localName, attributes);
		}
	}

	@Override
	public void endElement(String localName) throws SAXException {
		// Runs on every end event before delegation. An author with direct text and neither child
		// value set still gets a name, but only while both fields are null.
		if (textBuffer != null && name == null && email == null) {
			setName(textBuffer.toString().trim());
		}
		
		if (childNode != null) {
			childNode.endElement(localName);
			// The name and email results are checked independently, and the child is cleared once
			// closed so a later sibling can be parsed.
			if (childNode.isTagClosed()) {
				if (childNode instanceof NameNode) {
					setName(((NameNode) childNode).getName());
				}
				if (childNode instanceof EmailNode) {
					setEmail(((EmailNode) childNode).getEmail());
				}
				childNode = null;
			}
		} else if (localName.equalsIgnoreCase(tagNames[0]) && isTagOpen() && childNode == null) {
			CloseTag();
		} 
	}

	/**
	 * Example: name "A" and email "b" give "A b". Name only gives "A " with a trailing space, and
	 * neither gives "".
	 */
	public String getAuthorAndEmail() {
		String authorAndEmail = "";
		if (name != null) {
			authorAndEmail += name + " ";
		}
		if (email != null) {
			authorAndEmail += email;
		}
		return authorAndEmail;
	}

}
