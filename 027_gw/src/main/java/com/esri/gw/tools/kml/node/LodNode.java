/*
 * Reads one level-of-detail block from SAX start and end events into four double fields. One
 * element name opens the node and another closes it. While it is open, four recognised child
 * element names each create a dedicated child node. That child receives every later event until it
 * reports its tag closed. Its value is then copied into the matching field and the child slot is
 * cleared for the next sibling.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LodNode extends Node {

	private double minLodPixels;
	private double maxLodPixels;
	private double minFadeExtent;
	private double maxFadeExtent;
	/**
	 * Six element names read by fixed index; every comparison against them ignores case.
	 */
	private static final String[] elementNames;

	public LodNode(Utils utils) {
		this.setBodyStore(false);
		this.utils = utils;
	}

	public double getMinLodPixels() {
		return this.minLodPixels;
	}

	public void setMinLodPixels(double minLodPixels) {
		this.minLodPixels = minLodPixels;
	}

	public double getMaxLodPixels() {
		return this.maxLodPixels;
	}

	public void setMaxLodPixels(double maxLodPixels) {
		this.maxLodPixels = maxLodPixels;
	}

	public double getMinFadeExtent() {
		return this.minFadeExtent;
	}

	public void setMinFadeExtent(double minFadeExtent) {
		this.minFadeExtent = minFadeExtent;
	}

	public double getMaxFadeExtent() {
		return this.maxFadeExtent;
	}

	public void setMaxFadeExtent(double maxFadeExtent) {
		this.maxFadeExtent = maxFadeExtent;
	}

	@Override
	public void startElement(String elementName, Attributes attributes)
			throws SAXException {
		// Index 3 opens this node only while its tag is closed and no child is active; otherwise
		// the event falls through to the forwarding step below.
		if ((elementName.equalsIgnoreCase(elementNames[3]))
				&& (isTagClosed())) {
			if (this.child == null) {
				OpenTag();
				return;
			}
		} else if ((this.child == null) && (elementName.equalsIgnoreCase(elementNames[4]))) {
			// Each branch requires an empty child slot, so while a child is active no new child is
			// made and the event goes to that child instead.
			this.child = new MinLodPixelsNode(this.utils);
		} else if ((this.child == null) && (elementName.equalsIgnoreCase(elementNames[1]))) {
			this.child = new MaxLodPixelsNode(this.utils);
		} else if ((this.child == null) && (elementName.equalsIgnoreCase(elementNames[0]))) {
			this.child = new MinFadeExtentNode(this.utils);
		} else if ((this.child == null) && (elementName.equalsIgnoreCase(elementNames[2])))
			this.child = new MaxFadeExtentNode(this.utils);

		// The new child also receives its own start event, which is how it opens its tag.
		if (this.child != null)
			this.child.startElement(elementName, attributes);
	}

	@Override
	public void endElement(String elementName) throws SAXException {
		if (this.child != null) {
			this.child.endElement(elementName);

			// Values are copied only after the child closes, so a partly read child never changes
			// the fields.
			if (this.child.isTagClosed()) {
				if ((this.child instanceof MinLodPixelsNode)) {
					MinLodPixelsNode obj = (MinLodPixelsNode) this.child;
					setMinLodPixels(obj.getMinLodPixels());
				} else if ((this.child instanceof MaxLodPixelsNode)) {
					MaxLodPixelsNode obj = (MaxLodPixelsNode) this.child;
					setMaxLodPixels(obj.getMaxLodPixels());
				} else if ((this.child instanceof MinFadeExtentNode)) {
					MinFadeExtentNode obj = (MinFadeExtentNode) this.child;
					setMinFadeExtent(obj.getMinFadeExtent());
				} else if ((this.child instanceof MaxFadeExtentNode)) {
					MaxFadeExtentNode obj = (MaxFadeExtentNode) this.child;
					setMaxFadeExtent(obj.getMaxFadeExtent());
				}
				// Clearing the slot lets the next sibling element create a fresh child instead of
				// sending events to the finished one.
				this.child = null;
			}
		} else if ((elementName.equalsIgnoreCase(elementNames[5]))
				&& (isTagOpen())) {
			// Index 5 closes this node only while its tag is open and no child is pending.
			if (this.child == null)
				CloseTag();
		}
	}

	static {
		// Each name is stored XOR-encoded with a repeating five-value key.
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			while (position < chars.length) {
				int key;
				// The key cycles by position, for example position 7 gives 7 % 5 = 2 and key 121.
				switch (position % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 55;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			// Interning makes equal names share one instance.
			decoded[index] = new String(chars).intern();
		}
		// The static final field is set here, before any instance can run the parsing methods.
		elementNames = decoded;
	}
}
