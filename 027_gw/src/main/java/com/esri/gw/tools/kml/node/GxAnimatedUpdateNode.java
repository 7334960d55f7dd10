package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxAnimatedUpdateNode extends Node {
	GxDurationNode gxDuration = null;
	UpdateNode update = null;
	GxDelayedStartNode gxDelayedStart = null;
	public GxDurationNode getGxDuration() {
		return gxDuration;
	}
	public UpdateNode getUpdate() {
		return update;
	}
	private static final String[] tagNames;

	public GxAnimatedUpdateNode(Utils u) {
		setBodyStore(false);
		this.url = u;
	}

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {
		if (uri.equalsIgnoreCase(tagNames[1]) && this.isTagClosed() && this.transformation == null) {
			this.OpenTag();
			return;
		}
		if (this.transformation == null)
			if (uri.equalsIgnoreCase(tagNames[3]))
				this.transformation = new GxDurationNode(this.url);
			else if (uri.equalsIgnoreCase(tagNames[4]))
				this.transformation = new UpdateNode(this.url);
			else if (uri.equalsIgnoreCase(tagNames[2]))
				this.transformation = new GxDelayedStartNode(this.url);
		if (this.transformation != null)
			this.transformation.startElement(uri, atts);
	}

	@Override
	public void endElement(String uri) throws SAXException {
		if (this.transformation != null) {
			this.transformation.endElement(uri);
			if (this.transformation.isTagClosed()) {
				if (this.transformation instanceof GxDurationNode)
					this.gxDuration = (GxDurationNode) this.transformation;
				else if (this.transformation instanceof UpdateNode)
					this.update = (UpdateNode) this.transformation;
				else if (this.transformation instanceof GxDelayedStartNode)
					this.gxDelayedStart = (GxDelayedStartNode) this.transformation;
				this.transformation = null;
				return;
			}
		} else if (uri.equalsIgnoreCase(tagNames[0]) && this.isTagOpen() && this.transformation == null)
			this.CloseTag();
	}

	// Decodes the element names matched by this node.
	static {
		String[] idx = new String[5];
		String s;
		s = "";
		int n = -1;
		while (true) {

			final char[] data = s.toCharArray();
			for (int n2 = 0; n2 < data.length; ++n2) {
				data[n2] ^= (char) ((n2 % 5 == 0) ? 46 : ((n2 % 5 == 1) ? 27 : ((n2 % 5 == 2) ? 71
						: ((n2 % 5 == 3) ? 18 : 121))));
			}
			final String s2 = new String(data).intern();
			switch (n) {
			default: {
				idx[0] = s2;
				n = 0;
				s = "";
				continue;
			}
			case 0: {
				idx[1] = s2;
				n = 1;
				s = "";
				continue;
			}
			case 1: {
				idx[2] = s2;
				n = 2;
				s = "";
				continue;
			}
			case 2: {
				idx[3] = s2;
				n = 3;
				s = "";
				continue;
			}
			case 3: {
				idx[4] = s2;
				break;
			}
			}
			break;
		}
		tagNames = idx;
	}
}
