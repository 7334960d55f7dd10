/*
 * Holds one comment on an item: its id, the item id, the text, the creation time and the owner,
 * filled through setters that return this.
 */
package com.esri.gw.data;

import java.util.Date;

public class GWComment
{
	protected String id;
	protected String itemId;
	protected String comment;
	protected Date created;
	protected String owner;

	/**
	 * Every field starts null; a comment can be built in one chain, as in new
	 * GWComment().setId(id).setItemId(item).setOwner(user).
	 */
	public GWComment()
	{
	}

	public String getId()
	{
		return id;
	}

	public GWComment setId(String id)
	{
		this.id = id;
		return this;
	}

	public String getComment()
	{
		return comment;
	}

	public GWComment setComment(String comment)
	{
		this.comment = comment;
		return this;
	}

	public Date getCreated()
	{
		return created;
	}

	public GWComment setCreated(Date created)
	{
		this.created = created;
		return this;
	}

	public String getOwner()
	{
		return owner;
	}

	public GWComment setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public String getItemId()
	{
		return itemId;
	}

	public GWComment setItemId(String itemId)
	{
		this.itemId = itemId;
		return this;
	}
}
