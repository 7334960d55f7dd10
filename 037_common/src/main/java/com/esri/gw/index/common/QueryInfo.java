package com.esri.gw.index.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines a lucene query using the following items:
 * query, clause and fields.
 */
@XmlRootElement(name="QueryInfo")
public class QueryInfo implements QueryInfoItf, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The actual query string
	 */
	private String query;
	
	/** 
	 * @see Clause
	 * defaults to SHOULD
	 */
	private Clause clause = Clause.SHOULD;
	
	/**
	 * Which fields should this query match against
	 */
	private String[] fields;
	
	/**
	 * No-argument constructor for JAXB; fields stays null and clause stays SHOUD until set.
	 */
	private QueryInfo()
	{
		
	}
	
	/**
	 * Constructor
	 * @param query the actual query string
	 * @param fields which fields should this query match against
	 */
	public QueryInfo(String query, String[] fields)
	{
		this.query = query;
		// Copies the array so later changes to the caller's array do not alter this query; fields
		// must not be null.
		this.fields = fields.clone();
	}
	
	/**
	 * Constructor
	 * @param query the actual query string
	 * @param clause defines the boolean query type to be applied on the query string
	 * @param fields which fields should this query match against
	 */
	public QueryInfo(String query, Clause clause, String[] fields)
	{
		this.query = query;
		this.clause = clause;
		this.fields = fields.clone();
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String getQueryStr() {
		return query;
	}

	public Clause getClause() {
		return clause;
	}

	public void setClause(Clause clause) {
		this.clause = clause;
	}

	public String[] getFields() {
		// Returns a copy, so editing the result leaves the stored fields unchanged.
		return fields.clone();
	}

	public void setFields(String[] fields) {
		this.fields = fields.clone();
	}
	
	/**
	 * Every field is followed by ", ", including the last: {"title", "body"} gives "fields: title,
	 * body, ".
	 */
	public String toString()
	{
	   StringBuilder retValSb = new StringBuilder();
	   retValSb.append("query: ").append(this.query).append("\n");
	   retValSb.append("clause: ").append(this.clause).append("\n");
	   retValSb.append("fields: ");
	   for (int i = 0; i < this.fields.length; i++)
	   {
		   retValSb.append(this.fields[i]).append(", ");
	   }
	   retValSb.append("\n");
	   return retValSb.toString();
	} // toString()
} // class
