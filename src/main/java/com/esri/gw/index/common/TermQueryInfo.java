/*
 * Matches one exact field value, and holds the clause that joins it to the other parts of a query
 * description.
 */
package com.esri.gw.index.common;

import java.io.Serializable;

/**
 * Matches the documents whose field holds exactly the term's value.
 */
public class TermQueryInfo implements QueryInfoItf, Serializable {
	private static final long serialVersionUID = 1L;

	private final IndexTerm term;
	private final Clause clause;

	public TermQueryInfo(IndexTerm term, Clause clause) {
		this.term = term;
		this.clause = clause;
	}

	public IndexTerm getTerm() {
		return term;
	}

	@Override
	public String getQueryStr() {
		// Field name and value are joined with a colon as they stand, with no quoting, so field
		// "type" with value "map" gives "type:map".
		return term.getFieldName() + ":" + term.getFieldValue();
	}

	@Override
	public Clause getClause() {
		return clause;
	}
}
