/*
 * Mirrors groups from the database into a search index, one document per group keyed by its id,
 * and searches that index, turning each hit back into the group the database holds. Indexing by id
 * reads the group first and skips ids the database no longer has; deleting removes the document by
 * its id term. Search takes a 1-based start and hands the index a 0-based offset.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.Clause;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.QueryInfo;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the group index in step with the database and searches it.
 */
public class GWGroupSearch {

	static final String ID = "id", TITLE = "title", OWNER = "owner", TAGS = "tags", ACCOUNT = "accountid";
	static final String[] QUERY_FIELDS = { TITLE, OWNER, TAGS };

	private final GwIndexItf index;
	private final GWDatabase database;

	public GWGroupSearch(GwIndexItf index, GWDatabase database) {
		this.index = index;
		this.database = database;
	}

	/** Indexes the group as the database holds it now. */
	public void addGroup(String groupId) {
		// A group missing from the database is not indexed, so the call does nothing for deleted
		// ids.
		GWGroup group = database.getGroup(groupId);
		if (group != null) {
			addGroup(group);
		}
	}

	public void addGroup(GWGroup group) {
		GwIndexDocument doc = new GwIndexDocument();
		doc.add(new GwIndexField(ID, group.getGroupId()));
		// An absent title, owner, tags or account leaves that field out of the document instead of
		// indexing a null.
		GWUserSearch.addIfSet(doc, TITLE, group.getTitle());
		GWUserSearch.addIfSet(doc, OWNER, group.getOwner());
		GWUserSearch.addIfSet(doc, TAGS, group.getTags());
		GWUserSearch.addIfSet(doc, ACCOUNT, group.getAccountId());
		index.index(group.getGroupId(), doc, new IndexTerm(ID, group.getGroupId()));
	}

	public void deleteGroup(String groupId) {
		index.delete(ID, new IndexTerm(ID, groupId));
	}

	public GWGroup getGroup(String groupId) {
		return database.getGroup(groupId);
	}

	/**
	 * @param start 1-based position of the first result
	 */
	public GWSearchResults<GWGroup> search(String query, int start, int num, GWUser requestUser,
			GWAccount requestUserAccount, String sortField, boolean reverseOrder) {
		QueryDescription qd = new QueryDescription(requestUser != null ? requestUser.getUsername() : null, false);
		qd.addQueryInfo(new QueryInfo(query, Clause.MUST, QUERY_FIELDS));
		ResultsSort sort = null;
		if (sortField != null) {
			sort = new ResultsSort();
			sort.setSort(sortField, reverseOrder);
		}
		// The index offset is 0-based, so start 1 asks for the first hit.
		SearchResults found = index.search(qd, start - 1, num, null, sort);
		List<GWGroup> groups = new ArrayList<GWGroup>();
		for (SearchResult r : found.getResults()) {
			// Hits whose group the database no longer holds are dropped, so a page can hold fewer
			// than num groups while the total still counts them.
			GWGroup group = database.getGroup(r.getDoc().get(ID));
			if (group != null) {
				groups.add(group);
			}
		}
		GWSearchResults<GWGroup> results = new GWSearchResults<GWGroup>();
		results.setQuery(query).setStart(start).setNum(num).setTotal(found.getNumOfResults()).setResults(groups);
		// Start 1, num 10, total 25 gives next start 11; start 21 gives 31, past 25, so -1 marks
		// the last page.
		results.setNextStart(start + num <= found.getNumOfResults() ? start + num : -1);
		results.setLastKeyset(found.getLastKeyset());
		return results;
	}
}
