package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.List;

/**
 * The highlighted fragments of one field of a hit.
 */
public class SearchResultHighlightField implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> fragments;

	public List<String> getFragments() {
		return fragments;
	}

	public void setFragments(List<String> fragments) {
		this.fragments = fragments;
	}
}
