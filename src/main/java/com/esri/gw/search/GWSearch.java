/*
 * Builds a query description for the item index from free text, the searching user and optional
 * owner, listed, filter and extent constraints. toResults then runs it and pairs each hit's
 * database item with item info read from the index document. The three search overloads differ in
 * their start convention: one is 1-based, one is 0-based and shifted by one, and one comes from
 * the parameters and is floored at 1. getItem, getUserTags and the listing JSON reuse the same
 * field names and helpers.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.Clause;
import com.esri.gw.index.common.Extent;
import com.esri.gw.index.common.ExtentQueryDescriptor;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.QueryInfo;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.SpatialRelationType;
import com.esri.gw.index.common.TermQueryInfo;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Searches the item index: a query string over the item fields, narrowed by owner, extent and
 * the searching user's access, answered with the items of the matching documents.
 */
public class GWSearch {

	/** The fields of an item document in the index. */
	public static final String ID = "id", OWNER = "owner", ACCOUNT = "accountid", TITLE = "title",
			TYPE = "type", TAGS = "tags", DESCRIPTION = "description", SNIPPET = "snippet",
			LISTED = "listed";
	/**
	 * The fields that free-text queries and filter strings are matched against.
	 */
	static final String[] QUERY_FIELDS = { TITLE, TAGS, DESCRIPTION, SNIPPET, TYPE, OWNER };

	private final GwIndexItf index;
	private final GWDatabase database;

	public GWSearch(GwIndexItf index, GWDatabase database) {
		this.index = index;
		this.database = database;
	}

	/**
	 * @param start 1-based position of the first result
	 * @param owner when set, only items of this owner
	 */
	public GWSearchResults<GWSearchResult> search(String q, int start, int num, String username, String owner,
			String searchOwner, Extent extent, SpatialRelationType relation) {
		QueryDescription qd = describe(q, username, extent, relation);
		if (owner != null) {
			// The owner term is a further MUST clause, so results must match both the query and
			// this owner.
			qd.addQueryInfo(new TermQueryInfo(new IndexTerm(OWNER, owner), Clause.MUST));
		}
		return toResults(q, start, num, qd, null);
	}

	/**
	 * The items the user may see that match the query, 0-based start, sorted by a field when given.
	 */
	public GWSearchResults<GWSearchResult> search(String q, int start, int num, GWUser user, GWAccount account,
			String sortField, String sortOrder, Extent extent, SpatialRelationType relation) {
		QueryDescription qd = describe(q, user != null ? user.getUsername() : null, extent, relation);
		if (account != null) {
			qd.setAccountId(account.getId());
		}
		ResultsSort sort = null;
		if (sortField != null) {
			sort = new ResultsSort();
			// Only desc, in any letter case, passes true; any other order, null included, passes
			// false.
			sort.setSort(sortField, "desc".equalsIgnoreCase(sortOrder));
		}
		// The caller's 0-based start is made 1-based for toResults, which subtracts one again:
		// start 0 reaches the index as offset 0 and is reported as start 1.
		return toResults(q, start + 1, num, qd, sort);
	}

	/**
	 * The items matching the parameters' query and filters (a filter is a query string all
	 * results must match too).
	 */
	public GWSearchResults<GWSearchResult> search(GWSearchParams params, GWUser requestUser) {
		// A request user given by the caller takes precedence over the one in the parameters.
		GWUser user = requestUser != null ? requestUser : params.getUser();
		QueryDescription qd = describe(params.getQ(), user != null ? user.getUsername() : null, params.getExtent(),
				params.getSpatialRelationType());
		qd.setApplySecurity(params.isApplySecurity());
		if (params.getFilters() != null && !params.getFilters().isEmpty()) {
			// Filters are an extra MUST clause over the same query fields, so they narrow the
			// results rather than widen them.
			qd.addQueryInfo(new QueryInfo(params.getFilters(), Clause.MUST, QUERY_FIELDS));
		}
		// A start of 0 or below is raised to 1, so the index offset is never negative.
		return toResults(params.getQ(), Math.max(params.getStart(), 1), params.getNum(), qd, null);
	}

	public GWSearchResult getItem(String itemId) {
		GWItem item = database.getItem(itemId);
		// Null when the database lacks the item, whatever the index holds.
		if (item == null) {
			return null;
		}
		// The item comes from the database, and its title, type, description, snippet and tags
		// come from its index document; when the item is not indexed an empty item info is used,
		// so the result always carries one.
		GwIndexDocument doc = null;
		QueryDescription qd = new QueryDescription(null, false);
		qd.addQueryInfo(new TermQueryInfo(new IndexTerm(ID, itemId), Clause.MUST));
		SearchResults found = index.search(qd, 0, 1);
		if (found != null && !found.getResults().isEmpty()) {
			doc = found.getResults().get(0).getDoc();
		}
		return new GWSearchResult().setItem(item).setItemInfo(doc != null ? toItemInfo(doc) : new GWItemInfo());
	}

	/**
	 * How often each tag stands on the user's items.
	 */
	public Map<String, Integer> getUserTags(String username) {
		QueryDescription qd = new QueryDescription(username, false);
		qd.addQueryInfo(new TermQueryInfo(new IndexTerm(OWNER, username), Clause.MUST));
		// A TreeMap keeps the tags in alphabetical order, and each occurrence adds one, so items
		// tagged a,b and b give a=1, b=2.
		Map<String, Integer> tags = new TreeMap<String, Integer>();
		SearchResults found = index.search(qd, Arrays.asList(TAGS));
		if (found != null) {
			for (SearchResult r : found.getResults()) {
				for (String tag : values(r.getDoc(), TAGS)) {
					tags.merge(tag, 1, Integer::sum);
				}
			}
		}
		return tags;
	}

	/**
	 * The listed items matching the options' query; "my listings" keeps the user's own.
	 */
	public GWSearchResults<GWSearchResult> searchListings(GWListingSearchOptions options) {
		GWUser user = options.getUser();
		QueryDescription qd = describe(options.getQuery(), user != null ? user.getUsername() : null, null, null);
		// Only documents whose listed field holds the term true are kept.
		qd.addQueryInfo(new TermQueryInfo(new IndexTerm(LISTED, "true"), Clause.MUST));
		if (options.isMyListingsSearch() && user != null) {
			qd.addQueryInfo(new TermQueryInfo(new IndexTerm(OWNER, user.getUsername()), Clause.MUST));
		}
		return toResults(options.getQuery(), Math.max(options.getStart(), 1), options.getNum(), qd, null);
	}

	public JSONObject listingResultsToJson(GWSearchResults<GWSearchResult> results) {
		JSONArray listings = new JSONArray();
		for (GWSearchResult r : results.getResults()) {
			// Each listing takes the item's id and owner from the database and its title and type
			// from the index.
			listings.put(new JSONObject().put(ID, r.getItem().getId()).put(OWNER, r.getItem().getOwner())
					.put(TITLE, r.getItemInfo().getTitle()).put(TYPE, r.getItemInfo().getType()));
		}
		return new JSONObject().put("query", results.getQuery()).put("total", results.getTotal())
				.put("start", results.getStart()).put("num", results.getNum())
				.put("nextStart", results.getNextStart()).put("listings", listings);
	}

	private QueryDescription describe(String q, String username, Extent extent, SpatialRelationType relation) {
		QueryDescription qd = new QueryDescription(username, true);
		// A null or blank query adds no text clause, so the other constraints alone decide the
		// hits.
		if (q != null && !q.trim().isEmpty()) {
			qd.addQueryInfo(new QueryInfo(q, Clause.MUST, QUERY_FIELDS));
		}
		if (extent != null) {
			ExtentQueryDescriptor spatial = new ExtentQueryDescriptor(extent);
			spatial.setSpatialRelation(relation);
			qd.setSpatialQuery(spatial);
		}
		return qd;
	}

	/**
	 * Pages through the hits (1-based start) and keeps the items the database still holds.
	 */
	private GWSearchResults<GWSearchResult> toResults(String q, int start, int num, QueryDescription qd,
			ResultsSort sort) {
		GWSearchResults<GWSearchResult> results = new GWSearchResults<GWSearchResult>();
		results.setQuery(q).setStart(start).setNum(num);
		SearchResults found = index.search(qd, start - 1, num, null, sort);
		List<GWSearchResult> items = new ArrayList<GWSearchResult>();
		int total = 0;
		// A null answer from the index yields an empty page with total 0 and no last keyset.
		if (found != null) {
			total = found.getNumOfResults();
			for (SearchResult r : found.getResults()) {
				GWItem item = database.getItem(r.getDoc().get(ID));
				// Hits whose item the database no longer holds are dropped, so a page may be
				// shorter than num while total still counts them.
				if (item != null) {
					items.add(new GWSearchResult().setItem(item).setItemInfo(toItemInfo(r.getDoc())));
				}
			}
		}
		results.setTotal(total).setResults(items);
		// Start 1, num 10, total 10 gives 11, which is past 10, so -1 marks the last page.
		results.setNextStart(start + num <= total ? start + num : -1);
		results.setLastKeyset(found != null ? found.getLastKeyset() : null);
		return results;
	}

	static GWItemInfo toItemInfo(GwIndexDocument doc) {
		List<String> tags = values(doc, TAGS);
		return new GWItemInfo().setTitle(doc.get(TITLE)).setType(doc.get(TYPE)).setDescription(doc.get(DESCRIPTION))
				.setSnippet(doc.get(SNIPPET)).setTags(tags.toArray(new String[0]));
	}

	static List<String> values(GwIndexDocument doc, String field) {
		List<String> values = new ArrayList<String>();
		// Gives an empty list, never null, for a null document or an absent field, so callers can
		// iterate without checks.
		if (doc != null && doc.getFields(field) != null) {
			doc.getFields(field).forEach(f -> values.add(f.stringValue()));
		}
		return values;
	}
}
