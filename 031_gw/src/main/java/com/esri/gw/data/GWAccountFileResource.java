/*
 * Describes one stored file for an account, with its key, size, owning account id and creation
 * time, through setters that each return this for chaining.
 */
package com.esri.gw.data;

import java.util.Date;

public class GWAccountFileResource
{
	protected String key;
	protected long size;
	protected String accountId;
	/**
	 * Package-private unlike the other fields, so classes in this package can read or write it
	 * directly; the setter keeps the given Date reference rather than a copy.
	 */
	Date created;
	
	public GWAccountFileResource()
	{
		
	}

	public String getKey()
	{
		return key;
	}

	public GWAccountFileResource setKey(String key)
	{
		this.key = key;
		return this;
	}

	public long getSize()
	{
		return size;
	}

	public GWAccountFileResource setSize(long size)
	{
		this.size = size;
		return this;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public GWAccountFileResource setAccountId(String accountId)
	{
		this.accountId = accountId;
		return this;
	}

	public Date getCreated()
	{
		return created;
	}

	public GWAccountFileResource setCreated(Date created)
	{
		this.created = created;
		return this;
	}	

  private GWFileResourceAccess fileResAccess;

  public GWAccountFileResource setFileResAccess(GWFileResourceAccess v0) {
    this.fileResAccess = v0;
    return this;
  }
}
