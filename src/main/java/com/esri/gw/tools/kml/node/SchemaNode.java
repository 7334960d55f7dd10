package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class to process a Schema tag: the name and id that the SchemaData of features
 * refer to.
 */
public class SchemaNode extends Node {

	private static final String TAG = "Schema";

	private String schemaName = null;

	public SchemaNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public void startElement(String tagName, Attributes attributes) throws SAXException {
		if (tagName.equalsIgnoreCase(TAG) && isTagClosed()) {
			schemaName = attributes.getValue("name");
			setId(attributes.getValue("id"));
			OpenTag();
		}
	}

	@Override
	public void endElement(String tagName) throws SAXException {
		if (tagName.equalsIgnoreCase(TAG) && isTagOpen()) {
			CloseTag();
		}
	}
}
