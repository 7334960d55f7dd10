/*
 * Generic page of search hits with its query, total hit count, offset and page size. Setters
 * return this for chaining, and the paging helpers derive the next offset and page numbers from
 * start, num and total.
 */
package com.esri.gw.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GWSearchResults<R> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Public, static and mutable: one value shared by every instance, which the RSS writer and the
	 * boost parser read to end their loops early.
	 */
	public static int breakFlag = 0;
	String query;
	int total;
	int start;
	int num;
	
	List<R> results = new ArrayList<R>();
	
	public String getQuery() {
		return query;
	}

	public GWSearchResults<R> setQuery(String query) {
		this.query = query;
		return this;
	}

	public int getTotal() {
		return total;
	}

	public GWSearchResults<R> setTotal(int total) {
		this.total = total;
		return this;
	}

	public int getStart() {
		return start;
	}

	public GWSearchResults<R> setStart(int start) {
		this.start = start;
		return this;
	}

	public int getNum() {
		return num;
	}
	
	public GWSearchResults<R> setNum(int num) {
		this.num = num;
		return this;
	}

	
	public List<R> getResults() {
		return results;
	}

	public GWSearchResults<R> setResults(List<R> results) {
		this.results = results;
		return this;
	}
	
	public GWSearchResults<R> addResult(R results) {
		this.results.add(results);
		return this;
	}
	
	/**
	 * get the starting location for the next page.  
	 * This assumes the results are paged.  This is start + num.
	 * @return the next start, or -1 when it is past the total
	 */
	public int getNextStart(){
		
		int next = start+num;		
		// For example, start 20, num 10 and total 25 give next = 30, which is greater than 25, so
		// the method returns -1.
		return next > total ? -1 : next;
	}
	
	public int getCurrPage(){		
		// A non-positive num returns -1 instead of dividing by zero.
		if(num <= 0){
			return -1;
		}
		else{
			// Uses integer division; for example, start 20 and num 10 give page 3.
			return (start/num)+1;
		}
	}
	
	public int getTotalPages(){		
		if(num <= 0){
			return -1;
		}
		else{
			// Rounds a partial page up; for example, total 25 and num 10 give 3 pages.
			return (int)Math.ceil((double)total/(double)num);
		}
	}
	
	public String toString(){
		
		return ""+query+","+total+","+start+","+num+"\n"+results;
	}

}
