package com.esri.gw.index.common;

/**
 * A field whose value is a whole document, indexed as a nested document.
 */
public class GwNestedIndexField extends GwIndexField {
	private static final long serialVersionUID = 1L;

	private final GwIndexDocument document;

	public GwNestedIndexField(String name, GwIndexDocument document) {
		super(name, null);
		this.document = document;
	}

	public GwIndexDocument value() {
		return document;
	}
}
