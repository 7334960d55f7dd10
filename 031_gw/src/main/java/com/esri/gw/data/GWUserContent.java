/*
 * Gathers one folder together with a list of items and a list of folders. The two lists start
 * empty and can be grown with chained add calls or replaced whole by the setters.
 */
package com.esri.gw.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * data object that holds what's in a user's content
 */
public class GWUserContent implements Serializable {
	private static final long serialVersionUID = 1L;
	GWUserFolder folder;
	List<GWItem> items = new ArrayList<GWItem>();
	List<GWUserFolder> folders = new ArrayList<GWUserFolder>();

	public GWUserFolder getFolder() {
		return folder;
	}

	public GWUserContent setFolder(GWUserFolder folder) {
		this.folder = folder;
		return this;
	}

	public GWUserContent addItem(GWItem item) {
		items.add(item);
		return this;
	}

	public List<GWItem> getItems() {
		return items;
	}

	/**
	 * The caller's list is stored as is, so later addItem calls write into it. A null list makes
	 * addItem fail with a NullPointerException; setFolders and addFolder behave the same way.
	 */
	public GWUserContent setItems(List<GWItem> items) {
		this.items = items;
		return this;
	}

	public GWUserContent addFolder(GWUserFolder folder) {
		folders.add(folder);
		return this;
	}

	public List<GWUserFolder> getFolders() {
		return folders;
	}

	public GWUserContent setFolders(List<GWUserFolder> folders) {
		this.folders = folders;
		return this;
	}

}
