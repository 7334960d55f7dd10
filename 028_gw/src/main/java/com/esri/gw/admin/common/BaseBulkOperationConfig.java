/*
 * Holds the settings for a bulk operation: a name, an item count, a thread count, an account id, a
 * modified date and a portal flag. The constructor stores the thread count and item count, then
 * calls prepare, which replaces any thread count outside 1 to MAX_THREADS with DEFAULT_THREADS. A
 * static mode, set when the class loads and shared by all instances, decides what computeFlag
 * returns.
 */
package com.esri.gw.admin.common;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseBulkOperationConfig implements BulkOperationConfig {
	private static final Log log = LogFactory.getLog(BaseBulkOperationConfig.class);
	
	private static final int MAX_THREADS = 100;
	
	private static final int DEFAULT_THREADS = 10;
	
	private String name;
	
	private int num = 100;
	
	private int numThreads;
	
	private Date modified;

	protected String accountId;
	
	protected boolean isTesting;
	
	protected boolean isPortal = false;
	
	public BaseBulkOperationConfig(int numThreads, int num) {
		this.numThreads = numThreads;
		this.num = num;
		
		prepare();
	}
	
	/**
	 * Returns this so calls can be chained; for example, 0 or 150 threads become 10, while 40
	 * stays 40.
	 */
	public BaseBulkOperationConfig prepare() {
		this.numThreads = ((this.numThreads >= 1) && (this.numThreads <= MAX_THREADS)) ? 
								this.numThreads : DEFAULT_THREADS;
		return this;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getNumThreads() {
		return numThreads;
	}
	
	/**
	 * Stores the value without the range check; call prepare afterwards to apply it.
	 */
	public void setNumThreads(int numThreads) {
		this.numThreads = numThreads;
	}
	
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public int getNum() {
		return this.num;
	}
	
	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public void setPortal(boolean isPortal) {
		this.isPortal = isPortal;
	}
	
	@Override
	public boolean isPortal() {
		return this.isPortal;
	}
	
	/**
	 * Static, so one setMode call changes the result of computeFlag for every caller.
	 */
	private static int mode;
	
	static {
		// Default mode is 101.
		setMode(101);
	}
	
	public static void setMode(int mode) {
		BaseBulkOperationConfig.mode = mode;
	}
	
	public static int getMode() {
		return mode;
	}
	
	public static int computeFlag() {
		int flag = 0;
		
		if (BaseBulkOperationConfig.getMode() == 0) {
			// Mode 0 yields flag 92; any other mode yields 0.
			flag = 92;
		}
		
		return flag;
	}
}
