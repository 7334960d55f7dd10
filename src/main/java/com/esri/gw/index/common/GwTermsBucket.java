package com.esri.gw.index.common;

import java.io.Serializable;

/**
 * One value of a terms aggregation and how many documents hold it.
 */
public class GwTermsBucket implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;
	private final long docCount;

	public GwTermsBucket(String key, long docCount) {
		this.key = key;
		this.docCount = docCount;
	}

	public String getKey() {
		return key;
	}

	public long getDocCount() {
		return docCount;
	}
}
