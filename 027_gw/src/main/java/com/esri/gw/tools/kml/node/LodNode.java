package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LodNode extends Node {

	private double minLodPixels;
	private double maxLodPixels;
	private double minFadeExtent;
	private double maxFadeExtent;
	private static final String[] elementNames;

	public LodNode(Utils utils) {
		this.setBodyStore(false);
		this.url = utils;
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
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		String elementName = uri;

		if ((elementName.equalsIgnoreCase(elementNames[3]))
				&& (isTagClosed())) {
			if (this.childNode == null) {
				OpenTag();
				return;
			}
		} else if ((this.childNode == null) && (elementName.equalsIgnoreCase(elementNames[4]))) {
			this.childNode = new MinLodPixelsNode(this.url);
		} else if ((this.childNode == null) && (elementName.equalsIgnoreCase(elementNames[1]))) {
			this.childNode = new MaxLodPixelsNode(this.url);
		} else if ((this.childNode == null) && (elementName.equalsIgnoreCase(elementNames[0]))) {
			this.childNode = new MinFadeExtentNode(this.url);
		} else if ((this.childNode == null) && (elementName.equalsIgnoreCase(elementNames[2])))
			this.childNode = new MaxFadeExtentNode(this.url);

		if (this.childNode != null)
			this.childNode.startElement(uri, attributes);
	}

	@Override
	public void endElement(String uri) throws SAXException {
		String elementName = uri;

		if (this.childNode != null) {
			this.childNode.endElement(uri);

			if (this.childNode.isTagClosed()) {
				if ((this.childNode instanceof MinLodPixelsNode)) {
					MinLodPixelsNode obj = (MinLodPixelsNode) this.childNode;
					setMinLodPixels(obj.getMinLodPixels());
				} else if ((this.childNode instanceof MaxLodPixelsNode)) {
					MaxLodPixelsNode obj = (MaxLodPixelsNode) this.childNode;
					setMaxLodPixels(obj.getMaxLodPixels());
				} else if ((this.childNode instanceof MinFadeExtentNode)) {
					MinFadeExtentNode obj = (MinFadeExtentNode) this.childNode;
					setMinFadeExtent(obj.getMinFadeExtent());
				} else if ((this.childNode instanceof MaxFadeExtentNode)) {
					MaxFadeExtentNode obj = (MaxFadeExtentNode) this.childNode;
					setMaxFadeExtent(obj.getMaxFadeExtent());
				}
				this.childNode = null;
			}
		} else if ((elementName.equalsIgnoreCase(elementNames[5]))
				&& (isTagOpen())) {
			if (this.childNode == null)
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
			do {
				int key;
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
			} while (position < chars.length);
			decoded[index] = new String(chars).intern();
		}
		elementNames = decoded;
	}
}
