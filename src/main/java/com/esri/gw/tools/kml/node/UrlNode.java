/*
 * Parses a KML Url element. This node opens and closes on the Url tag itself and passes every
 * other tag to the Link parsing it inherits.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class to process a Url tag, the older name of a NetworkLink's Link: same children.
 */
public class UrlNode extends LinkNode {

	private static final String TAG = "Url";

	public UrlNode(Utils utils) {
		super(utils);
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(TAG) && isTagClosed() && child == null) {
			String id = attributes.getValue("id");
			setId(id != null ? id : utils.generateId());
			OpenTag();
			return;
		}
		super.startElement(name, attributes);
	}

	@Override
	public void endElement(String name) throws SAXException {
		// A Url end tag closes this node only when no child is open; otherwise the inherited
		// handler gets it.
		if (name.equalsIgnoreCase(TAG) && isTagOpen() && child == null) {
			CloseTag();
			return;
		}
		super.endElement(name);
	}
}
