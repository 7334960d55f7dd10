package com.esri.gw.content.migration;

import com.esri.gw.util.json.JSONObject;
import java.util.List;

/**
 * Response object that is returned when responding to a package import request.
 *
 */
public class ImportContentMigrationPackageResponse {
    /**
     * All three lists start null; the constructor does not create them, so readers must check for
     * null before iterating a list that was never set.
     */
    private List<String> itemsUpdated;
	private List<String> itemsRemoved;
	private List<String> itemsFailedImport;
	/**
	 * Constructor
	 */
	public ImportContentMigrationPackageResponse() {
		super();
	}

	/**
	 * Returns a list of the items of the package  updated because 
	 * of portal import.
	 */
	public List<String> getItemsUpdated() {
		return itemsUpdated;
	}

	/**
	 * Sets the list of the items of the package list updated because 
	 * of portal import.
	 * @param itemsUpdated
	 */
	public void setItemsUpdated(List<String> itemsUpdated) {
		// The list is stored as given, not copied, so later changes by the caller show up here.
		this.itemsUpdated = itemsUpdated;
	}

	/**
	 * Returns a list of the items of the package removed because 
	 * of portal import.
	 */
	public List<String> getItemsRemoved() {
		return itemsRemoved;
	}

	/**
	 * Sets the list of the items of the package removed because 
	 * of portal import.
	 * @param itemsRemoved
	 */
	public void setItemsRemoved(List<String> itemsRemoved) {
		this.itemsRemoved = itemsRemoved;
	}

	/**
	 * Returns a list of the items of the package failed to import.
	 */
	public List<String> getItemsFailedImport() {
		return itemsFailedImport;
	}

	/**
	 * Sets a list of the items of the package failed to import.
	 * @param itemsFailedImport
	 */
	public void setItemsFailedImport(List<String> itemsFailedImport) {
		this.itemsFailedImport = itemsFailedImport;
	}

	


  public JSONObject toJson() {
    throw new UnsupportedOperationException("toJson");
  }
}
