/*
 * Holds a KML network link and writes its settings as one JSON object. toKmlJson only collects the
 * id. toKmlNetworkLink writes output only when utils.isInList matches networklinkid against the
 * numeric id. It writes the common feature properties, then the fields of link, or of url when
 * link is null, then an optional region. Its JSON keys come from the static jsonKeys table.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ViewRefreshModeEnum;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.LinkNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.List;

public class NetworkLink extends FeatureNode {

	private boolean refreshVisibility = true;
	private boolean flyToView = true;
	private LinkNode link;
	private LinkNode url;
	private Utils utils = null;

	private static final String[] jsonKeys;

	static {
		// Filled by the same per-character XOR as below, with keys cycling every five positions.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int slot = 0; slot < encoded.length; slot++) {
			char[] chars = encoded[slot].toCharArray();
			int pos = 0;
			// each character is XORed with a key that repeats every five positions
			while (pos < chars.length) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 19;
					break;
				default:
					key = 71;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[slot] = new String(chars).intern();
		}
		jsonKeys = decoded;
	}

	public NetworkLink(Utils u) {
		super(u);
		utils = u;
	}

	public boolean isRefreshVisibility() {
		return refreshVisibility;
	}

	public void setRefreshVisibility(boolean value) {
		refreshVisibility = value;
	}

	public boolean isFlyToView() {
		return flyToView;
	}

	public void setFlyToView(boolean value) {
		flyToView = value;
	}

	public LinkNode getLink() {
		return link;
	}

	public void setLink(LinkNode val) {
		link = val;
	}

	public LinkNode getUrl() {
		return url;
	}

	public void setUrl(LinkNode val) {
		url = val;
	}

	/**
	 * Only appends getId() to col and writes nothing to writer.
	 */
	public void toKmlJson(JSONWriter writer, List<String> col) throws JSONException, IOException {
		col.add(getId());
	}

	public void toKmlNetworkLink(JSONWriter writer, String networklinkid, KmlService kmlService) throws JSONException, IOException {

		// getId() must parse as an int, otherwise Integer.parseInt throws NumberFormatException.
		// When the id is not in the list, nothing at all is written.
		if (utils.isInList(networklinkid, Integer.parseInt(getId()))) {

			writer.object();
			toKmlCommonProperties(writer, kmlService);
			if (link != null) {
				writer.key(jsonKeys[8]);
				// The href is resolved against the document URL through utils.guessUrl.
				writer.value(utils.guessUrl(kmlService.getDocUrl(), link.getHref()));
				writer.key(jsonKeys[20]);
				writer.value(link.getRefreshMode().toString());
				writer.key(jsonKeys[3]);
				writer.value(link.getRefreshInterval());
				writer.key(jsonKeys[25]);
				writer.value(link.getViewRefreshMode().toString());
				writer.key(jsonKeys[12]);
				writer.value(link.getViewRefreshTime());
				writer.key(jsonKeys[14]);
				writer.value(link.getViewBoundScale());
				writer.key(jsonKeys[17]);
				// With no view format and onStop refresh, a fixed table entry is written in place
				// of the missing format. Otherwise the value is written as returned.
				if ((link.getViewFormat() == null) && (link.getViewRefreshMode() == ViewRefreshModeEnum.onStop)) {
					writer.value(jsonKeys[13]);
				} else {
					writer.value(link.getViewFormat());
				}

				writer.key(jsonKeys[23]);
				writer.value(link.getHttpQuery());
			} else if (url != null) {
				writer.key(jsonKeys[10]);
				writer.value(utils.guessUrl(kmlService.getDocUrl(), url.getHref()));
				writer.key(jsonKeys[15]);
				writer.value(url.getRefreshMode().toString());
				writer.key(jsonKeys[7]);
				writer.value(url.getRefreshInterval());
				writer.key(jsonKeys[4]);
				writer.value(url.getViewRefreshMode().toString());
				writer.key(jsonKeys[22]);
				writer.value(url.getViewRefreshTime());
				writer.key(jsonKeys[0]);
				writer.value(url.getViewBoundScale());
				writer.key(jsonKeys[11]);
				if ((url.getViewFormat() == null) && (url.getViewRefreshMode() == ViewRefreshModeEnum.onStop)) {
					writer.value(jsonKeys[19]);
				} else {
					writer.value(url.getViewFormat());
				}

				writer.key(jsonKeys[18]);
				writer.value(url.getHttpQuery());
			}

			if (getRegion() != null) {
				writer.key(jsonKeys[5]);
				writer.object();
				if (getRegion().getLatLonAltBox() != null) {
					LatLonAltBox b = getRegion().getLatLonAltBox();
					// The box is packed as west, south, east, north. It is projected with a count
					// of 2, and the four values are written back in the same order.
					double[] coords = new double[] { b.getWest(), b.getSouth(), b.getEast(), b.getNorth() };
					SRTransformations transformation = kmlService.getTransformation();
					// If projection fails, the region object is still written, but without the
					// box.
					if (transformation.project(coords, 2)) {
						writer.key(jsonKeys[26]);
						writer.object();
						writer.key(jsonKeys[1]);
						writer.value(coords[0]);
						writer.key(jsonKeys[24]);
						writer.value(coords[1]);
						writer.key(jsonKeys[21]);
						writer.value(coords[2]);
						writer.key(jsonKeys[9]);
						writer.value(coords[3]);
						writer.endObject();
					}
				}

				// The level-of-detail object carries only the minimum and maximum pixel values.
				if (getRegion().getLod() != null) {
					writer.key(jsonKeys[2]);
					writer.object();
					writer.key(jsonKeys[16]);
					writer.value(getRegion().getLod().getMinLodPixels());
					writer.key(jsonKeys[6]);
					writer.value(getRegion().getLod().getMaxLodPixels());
					writer.endObject();
				}

				writer.endObject();
			}

			writer.endObject();
		}
	}
}
