package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of query parts that is matched as one boolean query.
 */
public class BoolQueryInfo implements QueryInfoItf, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<QueryInfoItf> queryInfoList = new ArrayList<QueryInfoItf>();
	private final Clause clause;

	public BoolQueryInfo(Clause clause) {
		this.clause = clause;
	}

	public BoolQueryInfo addQueryInfo(QueryInfoItf queryInfo) {
		queryInfoList.add(queryInfo);
		return this;
	}

	public List<QueryInfoItf> getQueryInfoList() {
		return queryInfoList;
	}

	@Override
	public String getQueryStr() {
		StringBuilder sb = new StringBuilder();
		for (QueryInfoItf q : queryInfoList) {
			sb.append(q.getClause().getSymbol()).append('(').append(q.getQueryStr()).append(") ");
		}
		return sb.toString().trim();
	}

	@Override
	public Clause getClause() {
		return clause;
	}
}
