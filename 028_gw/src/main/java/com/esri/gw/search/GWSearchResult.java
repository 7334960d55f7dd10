/*
 * Holds one search hit's item, item info, account, enriched info and per-tag highlight fragments,
 * set through setters that mostly return this for chaining. toSearchHighlightJson turns the
 * highlights into a JSON object of fragment arrays keyed by tag, next to the item's id.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWEnrichedItemInfo;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.index.common.SearchResultHighlightField;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

public final class GWSearchResult implements Serializable {
	private static final long serialVersionUID = 1l;
	private GWItem item;
	private GWItemInfo itemInfo;
	private GWAccount account;
	private GWEnrichedItemInfo enrichedItemInfo;
	// tag to list of highlighted content/fragments
	private Map<String, SearchResultHighlightField> highlight;

	public GWItem getItem() {
		return item;
	}

	public GWSearchResult setItem(GWItem item) {
		this.item = item;
		return this;
	}

	public GWItemInfo getItemInfo() {
		return itemInfo;
	}

	public GWSearchResult setItemInfo(GWItemInfo iinfo) {
		this.itemInfo = iinfo;
		return this;
	}

	public GWAccount getAccount() {
		return account;
	}

	public GWSearchResult setAccount(GWAccount account) {
		this.account = account;
		return this;
	}

	public Map<String, SearchResultHighlightField> getHighlight() {
		return highlight;
	}

	public GWSearchResult setHighlight(Map<String, SearchResultHighlightField> highlight) {
		this.highlight = highlight;
		return this;
	}

	@Override
	public String toString() {
		// Enriched info and highlights are left out of this text.
		return item + "\n" + itemInfo + "\n" + account;
	}

	public GWEnrichedItemInfo getEnrichedIinfo() {
		return enrichedItemInfo;
	}

	/**
	 * Unlike the other setters this returns void, so it cannot sit in a setter chain.
	 */
	public void setEnrichedIinfo(GWEnrichedItemInfo enrichedIinfo) {
		this.enrichedItemInfo = enrichedIinfo;
	}

	private static final String idFieldName = "";

	public JSONObject toSearchHighlightJson() {
		JSONObject object = new JSONObject();
		// Callers get null rather than an empty object here and must check for it.
		if (GWUtil.isEmptyMap(highlight)) {
			return null;
		}
		object.put(idFieldName, item.getId());

		highlight.entrySet().forEach((entry) -> {
			SearchResultHighlightField value = entry.getValue();
			// Tags with a null field or no fragments are skipped, so all-empty highlights yield an
			// object holding only the id.
			if (value == null || GWUtil.isEmptyCollection(value.getFragments())) {
				return;
			}

			object.putOpt(entry.getKey(), JSONUtil.toStringJsonArray(value.getFragments()));
		});

		return object;
	}
}
