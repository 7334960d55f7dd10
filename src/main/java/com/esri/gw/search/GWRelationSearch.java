package com.esri.gw.search;

import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.Clause;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.SearchResult;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.common.TermQueryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the group membership index (one document per group with its members) in step with the
 * database and answers which groups a user belongs to.
 */
public class GWRelationSearch {

	static final String GROUP = "groupid", MEMBER = "member";

	private final GwIndexItf index;
	private final GWDatabase database;

	public GWRelationSearch(GwIndexItf index, GWDatabase database) {
		this.index = index;
		this.database = database;
	}

	/** Indexes the group's members as the database holds them now. */
	public void addGroup(String groupId) {
		GwIndexDocument doc = new GwIndexDocument();
		doc.add(new GwIndexField(GROUP, groupId));
		// the group's admins, then its other members
		String[][] users = database.getGroupUsers(groupId);
		if (users != null) {
			for (String[] row : users) {
				for (String user : row) {
					doc.add(new GwIndexField(MEMBER, user));
				}
			}
		}
		index.index(groupId, doc, new IndexTerm(GROUP, groupId));
	}

	public void deleteGroup(String groupId) {
		index.delete(GROUP, new IndexTerm(GROUP, groupId));
	}

	public List<String> getUserGroups(String username) {
		QueryDescription qd = new QueryDescription(username, false);
		qd.addQueryInfo(new TermQueryInfo(new IndexTerm(MEMBER, username), Clause.MUST));
		List<String> groupIds = new ArrayList<String>();
		SearchResults found = index.search(qd, Arrays.asList(GROUP));
		if (found != null) {
			for (SearchResult r : found.getResults()) {
				groupIds.add(r.getDoc().get(GROUP));
			}
		}
		return groupIds;
	}
}
