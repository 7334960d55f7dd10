/*
 * Assembles a multi-track element from SAX events into an altitude mode, an interpolate setting
 * and a list of tracks. A start tag matching tagNames[3] on a closed node with no child opens it,
 * assigns a fresh id from utils and discards earlier results. Start tags matching tagNames[1],
 * tagNames[4] or tagNames[2] create the matching child, which then receives every event until it
 * closes. The closed child is stored by its class, with tracks appended in arrival order. An end
 * tag matching tagNames[0] with no child pending closes this node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxMultiTrackNode extends Node {

	public GxMultiTrackNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	AltitudeModeNode altitudeMode = null;
	GxInterpolateNode gxInterpolate = null;
	/**
	 * Replaced by a new list on each reopen, so a list obtained earlier from getGxTrackNodes keeps
	 * the old tracks.
	 */
	List<GxTrackNode> gxTracks = new ArrayList<GxTrackNode>();

	public AltitudeModeNode getAltitudeMode() {
		return this.altitudeMode;
	}

	public GxInterpolateNode getGxInterpolateNode() {
		return this.gxInterpolate;
	}

	public List<GxTrackNode> getGxTrackNodes() {
		return this.gxTracks;
	}

	private static final String[] tagNames;
	// Decodes the tag name table, one character per pass.
	static {
		// The slots are filled in order 0 to 4, and step moves from -1 up to 3, where the finished
		// table is published.
		String[] names = new String[5];
		String[] target = names;
		int index = 0;
		String encoded = "";
		int step = -1;
		decode: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int decoded;
			if (length == 1) {
				decoded = 0;
			} else {
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int at = pos;
					while (true) {
						char c = buffer[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 47;
							break;
						case 1:
							key = 63;
							break;
						case 2:
							key = 117;
							break;
						case 3:
							key = 60;
							break;
						default:
							key = 110;
							break;
						}
						buffer[at] = (char) (c ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						at = limit;
					}
					decoded = 1;
					continue;
				}
				if (limit <= pos) {
					String string = new String(buffer).intern();
					switch (current) {
					case 0:
						target[index] = string;
						target = names;
						index = 2;
						encoded = "";
						step = 1;
						continue decode;
					case 1:
						target[index] = string;
						target = names;
						index = 3;
						encoded = "";
						step = 2;
						continue decode;
					case 2:
						target[index] = string;
						target = names;
						index = 4;
						encoded = "";
						step = 3;
						continue decode;
					case 3:
						target[index] = string;
						tagNames = names;
						break decode;
					default:
						target[index] = string;
						target = names;
						index = 1;
						encoded = "";
						step = 0;
						continue decode;
					}
				}
				decoded = 0;
			}
		}
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		// When set, a later match may replace the child created by an earlier one.
		boolean fallThrough = GeometryNode.flowFlag;
		if (name.equalsIgnoreCase(tagNames[3]) && isTagClosed() && this.child == null) {
			setId(this.utils.generateId());
			this.altitudeMode = null;
			this.gxInterpolate = null;
			this.gxTracks = new ArrayList<GxTrackNode>();
			OpenTag();
			return;
		}
		// With fallThrough set, a name matching several entries leaves the last child created in
		// place, checked in the order altitude mode, interpolate, track; otherwise the first match
		// wins.
		created: if (this.child == null) {
			if (name.equalsIgnoreCase(tagNames[1])) {
				this.child = new AltitudeModeNode(this.utils);
				if (!fallThrough) {
					break created;
				}
			}
			if (name.equalsIgnoreCase(tagNames[4])) {
				this.child = new GxInterpolateNode(this.utils);
				if (!fallThrough) {
					break created;
				}
			}
			if (name.equalsIgnoreCase(tagNames[2])) {
				this.child = new GxTrackNode(this.utils);
			}
		}
		if (this.child != null) {
			this.child.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		boolean fallThrough = GeometryNode.flowFlag;
		if (this.child != null) {
			this.child.endElement(name);
			if (this.child.isTagClosed()) {
				// Only the field for the child's class is set; a closed child of any other class
				// is dropped when child is cleared below.
				stored: {
					if (this.child instanceof AltitudeModeNode) {
						this.altitudeMode = (AltitudeModeNode) this.child;
						if (!fallThrough) {
							break stored;
						}
					}
					if (this.child instanceof GxInterpolateNode) {
						this.gxInterpolate = (GxInterpolateNode) this.child;
						if (!fallThrough) {
							break stored;
						}
					}
					if (this.child instanceof GxTrackNode) {
						this.gxTracks.add((GxTrackNode) this.child);
					}
				}
				// Clearing child lets the next start tag create a fresh child, which is how
				// several tracks end up in gxTracks.
				this.child = null;
				return;
			}
		}
		// An end tag that closed the child has already returned above, so one tag cannot close
		// both the child and this node.
		if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.child == null) {
			CloseTag();
		}
	}
}
