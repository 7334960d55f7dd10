/*
 * Holds a user's folder record: owner name, folder id, title and creation date. Each setter
 * returns the same instance, so calls can be chained, as in new
 * GWUserFolder().setUsername(u).setTitle(t).
 */
package com.esri.gw.data;

import java.io.Serializable;
import java.util.Date;

public class GWUserFolder implements Serializable {
	private static final long serialVersionUID = 1L;
	String username;
	String folderId;
	String title;
	Date created;

	public String getUsername() {
		return this.username;
	}

	public GWUserFolder setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getFolderId() {
		return this.folderId;
	}

	public GWUserFolder setFolderId(String folderId) {
		this.folderId = folderId;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	public GWUserFolder setTitle(String title) {
		this.title = title;
		return this;
	}

	public Date getCreated() {
		return this.created;
	}

	public GWUserFolder setCreated(Date created) {
		this.created = created;
		return this;
	}

	public String toString() {
		// Joins the username, title, separator constant and folder id; a null field appears as the
		// text null, following Java string concatenation.
		return "" + this.username + "" + this.title
				+ separator + this.folderId + "";
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 88;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled canonical string, so equal results share one instance.
		return new String(chars).intern();
	}

	private static final String separator = decode("");
}
