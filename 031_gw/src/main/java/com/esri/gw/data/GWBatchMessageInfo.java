/*
 * Reports the outcome of one item in a batch request: the item id, a status, its owner, the names
 * it could not be shared with or unshared from, and an optional error. The error is an inner
 * ErrorInfo holding a numeric code, an optional message code and a message.
 */
package com.esri.gw.data;

import java.util.List;

public class GWBatchMessageInfo
{
	protected String itemId;
	/**
	 * Boxed Boolean, so status has three states: true, false, or null when never set.
	 */
	protected Boolean status;
	protected String owner;
	/**
	 * Both lists are stored by reference, so a caller that later changes its list changes what the
	 * getters return.
	 */
	protected List<String> notSharedWith;
	protected List<String> notUnsharedFrom;

	protected ErrorInfo errorInfo;
	
	public GWBatchMessageInfo()
	{
		
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public Boolean getStatus()
	{
		return status;
	}

	public void setStatus(Boolean status)
	{
		this.status = status;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public List<String> getNotSharedWith()
	{
		return notSharedWith;
	}

	public void setNotSharedWith(List<String> notSharedWith)
	{
		this.notSharedWith = notSharedWith;
	}

	public List<String> getNotUnsharedFrom()
	{
		return notUnsharedFrom;
	}

	public void setNotUnsharedFrom(List<String> notUnsharedFrom)
	{
		this.notUnsharedFrom = notUnsharedFrom;
	}
	
	public ErrorInfo getErrorInfo()
	{
		return errorInfo;
	}
	
	public void setErrorInfo(ErrorInfo errorInfo)
	{
		this.errorInfo = errorInfo;
	}

	/**
	 * Inner, non-static class, so creating one needs an enclosing instance, as in outer.new
	 * ErrorInfo(404, text).
	 */
	public class ErrorInfo
	{
		int code;
		String messageCode = null;
		String message;
		
		public ErrorInfo()
		{
		}
		
		/**
		 * Delegates to the three-argument form with a null message code, so getMessageCode()
		 * returns null for errors built this way.
		 */
		public ErrorInfo(int code, String message)
		{
			this(code, null, message);
		}
		
		public ErrorInfo(int code, String messageCode, String message)
		{
			this.code = code;
			this.message = message;
			this.messageCode = messageCode;
		}
		
		public int getCode()
		{
			return code;
		}
		
		public void setCode(int code)
		{
			this.code = code;
		}
		
		public String getMessage()
		{
			return message;
		}
		
		public void setMessage(String message)
		{
			this.message = message;
		}
		
		public String getMessageCode()
		{
			return messageCode;
		}
		
		public void setMessageCode(String messageCode)
		{
			this.messageCode = messageCode;
		}
	}

}
