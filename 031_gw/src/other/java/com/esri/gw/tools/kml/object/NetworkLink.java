/*
 * Models a KML network link and writes its fetch settings as a JSON object. The plain toKmlJson
 * only records the link's id in a caller's list. toKmlNetworkLink writes the full object when that
 * id is among the requested ones. The fetch settings come from the link node, or from the url node
 * when no link is set, and an optional region adds a projected bounding box and level-of-detail
 * limits. Key names are read by index from a table built once in the static block.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ViewRefreshModeEnum;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.LinkNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.List;

public class NetworkLink
extends FeatureNode {
    /**
     * Helper used for the id match and for resolving hrefs against the document URL.
     */
    private Utils utils = new Utils();
    /**
     * Both flags default to true; neither is written by the shown methods.
     */
    private boolean refreshVisibility = true;
    private boolean flyToView = true;
    private LinkNode link;
    private LinkNode url;
    private static final String[] jsonKeys;

    static {
        // Keys are kept XOR-masked with a rotating five-value mask
        String[] masked = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        int[] mask = {43, 18, 30, 96, 76};
        String[] keys = new String[masked.length];
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ mask[pos % 5]);
                pos++;
            } while (pos < chars.length);
            keys[index] = new String(chars).intern();
        }
        jsonKeys = keys;
    }

    public boolean isRefreshVisibility() {
        return this.refreshVisibility;
    }

    public void setRefreshVisibility(boolean refreshVisibility) {
        this.refreshVisibility = refreshVisibility;
    }

    public boolean isFlyToView() {
        return this.flyToView;
    }

    public void setFlyToView(boolean flyToView) {
        this.flyToView = flyToView;
    }

    public LinkNode getLink() {
        return this.link;
    }

    public void setLink(LinkNode link) {
        this.link = link;
    }

    public LinkNode getUrl() {
        return this.url;
    }

    public void setUrl(LinkNode url) {
        this.url = url;
    }

    /**
     * Writes nothing to json; it only collects the id so the caller can later request this link
     * through toKmlNetworkLink.
     */
    public void toKmlJson(JSONWriter json, List<String> ids) throws JSONException, IOException {
        ids.add(this.getId());
    }

    public void toKmlNetworkLink(JSONWriter json, String requestedNetworkLinkId, KmlService kmlService) throws JSONException, IOException {
        // new Integer parses the string id, so a non-numeric id throws NumberFormatException
        // before anything is written. When the id does not match, the method writes nothing.
        if (this.utils.isInList(requestedNetworkLinkId, new Integer(this.getId()))) {
            json.object();
            this.toKmlCommonProperties(json, kmlService);
            // The link node wins when both are set. With neither set, the object carries only the
            // common properties and the region.
            if (this.link != null) {
                json.key(jsonKeys[7]);
                // The href is passed to utils.guessUrl together with the document URL, and the
                // result is written as the link address.
                json.value(this.utils.guessUrl(kmlService.getDocUrl(), this.link.getHref()));
                json.key(jsonKeys[1]);
                json.value(this.link.getRefreshMode().toString());
                json.key(jsonKeys[8]);
                json.value(this.link.getRefreshInterval());
                json.key(jsonKeys[12]);
                json.value(this.link.getViewRefreshMode().toString());
                json.key(jsonKeys[2]);
                json.value(this.link.getViewRefreshTime());
                json.key(jsonKeys[14]);
                json.value(this.link.getViewBoundScale());
                json.key(jsonKeys[0]);
                // A missing view format with onStop refresh mode is replaced by a fixed string
                // from the key table. In every other case the format is written as it is, even
                // when null.
                if (this.link.getViewFormat() == null && this.link.getViewRefreshMode() == ViewRefreshModeEnum.onStop) {
                    json.value(jsonKeys[9]);
                } else {
                    json.value(this.link.getViewFormat());
                }
                json.key(jsonKeys[6]);
                json.value(this.link.getHttpQuery());
            } else if (this.url != null) {
                json.key(jsonKeys[7]);
                json.value(this.utils.guessUrl(kmlService.getDocUrl(), this.url.getHref()));
                json.key(jsonKeys[1]);
                json.value(this.url.getRefreshMode().toString());
                json.key(jsonKeys[8]);
                json.value(this.url.getRefreshInterval());
                json.key(jsonKeys[12]);
                json.value(this.url.getViewRefreshMode().toString());
                json.key(jsonKeys[2]);
                json.value(this.url.getViewRefreshTime());
                json.key(jsonKeys[14]);
                json.value(this.url.getViewBoundScale());
                json.key(jsonKeys[0]);
                if (this.url.getViewFormat() == null && this.url.getViewRefreshMode() == ViewRefreshModeEnum.onStop) {
                    json.value(jsonKeys[9]);
                } else {
                    json.value(this.url.getViewFormat());
                }
                json.key(jsonKeys[6]);
                json.value(this.url.getHttpQuery());
            }
            if (this.getRegion() != null) {
                json.key(jsonKeys[11]);
                json.object();
                if (this.getRegion().getLatLonAltBox() != null) {
                    LatLonAltBox llab = this.getRegion().getLatLonAltBox();
                    // The order is west, south, east, north, so the array holds two x,y pairs: the
                    // lower-left and upper-right corners.
                    double[] transExt = new double[]{llab.getWest(), llab.getSouth(), llab.getEast(), llab.getNorth()};
                    // Projects both corners in place. When projection fails the box is left out,
                    // but the region object is still written.
                    if (kmlService.getTransformation().project(transExt, 2)) {
                        json.key(jsonKeys[13]);
                        json.object();
                        json.key(jsonKeys[17]);
                        json.value(transExt[0]);
                        json.key(jsonKeys[5]);
                        json.value(transExt[1]);
                        json.key(jsonKeys[10]);
                        json.value(transExt[2]);
                        json.key(jsonKeys[15]);
                        json.value(transExt[3]);
                        json.endObject();
                    }
                }
                // Level of detail is written independently of the box, so a region may carry
                // either, both or neither.
                if (this.getRegion().getLod() != null) {
                    json.key(jsonKeys[16]);
                    json.object();
                    json.key(jsonKeys[3]);
                    json.value(this.getRegion().getLod().getMinLodPixels());
                    json.key(jsonKeys[4]);
                    json.value(this.getRegion().getLod().getMaxLodPixels());
                    json.endObject();
                }
                json.endObject();
            }
            // Closes the object opened at the top; the region object was already closed on its
            // own.
            json.endObject();
        }
    }
}
