/*
 * Renders a query part that applies only inside the nested documents under a path. It keeps the
 * inner part and its clause, and builds its query string by wrapping the inner part's string in
 * the path prefix.
 */
package com.esri.gw.index.common;

import java.io.Serializable;

/**
 * A query part matched against the nested documents under a path.
 */
public class NestedQueryInfo implements QueryInfoItf, Serializable {
	private static final long serialVersionUID = 1L;

	private final String path;
	private final QueryInfoItf queryInfo;
	private final Clause clause;

	public NestedQueryInfo(String path, QueryInfoItf queryInfo, Clause clause) {
		this.path = path;
		this.queryInfo = queryInfo;
		this.clause = clause;
	}

	public String getPath() {
		return path;
	}

	public QueryInfoItf getQueryInfo() {
		return queryInfo;
	}

	@Override
	public String getQueryStr() {
		// The inner part's string is built recursively and put in parentheses, so path "comments"
		// around "text:foo" gives "comments:(text:foo)"; a null inner part throws here.
		return path + ":(" + queryInfo.getQueryStr() + ")";
	}

	@Override
	public Clause getClause() {
		return clause;
	}
}
