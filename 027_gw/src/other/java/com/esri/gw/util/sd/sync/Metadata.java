/*
 * Holds element paths and element names for locating item fields (title, type, thumbnail, tags,
 * summary, description, scale, credit, use limits, contact details, bounding box) in a metadata
 * XML document, plus a wrapper around one parsed GWXmlDoc. Several paths are built by joining
 * shorter name constants with "/", and many fields have alternative paths for differently
 * structured documents. An instance either wraps a document that is already parsed or parses one
 * from a stream through load. The static loadCount counter is shared by every instance and is
 * raised only by load.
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
   * Joins three name constants into the path "dataIdInfo/idCitation/resTitle", so renaming any of
   * those constants also changes this path.
   */
  public static final String ITEMINFO_TITLE =Metadata.DATATIDINFO + "/" + Metadata.ID_CITATION + "/" + Metadata.RES_TITLE;
  public static final String ITEMINFO_TITLE_FGDC = "idinfo/citation/citeinfo/title";

  public static final String ITEMINFO_TYPE = "distInfo/distFormat/formatName";
  public static final String ITEMINFO_TYPE_ISO = "distInfo/distributor/distorFormat/formatName";
  public static final String ITEMINFO_TYPE_FGDC = "idinfo/natvform";

  public static final String BINARY = "Binary";
  public static final String THUMBNAIL = "Thumbnail";
  public static final String DATA = "Data";

  /**
   * Resolves to "Binary/Thumbnail/Data", built from the three constants just above.
   */
  public static final String ITEMINFO_THUMB = Metadata.BINARY + "/" + Metadata.THUMBNAIL + "/" + Metadata.DATA;

  public static final String ESRIPICTURE_TYPE ="EsriPropertyType";
  public static final String ESRIPICTURE = "Picture";
  public static final String ESRIPICTUREX = "PictureX";

  /**
   * Picks only browse elements whose BrowseGraphicType attribute equals 'Thumbnail', while the
   * path after it reaches browseem under any browse element.
   */
  public static final String ITEMINFO_THUMB_OLD = "idinfo/browse[@BrowseGraphicType = 'Thumbnail']/browseem";
  public static final String ITEMINFO_THUMB_OLDER = "idinfo/browse/browseem";

  public static final String SEARCHKEYS = "searchKeys";
  public static final String KEYWORD ="keyword";

  /**
   * Resolves to "dataIdInfo/searchKeys/keyword"; the ISO and the two FGDC-suffixed paths that
   * follow give other keyword locations.
   */
  public static final String ITEMINFO_TAGS = Metadata.DATATIDINFO + "/" + Metadata.SEARCHKEYS + "/" + Metadata.KEYWORD;
  public static final String ITEMINFO_TAGS_ISO = "dataIdInfo/descKeys/keyword";
  public static final String ITEMINFO_TAGS_FGDC_T = "idinfo/keywords/theme/themekey";
  public static final String ITEMINFO_TAGS_FGDC_P = "idinfo/keywords/place/placekey";

  public static final String ID_PURP = "idPurp";
  public static final String ITEMINFO_SNIP = Metadata.DATATIDINFO + "/" + Metadata.ID_PURP;
  public static final String ITEMINFO_SNIP_FGDC = "idinfo/descript/purpose";
  /**
   * Holds the same path as ITEMINFO_O_DESC_TOOL, so summary and description read from a tool
   * element come from the same node.
   */
  public static final String ITEMINFO_SNIP_TOOL = "tool/summary/para";

  public static final String IDABS = "idAbs";
  public static final String ITEMINFO_DESC = Metadata.DATATIDINFO  + "/" + Metadata.IDABS;
  public static final String ITEMINFO_DESC_FGDC = "idinfo/descript/abstract";
  public static final String ITEMINFO_O_DESC_TOOL = "tool/summary/para";

  public static final String ITEMINFO_MAX_SCALE = "Esri/scaleRange/maxScale";
  public static final String ITEMINFO_MIN_SCALE = "Esri/scaleRange/minScale";
  public static final String ITEMINFO_SCALE = "dataIdInfo/dataScale/equScale/rfDenom";
  public static final String ITEMINFO_SRC_SCALE_ISO = "dqInfo/dataLineage/dataSource/srcScale/rfDenom";
  public static final String ITEMINFO_SRC_SCALE_FGDC = "dataqual/lineage/srcinfo/srcscale";

  public static final String CREDIT = "idCredit";
  public static final String ID_CREDIT = Metadata.DATATIDINFO + "/" + Metadata.CREDIT;

  public static final String ITEMINFO_CONSTRAINT_RESCONST = "resConst";
  public static final String ITEMINFO_CONSTRAINT_CONSTS = "Consts";
  public static final String ITEMINFO_CONSTRAINT_USELIMIT = "useLimit";
  /**
   * Resolves to "resConst/Consts/useLimit" without a dataIdInfo prefix;
   * ITEMINFO_DATAIDINFO_CONSTRAINT holds the same path under dataIdInfo.
   */
  public static final String ITEMINFO_CONSTRAINT = Metadata.ITEMINFO_CONSTRAINT_RESCONST  + "/" +
                                                   Metadata.ITEMINFO_CONSTRAINT_CONSTS + "/" +
                                                   Metadata.ITEMINFO_CONSTRAINT_USELIMIT;
  public static final String ITEMINFO_DATAIDINFO_CONSTRAINT = "dataIdInfo/resConst/Consts/useLimit";


  public static final String providerName             = "";
  /**
   * The contact paths from here down to contactInstructions all sit under dataIdInfo/idPoC, and
   * most of them under its rpCntInfo child.
   */
  public static final String providerSite             = "dataIdInfo/idPoC/rpCntInfo/cntOnlineRes/linkage";
  public static final String individualName           = "";
  public static final String positionName             = "dataIdInfo/idPoC/rpPosName";
  public static final String voice                    = "dataIdInfo/idPoC/rpCntInfo/cntPhone/voiceNum";
  public static final String facsimile                = "dataIdInfo/idPoC/rpCntInfo/cntPhone/faxNum";
  public static final String deliveryPoint            = "dataIdInfo/idPoC/rpCntInfo/cntAddress/delPoint";
  public static final String city                     = "dataIdInfo/idPoC/rpCntInfo/cntAddress/city";
  public static final String administrativeArea       = "dataIdInfo/idPoC/rpCntInfo/cntAddress/adminArea";
  public static final String postalCode               = "dataIdInfo/idPoC/rpCntInfo/cntAddress/postCode";
  public static final String country                  = "dataIdInfo/idPoC/rpCntInfo/cntAddress/country";
  public static final String electronicMailAddress    = "dataIdInfo/idPoC/rpCntInfo/cntAddress/eMailAdd";
  public static final String hoursOfService           = "dataIdInfo/idPoC/rpCntInfo/cntHours";
  public static final String contactInstructions      = "dataIdInfo/idPoC/rpCntInfo/cntInstr";
  public static final String fees                     = "dataIdInfo/svAccProps/resFees";
  public static final String DATA_EXT                 = "";
  public static final String GEO_ELE                  = "";
  public static final String GEO_GBND_BOX             = "";
  /**
   * These four are bare element names, not paths, so they must be applied relative to a bounding
   * box node.
   */
  public static final String WEST_BL                  = "westBL";
  public static final String EAST_BL                  = "eastBL";
  public static final String NORTH_BL                 = "northBL";
  public static final String SOUTH_BL                 = "southBL";


  /**
   * Set either by the wrapping constructor or by load; it stays null only if load fails before its
   * first assignment.
   */
  private GWXmlDoc document=null;
  public Metadata(GWXmlDoc document) {
    this.document = document;
  }
  
  /**
   * Delegates to load and passes on any exception unchanged.
   */
  public Metadata(InputStream instream) throws Exception {
    try {
      load(instream);
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * Replaces the wrapped document with a new GWXmlDoc parsed from the stream, so each call
   * discards the document from any earlier call.
   */
  public void load (InputStream instream) throws Exception {
    // Reads the shared counter before parsing; the increment below is based on this snapshot
    // rather than a fresh read.
    int count = loadCount;
    try{
      this.document = new GWXmlDoc ();
      // The field already refers to the new document here, so if readXml throws, the previous
      // document is gone.
      this.document.readXml (instream);
      
      // Counts the load only when Node.count is nonzero; for example, with loadCount at 2 and
      // Node.count at 5, loadCount becomes 3.
      if (Node.count !=0 ) {
        count = count + 1;
        loadCount = count;
      }
      
    } catch (Exception e) {
      throw e;
    }
  }
  
  public GWXmlDoc getDocument(){
    return document;
  }
  
  /**
   * Static, so the count is shared by every instance and is never reset in this class.
   */
  public static int loadCount = 0;
}
