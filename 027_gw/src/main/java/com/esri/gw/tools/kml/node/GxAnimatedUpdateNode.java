/*
 * Parses a container element from SAX events by opening itself on its own start tag and then
 * passing each nested element to a single child node, one at a time. The child is chosen by
 * element name on its start event and receives every later start and end event. Once the child
 * reports closed, it is stored in the matching field and cleared so the next nested element can
 * begin. This node closes itself only on an end event that arrives while no child is active.
 */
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
		this.utils = u;
	}

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {
		// Opening requires that no child is active, so a matching start event that occurs inside a
		// child is forwarded to that child instead of reopening this node.
		if (uri.equalsIgnoreCase(tagNames[1]) && this.isTagClosed() && this.child == null) {
			this.OpenTag();
			return;
		}
		if (this.child == null)
			if (uri.equalsIgnoreCase(tagNames[3]))
				this.child = new GxDurationNode(this.utils);
			else if (uri.equalsIgnoreCase(tagNames[4]))
				this.child = new UpdateNode(this.utils);
			else if (uri.equalsIgnoreCase(tagNames[2]))
				this.child = new GxDelayedStartNode(this.utils);
		if (this.child != null)
			this.child.startElement(uri, atts);
	}

	@Override
	public void endElement(String uri) throws SAXException {
		if (this.child != null) {
			this.child.endElement(uri);
			// If several children of the same kind close, the last one overwrites the earlier
			// field; a child that is still open stays in place and keeps receiving events.
			if (this.child.isTagClosed()) {
				if (this.child instanceof GxDurationNode)
					this.gxDuration = (GxDurationNode) this.child;
				else if (this.child instanceof UpdateNode)
					this.update = (UpdateNode) this.child;
				else if (this.child instanceof GxDelayedStartNode)
					this.gxDelayedStart = (GxDelayedStartNode) this.child;
				this.child = null;
				return;
			}
		} else if (uri.equalsIgnoreCase(tagNames[0]) && this.isTagOpen() && this.child == null)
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
				// Each character is XOR-ed with a key that cycles through five values by index
				// modulo 5; the switch on n then stores each result into the next idx slot in
				// order and stops after the last slot.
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
