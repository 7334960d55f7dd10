/*
 * Writes one placemark as a JSON feature: a geometry value followed by an attributes object. The
 * attributes hold the shared feature properties, the id of the resolved style and, when a time
 * primitive is set, its begin and end as epoch milliseconds. getExtent and getTimeExtent expose
 * the geometry's extent and the time primitive's extent, returning null when either is absent.
 * clone builds a copy field by field.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.TimeSpanNode;
import com.esri.gw.tools.kml.node.TimeStampNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.Date;

public class Placemark
extends FeatureNode {
    /**
     * May be null; the feature then carries a JSON null geometry and has no extent.
     */
    private GeometryNode geometry;
    private static final String[] jsonKeys;

    static {
        // Keys are kept XOR-masked with a rotating five-value mask
        String[] masked = {"", "", "", "", ""};
        int[] mask = {25, 34, 38, 89, 75};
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

    public GeometryNode getGeometry() {
        return this.geometry;
    }

    public void setGeometry(GeometryNode geometry) {
        this.geometry = geometry;
    }

    public void toKmlFeature(JSONWriter json, SRTransformations srTransformation, KmlService kmlService) throws JSONException, IOException {
        json.object();
        json.key(jsonKeys[1]);
        if (this.geometry != null) {
            // The geometry writes its own value for the key just opened.
            this.geometry.toKmlJson(json, srTransformation);
        } else {
            json.value(null);
        }
        json.key(jsonKeys[2]);
        json.object();
        this.toKmlCommonProperties(json, kmlService);
        String styleUrl = this.getStyleUrl();
        // The style URL is matched by name or alias in the flattened style collection. No match
        // writes an empty string as the style id.
        Style style = kmlService.getFlattedStyleCollection().findStyleByNameOrAlias(styleUrl);
        json.key(jsonKeys[0]);
        if (style != null) {
            json.value(style.getId());
        } else {
            json.value("");
        }
        if (this.getTimePrimitive() != null) {
            if (this.getTimePrimitive() instanceof TimeSpanNode) {
                TimeSpanNode tspan = (TimeSpanNode)this.getTimePrimitive();
                Date begin = tspan.getBegin();
                if (begin != null) {
                    json.key(jsonKeys[3]);
                    json.value(begin.getTime());
                }
                Date end = tspan.getEnd();
                // End is written only when both ends exist and differ. Example: begin and end both
                // at 1000 ms give only the begin value, so the span reads as an instant.
                if (!(begin == null || end == null || begin.getTime() == end.getTime())) {
                    json.key(jsonKeys[4]);
                    json.value(end.getTime());
                }
            }
            if (this.getTimePrimitive() instanceof TimeStampNode) {
                TimeStampNode tstamp = (TimeStampNode)this.getTimePrimitive();
                // A timestamp with no time still writes the key with a null value, under the same
                // key as a span's begin.
                Long when = null;
                if (tstamp.getWhen() != null) {
                    when = tstamp.getWhen().getTime();
                }
                json.key(jsonKeys[3]);
                json.value(when);
            }
        }
        json.endObject();
        json.endObject();
    }

    public Extent getExtent(KmlService kmlService) {
        // Null, not an empty Extent, when there is no geometry, so callers must check.
        Extent extent = null;
        if (this.geometry != null) {
            extent = this.geometry.getExtent(kmlService);
        }
        return extent;
    }

    public TimeExtent getTimeExtent(KmlService kmlService) {
        TimeExtent timeExtent = null;
        if (this.getTimePrimitive() != null) {
            timeExtent = this.getTimePrimitive().getTimeExtent();
        }
        return timeExtent;
    }

    @Override
    public Placemark clone() {
        // Passes this placemark's own objects, including its geometry and time primitive, to the
        // copy's setters rather than building new ones.
        Placemark other = new Placemark();
        other.setId(this.getId());
        other.setTargetId(this.getTargetId());
        other.setName(this.getName());
        other.setVisibility(this.isVisibility());
        other.setOpen(this.isOpen());
        other.setAddress(this.getAddress());
        other.setPhoneNumber(this.getPhoneNumber());
        other.setSnippet(this.getSnippet());
        other.setSnippetMaxLines(this.getSnippetMaxLines());
        other.setDescription(this.getDescription());
        other.setLookAt(this.getLookAt());
        other.setTimePrimitive(this.getTimePrimitive());
        other.setStyleUrl(this.getStyleUrl());
        other.setStyleSelectors(this.getStyleSelectors());
        other.setRegion(this.getRegion());
        other.setMetadata(this.getMetadata());
        other.setExtendedData(this.getExtendedData());
        other.setGeometry(this.getGeometry());
        return other;
    }
}
