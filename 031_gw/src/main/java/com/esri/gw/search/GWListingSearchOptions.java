/*
 * Mutable holder for one listing search: the query text, a paging start and count, the searching
 * user, and a flag for restricting the search to that user's own listings. Unset fields keep Java
 * defaults (null, 0, false).
 */
package com.esri.gw.search;

import com.esri.gw.data.GWUser;

public class GWListingSearchOptions {

	private String query;
	private int start;
	private int num;
	private GWUser user;
	private boolean myListingsSearch;
	
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	public int getNum() {
		return num;
	}
	
	public void setNum(int num) {
		this.num = num;
	}
	
	public GWUser getUser() {
		return user;
	}
	
	public void setUser(GWUser user) {
		this.user = user;
	}
	
	public boolean isMyListingsSearch() {
		return myListingsSearch;
	}
	
	public void setMyListingsSearch(boolean myListingsSearch) {
		this.myListingsSearch = myListingsSearch;
	}
	
	
}
