package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines a query.
 * Each QueryDescription contains one or more QueryInfo objects that describe the actual query.
 * In addition, it contains other settings like:
 * +) the user submitting the search
 * +) whether to apply security checks on the search results.
 * +) max number of results to return
 * +) a SpatialQueryDescriptor object
 */
@XmlRootElement(name="QueryDescription")
public class QueryDescription implements Serializable 
{
	/**
	 * none
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initial numOfHits for every new instance; setNumOfHits stores any value without comparing it
	 * to this.
	 */
	public static final int DEFAULT_NUM_OF_HITS = 10000;
	
	/**
	 * List of QueryInfo objects describing a lucene query.
	 */
	private List<QueryInfoItf> queryInfoList = new ArrayList<QueryInfoItf>();
	

	/**
	 * User submitting the search
	 */
	private String userName;
	
	/**
	 * Starts as NONE and must stay non-null, because toString calls userRole.toString().
	 */
	private UserRoleType userRole = UserRoleType.NONE;
	
	private String accountId;
	
	/**
	 * No-argument constructor for JAXB. Field initializers still run, so such an instance starts
	 * with an empty query list, public search on, security off and 10000 hits.
	 */
	private QueryDescription()
	{
		
	}
	
	
	/**
	 * Defines the doPublicSearch parameter which specifies if to 
	 * search all public docs in addition to all user docs
	 */
	private boolean doPublicSearch = true;
	
	/**
	 * Defines the applySecurity parameter which specifies whether or not document security
	 * considerations should be applied to search results. 
	 */
	private boolean applySecurity = false; 
	
	/**
	 * Defines the maximum number of hits should be returned by the query.
	 */
	private int numOfHits = DEFAULT_NUM_OF_HITS;
	
	/**
	 * Spatial query (optional)
	 */
	private SpatialQueryDescriptor spatialQuery;
	
	/**
	 * Constructor.
	 * @param userName user submitting the query
	 * @param applySecurity whether to apply security constraints on the resultant document set.
	 */
	public QueryDescription(String userName, boolean applySecurity)
	{
		this.userName = userName;
		this.applySecurity = applySecurity;
	}	
	
	/**
	 * Returns the stored list itself, so callers that modify it change this query.
	 */
	public List<QueryInfoItf> getQueryInfoList() {
		return queryInfoList;
	}
	
	/**
	 * Keeps the given list rather than a copy; later addQueryInfo calls append to that same list.
	 */
	public void setQueryInfoList(List<QueryInfoItf> queryInfoList) {
		this.queryInfoList = queryInfoList;
	}
	
	public void addQueryInfo(QueryInfoItf queryInfo)
	{
		this.queryInfoList.add(queryInfo);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean doesApplySecurity() {
		return applySecurity;
	}

	public void setApplySecurity(boolean applySecurity) {
		this.applySecurity = applySecurity;
	}
	
	/**
	 * One line per QueryInfo, then the user settings. A null userName or accountId prints as
	 * "null", and the spatial line appears only when a spatial query is set.
	 */
	public String toString()
	{
	   StringBuilder retValSb = new StringBuilder();	   	   	
	   for (QueryInfoItf queryInfo : this.getQueryInfoList())
	   {
	       retValSb.append(queryInfo.toString()).append("\n");
	   }
	   retValSb.append("username: ").append(this.getUserName()).append("\n");
	   retValSb.append("userRole: ").append(this.userRole.toString()).append("\n");
	   retValSb.append("security: ").append(this.doesApplySecurity()).append("\n");	   
	   retValSb.append("account: ").append(this.getAccountId()).append("\n");
	   retValSb.append("doesPublicSearch: ").append(this.isDoPublicSearch()).append("\n");
	   if (this.spatialQuery != null)
	   {
		   retValSb.append("spatialQuery: ").append(this.spatialQuery).append("\n");
	   }
	   	
	   return retValSb.toString();
	} // toString()

	public int getNumOfHits() {
		return numOfHits;
	}

	public void setNumOfHits(int numOfHits) {
		this.numOfHits = numOfHits;
	}
	
	
	public SpatialQueryDescriptor getSpatialQuery() {
		return spatialQuery;
	}
	
	public void setSpatialQuery(SpatialQueryDescriptor spatialQuery) {
		this.spatialQuery = spatialQuery;
	}
	
	public UserRoleType getUserRole() {
		return userRole;
	}

	public void setUserRole(UserRoleType userRole) {
		this.userRole = userRole;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public boolean isDoPublicSearch() {
		return doPublicSearch;
	}
	
	public void setDoPublicSearch(boolean doPublicSearch) {
		this.doPublicSearch = doPublicSearch;
	}
} // class
