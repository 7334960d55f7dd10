package com.esri.gw.index.common;

/**
 * One part of a QueryDescription: a query string (QueryInfo), a term, a nested or a boolean
 * group of parts, joined to the others by its clause.
 */
public interface QueryInfoItf {
	String getQueryStr();

	Clause getClause();
}
