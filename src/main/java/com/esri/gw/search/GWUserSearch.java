/*
 * Mirrors users from the database into a search index, one document per user keyed by username,
 * and searches it, returning the database's users for the hits. A user missing from the database
 * is neither indexed nor returned. The static addIfSet helper also builds the group documents.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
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
 * Keeps the user index in step with the database and searches it.
 */
public class GWUserSearch {

	static final String USERNAME = "username", FULLNAME = "fullname", TAGS = "tags", ACCOUNT = "accountid";
	static final String[] QUERY_FIELDS = { USERNAME, FULLNAME, TAGS };

	private final GwIndexItf index;
	private final GWDatabase database;

	public GWUserSearch(GwIndexItf index, GWDatabase database) {
		this.index = index;
		this.database = database;
	}

	/** Indexes the user as the database holds it now. */
	public void addUser(String username) {
		GWUser user = database.getUser(username);
		// Nothing is indexed for a username the database does not hold.
		if (user == null) {
			return;
		}
		GwIndexDocument doc = new GwIndexDocument();
		doc.add(new GwIndexField(USERNAME, user.getUsername()));
		addIfSet(doc, FULLNAME, user.getFullName());
		addIfSet(doc, TAGS, user.getTags());
		addIfSet(doc, ACCOUNT, user.getAccountId());
		// The username term identifies the document; it is the same term deleteUser removes by.
		index.index(user.getUsername(), doc, new IndexTerm(USERNAME, user.getUsername()));
	}

	public void deleteUser(String username) {
		index.delete(USERNAME, new IndexTerm(USERNAME, username));
	}

	/**
	 * @param start 1-based position of the first result
	 */
	public GWSearchResults<GWUser> search(String query, int start, int num, GWUser requestUser,
			GWAccount requestUserAccount, String sortField, boolean reverseOrder) {
		QueryDescription qd = new QueryDescription(requestUser != null ? requestUser.getUsername() : null, false);
		qd.addQueryInfo(new QueryInfo(query, Clause.MUST, QUERY_FIELDS));
		ResultsSort sort = null;
		if (sortField != null) {
			sort = new ResultsSort();
			sort.setSort(sortField, reverseOrder);
		}
		// start is 1-based; the index offset is start minus one.
		SearchResults found = index.search(qd, start - 1, num, null, sort);
		List<GWUser> users = new ArrayList<GWUser>();
		for (SearchResult r : found.getResults()) {
			// Users deleted from the database since indexing are skipped, while the total still
			// counts them.
			GWUser user = database.getUser(r.getDoc().get(USERNAME));
			if (user != null) {
				users.add(user);
			}
		}
		GWSearchResults<GWUser> results = new GWSearchResults<GWUser>();
		results.setQuery(query).setStart(start).setNum(num).setTotal(found.getNumOfResults()).setResults(users);
		// Start 11, num 10, total 20 gives 21, which is past 20, so -1 signals no further page.
		results.setNextStart(start + num <= found.getNumOfResults() ? start + num : -1);
		results.setLastKeyset(found.getLastKeyset());
		return results;
	}

	static void addIfSet(GwIndexDocument doc, String field, String value) {
		// Null values are left out so no field holds a null; empty strings are still indexed.
		if (value != null) {
			doc.add(new GwIndexField(field, value));
		}
	}
}
