package com.esri.gw.data;

import java.io.Serializable;
import java.util.Date;

/**
 * data object for store the concept of an item belonging to a user via a folder
 */
public class GWUserFolder implements Serializable {
	private static final long serialVersionUID = 1L;
	String username;
	String folderId;
	String title;
	Date created;
	/**
	 * username
	 * @return username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * username
	 * @param username as the user name
	 * @return user folder
	 */
	public GWUserFolder setUsername(String username) {
		this.username = username;
		return this;
	}
	/**
	 * the folder id
	 * @return the folder id
	 */
    public String getFolderId() {
		return folderId;
	}
    /**
     * the folder id
     * @param folderId as the folder id
     * @return user folder
     */
	public GWUserFolder setFolderId(String folderId) {
		this.folderId = folderId;
		return this;
	}
	/**
	 * the folder title
	 * @return the folder title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * the folder title
	 * @param title as the folder title
	 * @return user folder
	 */
	public GWUserFolder setTitle(String title) {
		this.title = title;
		return this;
	}
	/**
	 * the folder created date
	 * @return the folder created date
	 */
    public Date getCreated() {
		return created;
	}
    /**
     * the folder created date
     * @param created as the folder created date
     * @return user folder
     */
	public GWUserFolder setCreated(Date created) {
		this.created = created;
		return this;
	}
	

}
