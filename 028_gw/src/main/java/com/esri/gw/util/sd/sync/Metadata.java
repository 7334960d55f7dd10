/*
 * Wraps one parsed metadata XML document and collects the element names and slash-separated paths
 * for item fields in it. Most fields get one path per metadata layout: the dataIdInfo-rooted tree,
 * ISO-style variants, and FGDC paths rooted at idinfo. The document is either handed in ready-made
 * or read from a stream by load, which replaces any earlier one.
 */
package com.esri.gw.util.sd.sync;

import com.esri.gw.util.GWXmlDoc;

import java.io.InputStream;

public class Metadata {
    public static boolean loadFlag;
    public static final String METADATA_FOLDER = "metadata";
    public static final String METADATA_FILE = "metadata.xml";
    public static final String DATATIDINFO = "dataIdInfo";
    public static final String ID_CITATION = "idCitation";
    public static final String RES_TITLE = "resTitle";
    /**
     * This is the item title in the dataIdInfo tree. The FGDC form of the same field follows,
     * rooted at idinfo.
     */
    public static final String ITEMINFO_TITLE = "dataIdInfo/idCitation/resTitle";
    public static final String ITEMINFO_TITLE_FGDC = "idinfo/citation/citeinfo/title";
    /**
     * The item type comes from a format name. That name sits under distFormat in the plain layout,
     * under distributor/distorFormat in the ISO layout, and at idinfo/natvform in FGDC.
     */
    public static final String ITEMINFO_TYPE = "distInfo/distFormat/formatName";
    public static final String ITEMINFO_TYPE_ISO = "distInfo/distributor/distorFormat/formatName";
    public static final String ITEMINFO_TYPE_FGDC = "idinfo/natvform";
    public static final String BINARY = "Binary";
    public static final String THUMBNAIL = "Thumbnail";
    public static final String DATA = "Data";
    /**
     * Joins BINARY, THUMBNAIL and DATA. The single-segment constants near each composite path are
     * the same steps named one by one.
     */
    public static final String ITEMINFO_THUMB = "Binary/Thumbnail/Data";
    public static final String ESRIPICTURE_TYPE = "EsriPropertyType";
    public static final String ESRIPICTURE = "Picture";
    public static final String ESRIPICTUREX = "PictureX";
    /**
     * This older thumbnail path keeps only browse elements whose BrowseGraphicType attribute is
     * Thumbnail. The oldest form below accepts any browse element.
     */
    public static final String ITEMINFO_THUMB_OLD = "idinfo/browse[@BrowseGraphicType = 'Thumbnail']/browseem";
    public static final String ITEMINFO_THUMB_OLDER = "idinfo/browse/browseem";
    public static final String ESRI = "Esri";
    public static final String DATA_PROPERTIES = "DataProperties";
    public static final String ITEM_PROPS = "itemProps";
    public static final String PORTAL_DETAILS = "portalDetails";
    public static final String THUMBNAIL_URL = "thumbnailURL";
    /**
     * Built from ESRI, DATA_PROPERTIES, ITEM_PROPS, PORTAL_DETAILS and THUMBNAIL_URL in that
     * order.
     */
    public static final String THUMBNAIL_URL_DCPLUS = "Esri/DataProperties/itemProps/portalDetails/thumbnailURL";
    public static final String SEARCHKEYS = "searchKeys";
    public static final String KEYWORD = "keyword";
    /**
     * Each tag path can match several keyword elements. FGDC keeps theme and place keywords under
     * separate paths.
     */
    public static final String ITEMINFO_TAGS = "dataIdInfo/searchKeys/keyword";
    public static final String ITEMINFO_TAGS_ISO = "dataIdInfo/descKeys/keyword";
    public static final String ITEMINFO_TAGS_FGDC_T = "idinfo/keywords/theme/themekey";
    public static final String ITEMINFO_TAGS_FGDC_P = "idinfo/keywords/place/placekey";
    public static final String ID_PURP = "idPurp";
    public static final String ITEMINFO_SNIP = "dataIdInfo/idPurp";
    public static final String ITEMINFO_SNIP_FGDC = "idinfo/descript/purpose";
    /**
     * Tool summaries use one path for both snippet and description, so ITEMINFO_O_DESC_TOOL equals
     * this value.
     */
    public static final String ITEMINFO_SNIP_TOOL = "tool/summary/para";
    public static final String IDABS = "idAbs";
    public static final String ITEMINFO_DESC = "dataIdInfo/idAbs";
    public static final String ITEMINFO_DESC_FGDC = "idinfo/descript/abstract";
    public static final String ITEMINFO_O_DESC_TOOL = "tool/summary/para";
    /**
     * Scale range bounds come first. After them are the single data scale denominator and the
     * source scale in ISO and FGDC form.
     */
    public static final String ITEMINFO_MAX_SCALE = "Esri/scaleRange/maxScale";
    public static final String ITEMINFO_MIN_SCALE = "Esri/scaleRange/minScale";
    public static final String ITEMINFO_SCALE = "dataIdInfo/dataScale/equScale/rfDenom";
    public static final String ITEMINFO_SRC_SCALE_ISO = "dqInfo/dataLineage/dataSource/srcScale/rfDenom";
    public static final String ITEMINFO_SRC_SCALE_FGDC = "dataqual/lineage/srcinfo/srcscale";
    public static final String CREDIT = "idCredit";
    public static final String ID_CREDIT = "dataIdInfo/idCredit";
    public static final String ITEMINFO_CONSTRAINT_RESCONST = "resConst";
    public static final String ITEMINFO_CONSTRAINT_CONSTS = "Consts";
    public static final String ITEMINFO_CONSTRAINT_USELIMIT = "useLimit";
    /**
     * This path is relative to a parent that holds resConst. The next constant is the same path
     * anchored at dataIdInfo.
     */
    public static final String ITEMINFO_CONSTRAINT = "resConst/Consts/useLimit";
    public static final String ITEMINFO_DATAIDINFO_CONSTRAINT = "dataIdInfo/resConst/Consts/useLimit";
    /**
     * The point-of-contact paths all hang off dataIdInfo/idPoC. providerName and individualName
     * name the same element.
     */
    public static final String providerName = "dataIdInfo/idPoC/rpIndName";
    public static final String providerSite = "dataIdInfo/idPoC/rpCntInfo/cntOnlineRes/linkage";
    public static final String individualName = "dataIdInfo/idPoC/rpIndName";
    public static final String positionName = "dataIdInfo/idPoC/rpPosName";
    public static final String voice = "dataIdInfo/idPoC/rpCntInfo/cntPhone/voiceNum";
    public static final String facsimile = "dataIdInfo/idPoC/rpCntInfo/cntPhone/faxNum";
    public static final String deliveryPoint = "dataIdInfo/idPoC/rpCntInfo/cntAddress/delPoint";
    public static final String city = "dataIdInfo/idPoC/rpCntInfo/cntAddress/city";
    public static final String administrativeArea = "dataIdInfo/idPoC/rpCntInfo/cntAddress/adminArea";
    public static final String postalCode = "dataIdInfo/idPoC/rpCntInfo/cntAddress/postCode";
    public static final String country = "dataIdInfo/idPoC/rpCntInfo/cntAddress/country";
    public static final String electronicMailAddress = "dataIdInfo/idPoC/rpCntInfo/cntAddress/eMailAdd";
    public static final String hoursOfService = "dataIdInfo/idPoC/rpCntInfo/cntHours";
    public static final String contactInstructions = "dataIdInfo/idPoC/rpCntInfo/cntInstr";
    public static final String fees = "dataIdInfo/svAccProps/resFees";
    public static final String DATA_EXT = "dataExt";
    public static final String GEO_ELE = "geoEle";
    public static final String GEO_GBND_BOX = "GeoBndBox";
    /**
     * Like DATA_EXT, GEO_ELE and GEO_GBND_BOX above, these bounding-box side names are single
     * element names, not full paths.
     */
    public static final String WEST_BL = "westBL";
    public static final String EAST_BL = "eastBL";
    public static final String NORTH_BL = "northBL";
    public static final String SOUTH_BL = "southBL";
    /**
     * The organisation name of the citation's responsible party. POC_ORG_NAME reads the same
     * element name from the point of contact.
     */
    public static final String CITATION_ORG_NAME = "dataIdInfo/idCitation/citRespParty/rpOrgName";
    public static final String POC_ORG_NAME = "dataIdInfo/idPoC/rpOrgName";
    private GWXmlDoc document;
    /**
     * Shared by every instance and starts at 0. At class load the status code is therefore 104, so
     * the static block sets state to 43, and after that getStatusCode returns 0.
     */
    private static int state;

    static {
        if (getStatusCode() != 0) {
            setState(43);
        }
    }

    /**
     * Keeps the given document as is, so a null here makes getDocument return null.
     */
    public Metadata(GWXmlDoc document) {
        this.document = document;
    }

    public Metadata(InputStream instream) throws Exception {
        this.load(instream);
    }

    /**
     * The field is replaced before reading. If readXml throws, any earlier document is gone and
     * the field holds the new GWXmlDoc in whatever state the failed read left it.
     */
    public void load(InputStream instream) throws Exception {
        this.document = new GWXmlDoc();
        this.document.readXml(instream);
    }

    public GWXmlDoc getDocument() {
        return this.document;
    }

    public static void setState(int state) {
        Metadata.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int getStatusCode() {
        // Returns 104 while state is 0 and 0 for any other value, negatives included.
        return getState() == 0?104:0;
    }
}
