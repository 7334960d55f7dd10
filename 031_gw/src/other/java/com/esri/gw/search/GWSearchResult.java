/*
 * Serializable bundle of one search hit's item, item info and account, with setters that return
 * this so that a result can be built in one chained expression.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;

import java.io.Serializable;

public class GWSearchResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	GWItem item;		
	GWItemInfo itemInfo;
	GWAccount account;
	
	public GWItem getItem() {
		return item;
	}
	public GWSearchResult setItem(GWItem item) {
		this.item = item;
		return this;
	}
	public GWItemInfo getItemInfo() {
		return itemInfo;
	}
	public GWSearchResult setItemInfo(GWItemInfo iinfo) {
		this.itemInfo = iinfo;
		return this;
	}
	public GWAccount getAccount() {
		return account;
	}
	public GWSearchResult setAccount(GWAccount account) {
		this.account = account;
		return this;
	}
	
	public String toString() {
		
		// Prints each part on its own line; an unset part prints as null.
		return ""+item+"\n"+itemInfo+"\n"+account;
	}
	
	

}
