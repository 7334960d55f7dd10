/*
 * Holds a parsed XML metadata document, either passed in ready-made or read from a stream, and
 * defines the element paths used to look up item details in it. Many items have several path
 * constants for different document layouts; for example, ITEMINFO_TITLE and ITEMINFO_TITLE_FGDC
 * point to different elements.
 */
package com.esri.gw.util.sd.sync;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWXmlDoc;

import java.io.InputStream;

public class Metadata
{
	public static final String METADATA_FOLDER = "metadata";
	public static final String METADATA_FILE = "metadata.xml";
	public static final String DATATIDINFO = "dataIdInfo";
	public static final String ID_CITATION = "idCitation";
	public static final String RES_TITLE = "resTitle";
	/**
	 * Joins to "dataIdInfo/idCitation/resTitle".
	 */
	public static final String ITEMINFO_TITLE = DATATIDINFO + "/" + ID_CITATION + "/" + RES_TITLE;
	public static final String ITEMINFO_TITLE_FGDC = "idinfo/citation/citeinfo/title";
	public static final String ITEMINFO_TYPE = "distInfo/distFormat/formatName";
	public static final String ITEMINFO_TYPE_ISO = "distInfo/distributor/distorFormat/formatName";
	public static final String ITEMINFO_TYPE_FGDC = "idinfo/natvform";
	public static final String BINARY = "Binary";
	public static final String THUMBNAIL = "Thumbnail";
	public static final String DATA = "Data";
	/**
	 * Joins to "Binary/Thumbnail/Data".
	 */
	public static final String ITEMINFO_THUMB = BINARY + "/" + THUMBNAIL + "/" + DATA;
	public static final String ESRIPICTURE_TYPE = "EsriPropertyType";
	public static final String ESRIPICTURE = "Picture";
	public static final String ESRIPICTUREX = "PictureX";
	/**
	 * An XPath predicate that picks only browse elements whose BrowseGraphicType attribute equals
	 * 'Thumbnail'; the OLDER path below takes any browse element.
	 */
	public static final String ITEMINFO_THUMB_OLD = "idinfo/browse[@BrowseGraphicType = 'Thumbnail']/"
			+ "browseem";
	public static final String ITEMINFO_THUMB_OLDER = "idinfo/browse/browseem";
	public static final String SEARCHKEYS = "searchKeys";
	public static final String KEYWORD = "keyword";
	/**
	 * Joins to "dataIdInfo/searchKeys/keyword"; the ISO variant below uses descKeys in place of
	 * searchKeys.
	 */
	public static final String ITEMINFO_TAGS = DATATIDINFO + "/" + SEARCHKEYS + "/" + KEYWORD;
	public static final String ITEMINFO_TAGS_ISO = "dataIdInfo/descKeys/" + KEYWORD;
	public static final String ITEMINFO_TAGS_FGDC_T = "idinfo/keywords/theme/themekey";
	public static final String ITEMINFO_TAGS_FGDC_P = "idinfo/keywords/place/placekey";
	public static final String ID_PURP = "idPurp";
	public static final String ITEMINFO_SNIP = DATATIDINFO + "/" + ID_PURP;
	public static final String ITEMINFO_SNIP_FGDC = "idinfo/descript/purpose";
	/**
	 * Same path as ITEMINFO_O_DESC_TOOL, so the snippet and the description of a tool read the
	 * same element.
	 */
	public static final String ITEMINFO_SNIP_TOOL = "tool/summary/para";
	public static final String IDABS = "idAbs";
	public static final String ITEMINFO_DESC = DATATIDINFO + "/" + IDABS;
	public static final String ITEMINFO_DESC_FGDC = "idinfo/descript/abstract";
	public static final String ITEMINFO_O_DESC_TOOL = "tool/summary/para";
	public static final String ITEMINFO_MAX_SCALE = "Esri/scaleRange/maxScale";
	public static final String ITEMINFO_MIN_SCALE = "Esri/scaleRange/minScale";
	public static final String ITEMINFO_SCALE = DATATIDINFO + "/dataScale/equScale/rfDenom";
	public static final String ITEMINFO_SRC_SCALE_ISO = "dqInfo/dataLineage/dataSource/srcScale/"
			+ "rfDenom";
	public static final String ITEMINFO_SRC_SCALE_FGDC = "dataqual/lineage/srcinfo/srcscale";
	public static final String CREDIT = "idCredit";
	public static final String ID_CREDIT = DATATIDINFO + "/" + CREDIT;
	public static final String ITEMINFO_CONSTRAINT_RESCONST = "resConst";
	public static final String ITEMINFO_CONSTRAINT_CONSTS = "Consts";
	public static final String ITEMINFO_CONSTRAINT_USELIMIT = "useLimit";
	/**
	 * Relative path "resConst/Consts/useLimit"; the next constant is the same path under
	 * dataIdInfo.
	 */
	public static final String ITEMINFO_CONSTRAINT = ITEMINFO_CONSTRAINT_RESCONST + "/"
			+ ITEMINFO_CONSTRAINT_CONSTS + "/" + "useLimit";
	public static final String ITEMINFO_DATAIDINFO_CONSTRAINT = DATATIDINFO + "/"
			+ ITEMINFO_CONSTRAINT_RESCONST + "/" + ITEMINFO_CONSTRAINT_CONSTS + "/"
			+ "useLimit";
	private GWXmlDoc document;
	public static boolean loadFlag;

	public Metadata(GWXmlDoc d)
	{
		// Keeps the given document as it is, with no parsing.
		this.document = d;
	}

	public Metadata(InputStream instream) throws Exception
	{
		load(instream);
	}

	public void load(InputStream instream) throws Exception
	{
		boolean log = loadFlag;
		// A new document is made on each call, so loading again discards the old one; if readXml
		// throws, the field still holds the new, unfilled document.
		this.document = new GWXmlDoc();
		this.document.readXml(instream);
		if (Node.sharedFlag)
		{
			loadFlag = !log;
		}
	}

	public GWXmlDoc getDocument()
	{
		// Returns the held instance itself, which is null if the constructor was given null.
		return this.document;
	}
}
