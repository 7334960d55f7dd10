package com.esri.gw.index.common;

import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the documents per value of a field (the most frequent "size" values).
 */
public class GwTermsAggregation extends GwAggregation {
	private static final long serialVersionUID = 1L;

	private String field;
	private int size = 10;
	private List<String> includes;
	private List<String> excludes;
	private long sumOfOtherDocCounts;
	private final List<GwTermsBucket> buckets = new ArrayList<GwTermsBucket>();

	public GwTermsAggregation() {
	}

	public GwTermsAggregation(String name, String field, int size) {
		setName(name);
		this.field = field;
		this.size = size;
	}

	@Override
	public GwAggregationType getType() {
		return GwAggregationType.TERMS_AGGREGATION;
	}

	public String getField() {
		return field;
	}

	public int getSize() {
		return size;
	}

	public List<String> getIncludes() {
		return includes;
	}

	public void setIncludes(List<String> includes) {
		this.includes = includes;
	}

	public List<String> getExcludes() {
		return excludes;
	}

	public void setExcludes(List<String> excludes) {
		this.excludes = excludes;
	}

	public long getSumOfOtherDocCounts() {
		return sumOfOtherDocCounts;
	}

	public void setSumOfOtherDocCounts(long sumOfOtherDocCounts) {
		this.sumOfOtherDocCounts = sumOfOtherDocCounts;
	}

	public List<GwTermsBucket> getBuckets() {
		return buckets;
	}

	public void addBucket(GwTermsBucket bucket) {
		buckets.add(bucket);
	}

	/**
	 * The buckets as [{"fieldValue": key, "count": docCount}, ...].
	 */
	public JSONArray toBucketsArr() {
		JSONArray arr = new JSONArray();
		for (GwTermsBucket b : buckets) {
			JSONObject o = new JSONObject();
			o.put("fieldValue", b.getKey());
			o.put("count", b.getDocCount());
			arr.put(o);
		}
		return arr;
	}
}
