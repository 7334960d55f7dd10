/*
 * A data store component; its store types come from the "storeTypes" array of its json.
 */
package com.esri.arcgis.webgis.component;

import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.WebGISComponent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A data store of the WebGIS, with the store types it holds.
 */
public class DataStore extends WebGISComponent {

	public DataStore(JSONObject info) {
		super(ComponentType.DATASTORE, info);
	}

	public Set<String> getStoreTypes() {
		return fromJSONStoreTypes(toJSON().optJSONArray("storeTypes"));
	}

	/**
	 * A null array gives an empty set; empty entries are dropped and the rest lowercased, so
	 * ["Relational", "relational", ""] becomes {"relational"}.
	 */
	public static Set<String> fromJSONStoreTypes(JSONArray storeTypes) {
		Set<String> types = new HashSet<String>();
		for (int i = 0; storeTypes != null && i < storeTypes.length(); i++) {
			String type = storeTypes.optString(i);
			if (!type.isEmpty()) {
				types.add(type.toLowerCase());
			}
		}
		return types;
	}
}
