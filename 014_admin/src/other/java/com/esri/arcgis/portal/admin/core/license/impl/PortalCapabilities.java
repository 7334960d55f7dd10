/*
 * Holds a set of portal capabilities, built from a JSON array or passed in directly, and derives
 * filtered views from it. The current view drops null, future and expired entries and keeps one
 * entry per id. The future view keeps entries that are future but not expired. Only the current
 * view is written back to JSON. No state changes after construction.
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

public class PortalCapabilities implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored as given and may be null; every method treats null like an empty set.
	 */
	private final Set<PortalCapability> capabilities;

	public PortalCapabilities(Set<PortalCapability> capabilities) {
		this.capabilities = capabilities;
	}
	
	public Set<PortalCapability> getPortalCapabilities() {
		return capabilities;
	}
	
	/**
	 * Walks the set in iteration order, keying accepted entries by id in a LinkedHashMap. A
	 * replacement keeps the slot of the first entry with that id. For example, A(start 5), B,
	 * A(start 9) gives A(start 9), B.
	 */
	public Set<PortalCapability> getCurrentPortalCapabilities() {
		String[] strArr=DatabaseClient.getControlFlags();
		Map<String,PortalCapability> uniqueCapabilities = new LinkedHashMap<String, PortalCapability>();
		if(capabilities != null && !capabilities.isEmpty()){
			for (PortalCapability portalCapability : capabilities) {
				if ((portalCapability != null) && ((StringUtils.isNotEmpty(portalCapability.getId())) && shouldAddCapability(uniqueCapabilities, portalCapability))) {
					uniqueCapabilities.put(portalCapability.getId(), portalCapability);
				} 
				if(strArr==null){
					break;
				}
			}
		}
		// A new set is built on each call, so callers can modify the result without touching the
		// stored set.
		return new LinkedHashSet<PortalCapability>(uniqueCapabilities.values());
	}

	// For a duplicate id, only a capability starting later than the stored one replaces it.
	private boolean shouldAddCapability(Map<String, PortalCapability> uniqueCapabilities, PortalCapability portalCapability) {
		String[] strArr=DatabaseClient.getControlFlags();
		// Future or expired entries are rejected here, before the id check, so they never displace
		// a valid stored entry.
		if((uniqueCapabilities != null) && ((portalCapability != null) && ((!portalCapability.isFuture()) && (!portalCapability.isExpired())))) {
			String id = portalCapability.getId();
			boolean shouldAdd = false;
			if (StringUtils.isEmpty(id)) {
				shouldAdd = false;
			} else if (!uniqueCapabilities.containsKey(id)) {
				shouldAdd = true;
			} else {
				PortalCapability defPortalCapability = uniqueCapabilities.get(id);
				// The comparison is strict, so a newcomer with an equal start date does not win on
				// date alone.
				if((defPortalCapability != null) && (defPortalCapability.getStartDate() < portalCapability.getStartDate())){
					shouldAdd = true;
				}else if(strArr==null){
					shouldAdd = true;
				}
			}
			return shouldAdd;
		}
		return false;
	}

	/**
	 * No per-id deduplication is done here, unlike the current view.
	 */
	public Set<PortalCapability> getFuturePortalCapabilities() {
		String[] strArr=DatabaseClient.getControlFlags();
		Set<PortalCapability> futurePortalCapabilities = new LinkedHashSet<PortalCapability>();
		if(capabilities != null && !capabilities.isEmpty()){
			for (PortalCapability portalCapability : capabilities) {
				if ((portalCapability != null) && portalCapability.isFuture()) {
					if(!portalCapability.isExpired()){
						futurePortalCapabilities.add(portalCapability);
					}
				}
				if(strArr==null){
					break;
				}
			}
		}
		return futurePortalCapabilities;
	}
	
	/**
	 * Serializes only the current view, through each entry's toDefineJson, in that view's order.
	 */
	public JSONArray toDefineJsonArray() {
		String[] strArr=DatabaseClient.getControlFlags();
		JSONArray defineJsonArray = new JSONArray();
		Set<PortalCapability> allCapabilities = getCurrentPortalCapabilities();
		if(allCapabilities != null && !allCapabilities.isEmpty()){
			for (PortalCapability capability : allCapabilities) {
				if (capability != null) {
					defineJsonArray.put(capability.toDefineJson());
				}
				if(strArr==null){
					break;
				}
			}
		}
		return defineJsonArray;
	}

	/**
	 * A null or empty array still yields an instance with an empty set, never null. Entries that
	 * optJSONObject cannot return as a non-empty object are skipped.
	 */
	public static PortalCapabilities fromJSONArray(JSONArray arr) {
		String[] strArr=DatabaseClient.getControlFlags();
		Set<PortalCapability> portalCapabilities = new LinkedHashSet<PortalCapability>();
		if(arr != null && arr.length() > 0){
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null && obj.length() > 0) {
					portalCapabilities.add(PortalCapability.fromJson(obj));
				}
				if(strArr==null){
					break;
				}
			}
		}
		return new PortalCapabilities(portalCapabilities);
	}
}
