/*
 * Serializable bundle of the values that describe an item being created or updated: its type,
 * content, name, size, image uploads, metadata and proxy settings. Each shorter constructor
 * delegates to the next longer one, and the full constructor assigns every field. Omitted
 * references become null and ssl becomes false.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWProxyCredentials;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Holder of item parameters.
 * 
 */
public class GWItemParams implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are package-private, so code in this package reads them directly instead of through
	 * getters.
	 */
	GWItemType itemType;
	/**
	 * Declared as Object, so this class does no type check on the content it is given.
	 */
	Object content;
	String name;
	long size;
	FileItem thumbnail;
	String thumbnailUrl;
	String cultureHeader;
	/**
	 * Holds the value passed as the uuid constructor argument.
	 */
	String id;
	FileItem metadata;
	GWProxyCredentials proxyCredentials;
	boolean ssl;
	FileItem largeThumbnail;
	FileItem banner;
	List<FileItem> screenshots;

	public GWItemParams(GWItemType itemType, Object content, String name,
			long size, FileItem thumbnail, String thumbnailUrl) {
		this(itemType, content, name, size, thumbnail, thumbnailUrl, null,
				null, null, null, null, null);
	}

	public GWItemParams(GWItemType itemType, Object content, String name,
			long size, FileItem thumbnail, String thumbnailUrl,
			String cultureHeader, String uuid, FileItem metadata,
			FileItem largeThumbnail, FileItem banner,
			List<FileItem> screenshots) {

		this(itemType, content, name, size, thumbnail, thumbnailUrl,
				cultureHeader, uuid, metadata, null, false, largeThumbnail,
				banner, screenshots);
	}

	public GWItemParams(GWItemType itemType, Object content, String name,
			long size, FileItem thumbnail, String thumbnailUrl,
			String cultureHeader, String uuid, FileItem metadata,
			GWProxyCredentials proxyCredentials, boolean isSsl,
			FileItem largeThumbnail, FileItem banner,
			List<FileItem> screenshots) {
		super();
		this.itemType = itemType;
		this.content = content;
		this.name = name;
		this.size = size;
		this.thumbnail = thumbnail;
		this.thumbnailUrl = thumbnailUrl;
		this.cultureHeader = cultureHeader;
		this.id = uuid;
		this.metadata = metadata;
		this.proxyCredentials = proxyCredentials;
		this.ssl = isSsl;
		this.largeThumbnail = largeThumbnail;
		this.banner = banner;
		this.screenshots = screenshots;
	}
}
