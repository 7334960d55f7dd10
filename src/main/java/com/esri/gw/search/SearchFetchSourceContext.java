package com.esri.gw.search;

import java.io.Serializable;
import java.util.List;

/**
 * The fields of the indexed documents a search returns: the includes (all when empty)
 * less the excludes.
 */
public class SearchFetchSourceContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> includes;
	private final List<String> excludes;

	public SearchFetchSourceContext(List<String> includes, List<String> excludes) {
		this.includes = includes;
		this.excludes = excludes;
	}

	public List<String> getIncludes() {
		return includes;
	}

	public List<String> getExcludes() {
		return excludes;
	}
}
