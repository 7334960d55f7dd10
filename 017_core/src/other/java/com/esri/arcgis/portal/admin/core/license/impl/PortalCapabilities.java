/*
 * Holds a set of portal capabilities, usually built by fromJSONArray, and derives current and
 * future views from it. getCurrentPortalCapabilities keeps one valid capability per id, the one
 * with the latest start date, and toDefineJsonArray writes only that view.
 * getFuturePortalCapabilities returns not-yet-started, unexpired entries without merging ids.
 */
package com.esri.arcgis.portal.admin.core.license.impl;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.license.portalcapability.PortalCapability;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * It is a wrapper class to hold the set of portal capabilities.
 */
public class PortalCapabilities implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference, so the getter hands back the caller's own set and later changes show up
     * in every view; null is treated as empty.
     */
    private final Set<PortalCapability> portalCapabilities;

    public PortalCapabilities(final Set<PortalCapability> portalCapabilities) {
        this.portalCapabilities = portalCapabilities;
    }

    public Set<PortalCapability> getPortalCapabilities() {
        return portalCapabilities;
    }

    public Set<PortalCapability> getCurrentPortalCapabilities() {
        Map<String, PortalCapability> map = new LinkedHashMap<>();
        if (portalCapabilities != null && !portalCapabilities.isEmpty()) {
            for (PortalCapability cap : portalCapabilities) {
                // The id check here repeats one inside shouldKeepCapability, so the map never
                // gains an empty key.
                if (cap != null && StringUtils.isNotEmpty(cap.getId()) && shouldKeepCapability(map, cap)) {
                    // Replacing a key in a LinkedHashMap keeps its first position, so entries
                    // A(start 100), B, A(start 200) yield A(start 200), B; a later A with start 50
                    // would be ignored.
                    map.put(cap.getId(), cap);
                }
            }
        }
        return new LinkedHashSet<>(map.values());
    }

    /**
     * A current capability is kept unless one with the same id and a later or equal start date is already kept.
     */
    private boolean shouldKeepCapability(final Map<String, PortalCapability> map, final PortalCapability cap) {
        if (map == null || cap == null || cap.isFuture() || cap.isExpired()) {
            return false;
        }
        final String capId = cap.getId();
        if (StringUtils.isEmpty(capId)) {
            return false;
        }

        if (map.containsKey(capId)) {
            final PortalCapability existingCap = map.get(capId);
            // Equal start dates return false, so the first of two same-dated entries wins.
            if (existingCap != null && existingCap.getStartDate() < cap.getStartDate()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public Set<PortalCapability> getFuturePortalCapabilities() {
        // Ids are not merged here, so two future capabilities sharing an id both appear.
        final Set<PortalCapability> capabilities = new LinkedHashSet<>();
        if (portalCapabilities != null && !portalCapabilities.isEmpty()) {
            for (final PortalCapability cap : portalCapabilities) {
                if (cap != null && cap.isFuture() && !cap.isExpired()) {
                    capabilities.add(cap);
                }
            }
        }
        return capabilities;
    }

    public JSONArray toDefineJsonArray() {
        final JSONArray portalCapsJsonArray = new JSONArray();
        final Set<PortalCapability> capabilities = getCurrentPortalCapabilities();
        if (capabilities != null && !capabilities.isEmpty()) {
            for (final PortalCapability rToken : capabilities) {
                if (rToken != null) {
                    // Built from the current view only, so future and expired capabilities never
                    // reach the output.
                    portalCapsJsonArray.put(rToken.toDefineJson());
                }
            }
        }
        return portalCapsJsonArray;
    }

    public static PortalCapabilities fromJSONArray(final JSONArray portalCapabilitiesJsonArray) {
        final Set<PortalCapability> portalCapabilities = new LinkedHashSet<>();
        if (portalCapabilitiesJsonArray != null && portalCapabilitiesJsonArray.length() > 0) {
            for (int i = 0; i < portalCapabilitiesJsonArray.length(); i++) {
                // optJSONObject lets non-object entries be skipped, and empty objects are skipped
                // too, without raising an error.
                final JSONObject capJsonObj = portalCapabilitiesJsonArray.optJSONObject(i);
                if (capJsonObj != null && capJsonObj.length() > 0) {
                    portalCapabilities.add(PortalCapability.fromJson(capJsonObj));
                }
            }
        }
        return new PortalCapabilities(portalCapabilities);
    }
}
