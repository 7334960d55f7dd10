/*
 * Talks to a remote feature service over HTTP and turns its XML replies into in-memory metadata
 * and feature objects. getCapabilities sends a request built from a base URL and parses the reply
 * with a namespace-aware DOM parser. For one of two recognised version values it fills the
 * service, contact, operation, output-format and per-layer name, title and extent fields that the
 * getters return. getFeature posts an XML query for one layer, then parseFeatures and parseFeature
 * turn each matching element into a feature holding attributes and a geometry. Both paths share
 * sendRequest, the errorMessages list each one resets, and the connection and stream fields of the
 * instance; getFeature only needs an earlier getCapabilities when it must look up a layer
 * namespace.
 */
package com.esri.gw.tools.wfs;

import com.esri.gw.tools.wfs.geom.AbstractGeometry;
import com.esri.gw.tools.wfs.geom.Extent;
import com.esri.gw.tools.wfs.geom.WfsGeometryParser;
import com.esri.gw.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WfsConnect {

    int debugLevel;  //0=no, 1=yes, 2=debug request/response to local files
    WfsUtils utils;
    int timeout;
    /**
     * Connection and response stream of the request in progress; sendRequest replaces them on
     * every request, and the callers close the stream again in their finally blocks.
     */
    HttpURLConnection connection;
    InputStream responseStream;
    /**
     * Namespace URIs shared by all instances, set once in the static initializer and used for
     * every namespace-qualified lookup in both parsers.
     */
    static String fallbackNamespace;
    static String ogcNamespace;
    static String wfsNamespace;
    static String wfsSchemaNamespace;
    static String xmlNamespace;
    /**
     * Spatial reference id per layer name, written for each layer that getCapabilities reads; a
     * repeated layer name keeps the last value.
     */
    Map<String, Integer> layerWkids = new HashMap<String, Integer>();
    /**
     * Number of parseFeature calls since the last getFeature; it also forms the generated ids of
     * features that carry no id attribute, and debug output prints it as the feature count.
     */
    int featureIdCounter = 0;
    /**
     * Null until the first getCapabilities or getFeature call, and each of them replaces it with a
     * new list; sendRequest and parseFeatures add to it, so it must be set before they run.
     */
    List<String> errorMessages = null;
    /**
     * getCapabilities replaces this with the requested version and then with the version that the
     * reply declares.
     */
    String version = strings[71];
    String mapName = "";
    String title = "";
    String abstractText = "";
    String keywords = "";
    String providerName = "";
    String individualName = "";
    String positionName = "";
    String voice = "";
    String facsimile = "";
    String deliveryPoint = "";
    String city = "";
    String administrativeArea = "";
    String postalCode = "";
    String country = "";
    String electronicMailAddress = "";
    String postUrl;
    boolean supportsInsert = false;
    boolean supportsDelete = false;
    boolean supportsUpdate = false;
    boolean supportsLock = false;
    boolean supportsQuery = false;
    String vendor = "";
    /**
     * Root element of the last parsed capabilities reply; getXmlnsByNs reads namespace attributes
     * from it, so it stays null until a reply has been parsed.
     */
    org.w3c.dom.Element capabilitiesElement = null;
    /**
     * Each layer element adds one entry to layerNames, layerTitles and layerExtents, so one index
     * gives one layer's name, title and extent. No method here clears these lists, so a second
     * getCapabilities call appends after the earlier layers.
     */
    List<String> layerNames = new ArrayList<String>();
    List<Extent> layerExtents = new ArrayList<Extent>();
    List<String> layerTitles = new ArrayList<String>();
    /**
     * Format names gathered from the reply; the two version branches of getCapabilities find them
     * in different ways.
     */
    List<String> outputFormats = new ArrayList<String>();
    /**
     * Name of the child element read as geometry. When empty, parseFeature probes every child and
     * then keeps the first geometry element's name here for later features and later calls.
     */
    String geometryFieldName = "";
    EsriFeatureTypeEnum geometryType = EsriFeatureTypeEnum.esriGeometryUnknown;
    /**
     * Null until parseFeatures receives response bytes; afterwards it holds only the features that
     * had a geometry.
     */
    List<EsriFeature> features = null;
    /**
     * Set to true at the start of each parse and cleared by getNodeId when a feature element has
     * no id attribute.
     */
    boolean valid;
    /**
     * Set by sendRequest on a socket timeout and reset at the start of each request method.
     */
    boolean timedOut;
    /**
     * Byte count of the last getFeature reply body, or 0 when no body came back.
     */
    int responseBodySize;

    //--------------------------------------------------------------------------
    public WfsConnect() {
        // Debugging starts off, the state starts valid, and there is no timeout and no connection;
        // the vendor, the lists and the descriptive strings come from the field initialisers.
        this.debugLevel = 0;
        utils = new WfsUtils();
        // 2 * 10 * 1000 = 20000 milliseconds, which sendRequest uses both as the connect timeout
        // and as the read timeout.
        timeout = 2 * 10 * 1000;
        connection = null;
        responseStream = null;
        valid = true;
        timedOut = false;
        responseBodySize = 0;
    }

    //--------------------------------------------------------------------------
    public String getVersion() {
        return version;
    }

    //--------------------------------------------------------------------------
    public String getMapName() {
        return mapName;
    }

    //--------------------------------------------------------------------------
    public String getTitle() {
        return title;
    }

    //--------------------------------------------------------------------------
    public String getAbstract() {
        return abstractText;
    }

    //--------------------------------------------------------------------------
    public String getKeywords() {
        return keywords;
    }

    //--------------------------------------------------------------------------
    public String getXmlnsByNs(String name) {
        // Cuts the name at the last separator to get a prefix, then reads from the capabilities
        // root the attribute whose name is strings[0] followed by that prefix. By DOM rules
        // getAttribute gives an empty string for an absent attribute, so null comes back only when
        // no capabilities reply has been parsed yet.
        String prefix = name;
        if (prefix != null) {
            int i2 = prefix.lastIndexOf("");
            if (i2 != -1) {
                prefix = name.substring(0, i2);
            }
        }
        if (capabilitiesElement != null) {
            try {
                return capabilitiesElement.getAttribute(strings[0] + prefix);
            } catch (DOMException e) {
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------
    public String getProviderName() {
        return providerName;
    }

    //--------------------------------------------------------------------------
    public String getIndividualName() {
        return individualName;
    }

    //--------------------------------------------------------------------------
    public String getPositionName() {
        return positionName;
    }

    //--------------------------------------------------------------------------
    public String getVoice() {
        return voice;
    }

    //--------------------------------------------------------------------------
    public String getFacsimile() {
        return facsimile;
    }

    //--------------------------------------------------------------------------
    public String getDeliveryPoint() {
        return deliveryPoint;
    }

    //--------------------------------------------------------------------------
    public String getCity() {
        return city;
    }

    //--------------------------------------------------------------------------
    public String getAdministrativeArea() {
        return administrativeArea;
    }

    //--------------------------------------------------------------------------
    public String getPostalCode() {
        return postalCode;
    }

    //--------------------------------------------------------------------------    
    public String getCountry() {
        return country;
    }

    //--------------------------------------------------------------------------
    public String getElectronicMailAddress() {
        return electronicMailAddress;
    }

    //--------------------------------------------------------------------------
    public String getPostUrl() {
        return postUrl;
    }

    //--------------------------------------------------------------------------
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    //--------------------------------------------------------------------------
    public String getVendor() {
        return vendor;
    }

    //--------------------------------------------------------------------------
    public Extent getMapExtent(int wkid, List<String> errorMessages) {
        // Starts from an extent in the requested wkid and merges each layer extent into it through
        // addExtent, which reports problems into the given list; with no layers the new extent
        // comes back unchanged.
        Extent mapExtent = new Extent(wkid);
        for (int i = 0; i < layerExtents.size(); i++) {
            mapExtent.addExtent(layerExtents.get(i), errorMessages);
        }
        return mapExtent;
    }

    //--------------------------------------------------------------------------
    public boolean isTransaction() {
        // Uses the non-short-circuit & on booleans, so the result is true only when insert, delete
        // and update were all seen; lock and query do not count.
        return supportsInsert & supportsDelete & supportsUpdate;
    }

    //--------------------------------------------------------------------------
    public boolean isTransactionInsert() {
        return supportsInsert;
    }

    //--------------------------------------------------------------------------
    public boolean isTransactionDelete() {
        return supportsDelete;
    }

    //--------------------------------------------------------------------------
    public boolean isTransactionUpdate() {
        return supportsUpdate;
    }

    //--------------------------------------------------------------------------
    public boolean isTransactionLock() {
        return supportsLock;
    }

    //--------------------------------------------------------------------------
    public boolean isTransactionQuery() {
        return supportsQuery;
    }

    //--------------------------------------------------------------------------
    public List<String> getLayerNames() {
        return layerNames;
    }

    //--------------------------------------------------------------------------
    public List<String> getLayerTitles() {
        return layerTitles;
    }

    //--------------------------------------------------------------------------
    public List<Extent> getLayerExtents() {
        return layerExtents;
    }

    //--------------------------------------------------------------------------
    public List<String> getOutputFormats() {
        return outputFormats;
    }

    //--------------------------------------------------------------------------
    public void setGeometryFieldName(String geometryFieldName) {
        this.geometryFieldName = geometryFieldName;
    }

    //--------------------------------------------------------------------------
    public String getGeometryFieldName() {
        return geometryFieldName;
    }

    //--------------------------------------------------------------------------
    public EsriFeatureTypeEnum getEsriGeometryType() {
        try {
            // Only the first feature is examined. No features, a null first feature or a first
            // feature without geometry all give the unknown type.
            if (features != null && features.size() > 0) {
                EsriFeature feature = features.get(0);
                if (feature != null) {
                    AbstractGeometry geometry = feature.getGeometry();
                    if (geometry != null) {
                        return geometry.getEsriGeometryType();
                    }
                }
            }
            return EsriFeatureTypeEnum.esriGeometryUnknown;
        } catch (DOMException e) {
            throw e;
        }
    }

    //--------------------------------------------------------------------------
    public List<EsriFeature> getFeatures() {
        return features;
    }

    //--------------------------------------------------------------------------
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    //--------------------------------------------------------------------------
    public String getErrorMessagesAsString() {
        String s = "";
        // Each message is preceded by a newline, so the messages "a" and "b" give "\na\nb". A
        // request method must have run first, because the list is null before that.
        for (int i = 0; i < errorMessages.size(); i++) {
            s += "\n" + errorMessages.get(i);
        }
        return s;
    }

    public int getResponseBodySize() {
        return responseBodySize;
    }

    //--------------------------------------------------------------------------
    public String getLayerNameById(String sLayerId) {
        try {
            // A sLayerId that does not parse leaves layerId at 0, so "abc" returns the first
            // layer's name when any layer exists. "-1", or an id past the end such as "5" with
            // three layers, gives "".
            int layerId = 0;
            try {
                layerId = Integer.parseInt(sLayerId);
            } catch (NumberFormatException e) {
            }
            if (layerId >= 0 && layerId < layerNames.size()) {
                String layerName = layerNames.get(layerId);
                return layerName;
            }
            return "";
        } catch (NumberFormatException e) {
            throw e;
        }
    }

    public int getLayerIdByName(String sLayerName) {
        try {
            // Compares ignoring case and returns the first matching index, so with layers
            // "a:roads" and "A:ROADS" the name "A:Roads" gives 0. A null name matches nothing and
            // gives -1.
            for (int i = 0; i < layerNames.size(); i++) {
                if (layerNames.get(i).equalsIgnoreCase(sLayerName)) {
                    return i;
                }
            }
        } catch (DOMException e) {
            throw e;
        }
        return -1;
    }

    //--------------------------------------------------------------------------
    public Extent getLayerExtentByLayerId(String sLayerId) {
        try {
            // Parses the id as getLayerNameById does, so an unparseable id means layer 0. The
            // bound is checked against layerNames but used on layerExtents, which relies on both
            // lists getting one entry per layer.
            int layerId = 0;
            try {
                layerId = Integer.parseInt(sLayerId);
            } catch (NumberFormatException e) {
            }
            if (layerId >= 0 && layerId < layerNames.size()) {
                return layerExtents.get(layerId);
            }
            return null;
        } catch (NumberFormatException e) {
            throw e;
        }
    }

    //-------------------------------------------------------------------------
    public Extent getLayerExtentByLayerName(String sLayerName) {
        try {
            // Case-insensitive search; the index found in layerNames is used in layerExtents,
            // which relies on the two lists being filled in step.
            for (int i = 0; i < layerNames.size(); i++) {
                if (layerNames.get(i).equalsIgnoreCase(sLayerName)) {
                    return layerExtents.get(i);
                }
            }
        } catch (DOMException e) {
            throw e;
        }
        return null;
    }

    //-------------------------------------------------------------------------
    public WfsAttributes getWfsAttributes() {
        try {
            // Returns the attribute set of the first feature; when there is no first feature, a
            // new empty set comes back.
            if (features != null && features.size() > 0) {
                EsriFeature feature = features.get(0);
                if (feature != null) {
                    return feature.getWfsAttributes();
                }
            }
            return new WfsAttributes();
        } catch (DOMException e) {
            throw e;
        }
    }

    //-------------------------------------------------------------------------
    public boolean getCapabilities(String url, String preferableVersion) {
        // The list is replaced before the url check, so even an empty url leaves an empty,
        // readable error list.
        errorMessages = new ArrayList<String>();
        //------------------------------------------------------------------
        if (url == null || url.isEmpty()) {
            return false;
        }
        boolean result = true;
        timedOut = false;
        try {
            //------------------------------------------------------------------
            if (preferableVersion == null) {
                // With no preference, the value in strings[81] is requested; version is
                // overwritten below by the reply's own version attribute.
                preferableVersion = strings[81];
            }
            version = preferableVersion;
            url = url.trim();
            // The request is the trimmed url followed by fixed query pieces around the version. It
            // is sent with empty data, so no body is written.
            String wfsRequest = url + (url.indexOf("") == -1 ? "" : "") + strings[107] + version + strings[133];
            //------------------------------------------------------------------
            byte[] responseBytes = sendRequest(strings[98], wfsRequest, "");
            //------------------------------------------------------------------
            if (debugLevel == 2) {
                // Debug level 2 writes the request and the raw reply to a fixed file path before
                // parsing, so a reply that then fails to parse is still kept.
                String filePath = strings[134];
                saveDebugResponse(filePath, wfsRequest, "", responseBytes);
            }
            //------------------------------------------------------------------
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);
            // When sendRequest failed, responseBytes is null and building the stream above throws;
            // the catch turns that into an error message and false. The factory is namespace aware
            // because every lookup below uses getElementsByTagNameNS. Entity expansion, external
            // entities and external DTD loading are turned off, so only the reply's own bytes are
            // parsed.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDoc = db.parse(bais);
            xmlDoc.getDocumentElement().normalize();
            capabilitiesElement = xmlDoc.getDocumentElement();
            String capabilitiesName = capabilitiesElement.getNodeName();
            //------------------------------------------------------------------
            if (capabilitiesName.endsWith(strings[136])) {
                // Vendor detection has to run before the version branches, because both of them
                // check getVendor to decide whether to keep the post URL from the reply.
                detectVendor(xmlDoc);
                //--------------------------------------------------------------
                version = capabilitiesElement.getAttribute(strings[143]);
                // First version branch: every lookup uses wfsNamespace, and service info comes
                // only from the first matching element.
                if (version.equalsIgnoreCase(strings[108])) {
                    //----------------------------------------------------------
                    // Service info
                    //----------------------------------------------------------
                    NodeList serviceList = xmlDoc.getElementsByTagNameNS(wfsNamespace, strings[116]);
                    if (serviceList != null && serviceList.getLength() > 0) {
                        Element serviceElement = (Element) serviceList.item(0);
                        mapName = getNodeText(serviceElement.getElementsByTagNameNS(wfsNamespace, strings[119]));
                        title = getNodeText(serviceElement.getElementsByTagNameNS(wfsNamespace, strings[115]));
                        abstractText = getNodeText(serviceElement.getElementsByTagNameNS(wfsNamespace, strings[77]));
                        keywords = getNodeText(serviceElement.getElementsByTagNameNS(wfsNamespace, strings[97]));
                    }
                    //----------------------------------------------------------
                    // Provider info
                    //----------------------------------------------------------
                    NodeList providerList = xmlDoc.getElementsByTagNameNS(wfsNamespace, strings[147]);
                    if (providerList.getLength() > 0) {
                        Node providerNode = providerList.item(0);
                        Element providerElement = (Element) providerNode;

                        // The post URL comes from attribute strings[145] of the first strings[96]
                        // element, or is null when there is no such element. For the vendor value
                        // strings[137] the caller's url is used instead, and either value is then
                        // passed through utils.cleanUpUrl.
                        postUrl = getAttributeValue(providerElement.getElementsByTagNameNS(wfsNamespace, strings[96]), null, strings[145]);
                        if (getVendor().equalsIgnoreCase(strings[137])) {
                            postUrl = url;
                        }
                        postUrl = utils.cleanUpUrl(postUrl);

                        NodeList operationsList = providerElement.getElementsByTagNameNS(wfsNamespace, strings[100]);
                        if (operationsList.getLength() > 0) {
                            Node operationsNode = operationsList.item(0);

                            // In this branch the output formats are the element names of the
                            // children of the first operations element, not their text; text and
                            // comment nodes are skipped.
                            NodeList operationList = operationsNode.getChildNodes();
                            if (operationList.getLength() > 0) {
                                for (int i = 0; i < operationList.getLength(); i++) {
                                    Node node = operationList.item(i);
                                    if (node.getNodeType() != Node.ELEMENT_NODE) {
                                        continue;
                                    }
                                    String name = node.getNodeName();
                                    outputFormats.add(name);
                                }
                            }
                        }
                    }//if
                    //----------------------------------------------------------
                    // Layers info
                    //----------------------------------------------------------
                    NodeList layerList = xmlDoc.getElementsByTagNameNS(wfsNamespace, strings[126]);
                    // Each layer element adds its name and its title, with the name used when the
                    // title is empty, and later its extent, which keeps the three lists in step.
                    for (int i = 0; i < layerList.getLength(); i++) {
                        Node node = layerList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element layerElement = (Element) node;
                            String name = getNodeText(layerElement.getElementsByTagNameNS(wfsNamespace, strings[83]));
                            String title = getNodeText(layerElement.getElementsByTagNameNS(wfsNamespace, strings[106]));
                            if (title.isEmpty()) {
                                title = name;
                            }
                            layerNames.add(name);
                            layerTitles.add(title);
                            String srsName = getNodeText(layerElement.getElementsByTagNameNS(wfsNamespace, strings[112]));
                            // The wkid read from the layer's srs text is stored per layer name and
                            // used for the extent unless reading the bounding box fails.
                            int wkid = utils.readWkid(srsName);
                            layerWkids.put(name, wkid);
                            NodeList boundingBoxList = layerElement.getElementsByTagNameNS(wfsNamespace, strings[79]);
                            double xMin = 0, yMin = 0, xMax = 0, yMax = 0;
                            // A missing bounding box makes getAttributeValue return null and a
                            // missing attribute gives "", so Double.valueOf throws in either case.
                            // Any such failure replaces the wkid with 4326 and the box with
                            // -180..180 by -90..90, the whole world in longitude and latitude.
                            try {
                                xMin = Double.valueOf(getAttributeValue(boundingBoxList, null, strings[130]));
                                yMin = Double.valueOf(getAttributeValue(boundingBoxList, null, strings[120]));
                                xMax = Double.valueOf(getAttributeValue(boundingBoxList, null, strings[102]));
                                yMax = Double.valueOf(getAttributeValue(boundingBoxList, null, strings[138]));
                            } catch (Exception e) {
                                wkid = 4326;
                                xMin = -180.0;
                                yMin = -90.0;
                                xMax = 180.0;
                                yMax = 90.0;
                            }
                            Extent layerExtent = new Extent(wkid, xMin, yMin, xMax, yMax);
                            layerExtents.add(layerExtent);
                        }
                    }//for
                }//if
                //------------------------------------------------------------------
                if (version.equalsIgnoreCase(strings[113])) {
                    //----------------------------------------------------------
                    // Service info
                    //----------------------------------------------------------
                    NodeList serviceList = xmlDoc.getElementsByTagNameNS(ogcNamespace, strings[93]);
                    if (serviceList != null && serviceList.getLength() > 0) {
                        Element serviceElement = (Element) serviceList.item(0);
                        mapName = getNodeText(serviceElement.getElementsByTagNameNS(ogcNamespace, strings[128]));
                        title = getNodeText(serviceElement.getElementsByTagNameNS(ogcNamespace, strings[95]));
                        abstractText = getNodeText(serviceElement.getElementsByTagNameNS(ogcNamespace, strings[99]));
                        // The keyword container is looked up in the whole document, not only
                        // inside the service element. Each keyword text is appended to the current
                        // keywords value, with the separator placed before every keyword but the
                        // first.
                        NodeList keywordsList = xmlDoc.getElementsByTagNameNS(ogcNamespace, strings[87]);
                        if (keywordsList != null && keywordsList.getLength() > 0) {
                            Node keywordsNode = keywordsList.item(0);
                            NodeList node3List = ((Element) keywordsNode).getElementsByTagNameNS(ogcNamespace, strings[129]);
                            for (int i = 0; i < node3List.getLength(); i++) {
                                if (i > 0) {
                                    keywords += "";
                                }
                                keywords += getNodeText(((NodeList) node3List.item((i))));
                            }
                        }
                    }//if
                    //----------------------------------------------------------
                    // Service provider info
                    //----------------------------------------------------------                    
                    NodeList serviceProviderList = xmlDoc.getElementsByTagNameNS(ogcNamespace, strings[131]);
                    if (serviceProviderList != null && serviceProviderList.getLength() > 0) {
                        Element serviceProviderElement = (Element) serviceProviderList.item(0);
                        providerName = getNodeText(serviceProviderElement.getElementsByTagNameNS(ogcNamespace, strings[84]));
                        // Name and position are read only when a service contact element exists;
                        // the contact info lookup below searches the whole provider element.
                        NodeList serviceContactList = serviceProviderElement.getElementsByTagNameNS(ogcNamespace, strings[73]);
                        if (serviceContactList != null && serviceContactList.getLength() > 0) {
                            Element serviceContactElement = (Element) serviceContactList.item(0);
                            individualName = getNodeText(serviceContactElement.getElementsByTagNameNS(ogcNamespace, strings[141]));
                            positionName = getNodeText(serviceContactElement.getElementsByTagNameNS(ogcNamespace, strings[123]));
                            NodeList contactInfoList = serviceProviderElement.getElementsByTagNameNS(ogcNamespace, strings[86]);
                            if (contactInfoList != null && contactInfoList.getLength() > 0) {
                                Element contactInfoElement = (Element) contactInfoList.item(0);
                                NodeList phoneList = contactInfoElement.getElementsByTagNameNS(ogcNamespace, strings[101]);
                                if (phoneList != null && phoneList.getLength() > 0) {
                                    Element phoneElement = (Element) phoneList.item(0);
                                    voice = getNodeText(phoneElement.getElementsByTagNameNS(ogcNamespace, strings[103]));
                                    facsimile = getNodeText(phoneElement.getElementsByTagNameNS(ogcNamespace, strings[142]));
                                }
                                NodeList addressList = contactInfoElement.getElementsByTagNameNS(ogcNamespace, strings[104]);
                                if (addressList != null && addressList.getLength() > 0) {
                                    Element addressElement = (Element) addressList.item(0);
                                    deliveryPoint = getNodeText(addressElement.getElementsByTagNameNS(ogcNamespace, strings[140]));
                                    city = getNodeText(addressElement.getElementsByTagNameNS(ogcNamespace, strings[91]));
                                    administrativeArea = getNodeText(addressElement.getElementsByTagNameNS(ogcNamespace, strings[109]));
                                    postalCode = getNodeText(addressElement.getElementsByTagNameNS(ogcNamespace, strings[72]));
                                    country = getNodeText(addressElement.getElementsByTagNameNS(ogcNamespace, strings[139]));
                                    electronicMailAddress = getNodeText(addressElement.getElementsByTagNameNS(ogcNamespace, strings[114]));
                                }
                            }
                        }
                    }//if
                    //----------------------------------------------------------
                    // Capabilities operations
                    //----------------------------------------------------------
                    NodeList operationsList = xmlDoc.getElementsByTagNameNS(ogcNamespace, strings[118]);
                    for (int i = 0; i < operationsList.getLength(); i++) {
                        Element operationElement = (Element) operationsList.item(i);
                        // Only operations whose name attribute matches strings[89] are used. Such
                        // an operation gives the post URL: attribute strings[125] in
                        // fallbackNamespace, or the caller's url for the vendor value
                        // strings[148]. Each value of its parameter named strings[82] is added as
                        // an output format.
                        String opName = operationElement.getAttribute(strings[121]);
                        if (opName.equalsIgnoreCase(strings[89])) {
                            postUrl = getAttributeValue(operationElement.getElementsByTagNameNS(ogcNamespace, strings[94]), fallbackNamespace, strings[125]);
                            if (getVendor().equalsIgnoreCase(strings[148])) {
                                postUrl = url;
                            }
                            postUrl = utils.cleanUpUrl(postUrl);
                            NodeList parametersList = operationElement.getElementsByTagNameNS(ogcNamespace, strings[75]);
                            for (int j = 0; j < parametersList.getLength(); j++) {
                                Element parameterElement = (Element) parametersList.item(j);
                                String pname = parameterElement.getAttribute(strings[122]);
                                if (pname.equalsIgnoreCase(strings[82])) {
                                    NodeList valueList = parameterElement.getElementsByTagNameNS(ogcNamespace, strings[105]);
                                    for (int k = 0; k < valueList.getLength(); k++) {
                                        String value = valueList.item(k).getTextContent();
                                        outputFormats.add(value);
                                    }
                                }
                            }
                        }
                    }//for
                    //----------------------------------------------------------
                    // Capabilities layers
                    //----------------------------------------------------------
                    NodeList layerList = xmlDoc.getElementsByTagNameNS(wfsNamespace, strings[92]);
                    for (int i = 0; i < layerList.getLength(); i++) {
                        Node node = layerList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element layerElement = (Element) node;
                            String name = getNodeText(layerElement.getElementsByTagNameNS(wfsNamespace, strings[90]));
                            String title = getNodeText(layerElement.getElementsByTagNameNS(wfsNamespace, strings[135]));
                            if (title.isEmpty()) {
                                title = name;
                            }
                            layerNames.add(name);
                            layerTitles.add(title);
                            // In this branch every layer gets wkid 4326 and the whole-world box by
                            // default; the box is replaced only when a bounding box element exists
                            // and both corners parse.
                            int wkid = 4326;
                            layerWkids.put(name, wkid);
                            double xMin = -180.0, yMin = -90.0, xMax = 180.0, yMax = 90.0;
                            NodeList boundingBoxList = layerElement.getElementsByTagNameNS(ogcNamespace, strings[78]);
                            if (boundingBoxList.getLength() >= 1) {
                                Node boundingBoxNode = boundingBoxList.item(0);
                                NodeList lowerCornerList = ((Element) boundingBoxNode).getElementsByTagNameNS(ogcNamespace, strings[127]);
                                NodeList upperCornerList = ((Element) boundingBoxNode).getElementsByTagNameNS(ogcNamespace, strings[117]);
                                String lowerCorner = getNodeText(lowerCornerList);
                                String upperCorner = getNodeText(upperCornerList);
                                // Corners are space-separated pairs, so a lower corner of "-10.5
                                // 40.2" gives xMin -10.5 and yMin 40.2. Empty or non-numeric text,
                                // such as "" splitting into one empty token, falls back to the
                                // whole-world box.
                                String[] lowerCorner2 = lowerCorner.split(" ");
                                String[] upperCorner2 = upperCorner.split(" ");
                                try {
                                    xMin = Double.valueOf(lowerCorner2[0]);
                                    yMin = Double.valueOf(lowerCorner2[1]);
                                    xMax = Double.valueOf(upperCorner2[0]);
                                    yMax = Double.valueOf(upperCorner2[1]);
                                } catch (NumberFormatException e) {
                                    xMin = -180.0;
                                    yMin = -90.0;
                                    xMax = 180.0;
                                    yMax = 90.0;
                                }
                            }
                            Extent extent = new Extent(wkid, xMin, yMin, xMax, yMax);
                            layerExtents.add(extent);
                            //-----------------------------------------------------
                            //Transactions
                            //-----------------------------------------------------
                            NodeList transactionList = layerElement.getElementsByTagNameNS(wfsNamespace, strings[111]);
                            if (transactionList.getLength() >= 1) {
                                Node transactionNode = transactionList.item(0);
                                NodeList transactionNodes = ((Element) transactionNode).getElementsByTagNameNS(wfsNamespace, strings[144]);
                                for (int j = 0; j < transactionNodes.getLength(); j++) {
                                    String transactionName = transactionNodes.item(j).getTextContent();
                                    if (transactionName.equalsIgnoreCase(strings[132])) {
                                        supportsInsert = true;
                                    } else if (transactionName.equalsIgnoreCase(strings[85])) {
                                        supportsDelete = true;
                                    } else if (transactionName.equalsIgnoreCase(strings[76])) {
                                        supportsUpdate = true;
                                    } else if (transactionName.equalsIgnoreCase(strings[110])) {
                                        supportsLock = true;
                                    } else if (transactionName.equalsIgnoreCase(strings[146])) {
                                        supportsQuery = true;
                                    }
                                }
                            }
                        }
                    }//for
                }//if
                //------------------------------------------------------------------
                if (version.equalsIgnoreCase(strings[124])) {
                    // A reply that declares the version in strings[124] is reported with the
                    // message in strings[88] and makes the method return false.
                    errorMessages.add(strings[88]);
                    result = false;
                }
            } else {
                errorMessages.add(strings[80]);
                result = false;
            }
        } catch (Exception e) {
            // Any parse or lookup failure adds strings[74] with the exception text; fields set
            // before the failure keep their new values.
            errorMessages.add(strings[74] + e.toString());
            result = false;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    //-------------------------------------------------------------------------
    public boolean getFeature(String url,
            String version,
            String vendor,
            String layerName,
            String namespace,
            String outputFormat,
            OGCFilter ogcFilter,
            int maxFeatures,
            List<String> errorMessages) {

        // Resets the timeout flag, the instance error list and the feature counter, so each call
        // reports only its own problems and ids.
        timedOut = false;
        this.errorMessages = new ArrayList<String>();

        featureIdCounter = 0;

        // An empty namespace is looked up on the capabilities root through the layer's prefix;
        // this gives null when getCapabilities has not parsed a reply.
        if (namespace == null || namespace.isEmpty()) {
            namespace = getXmlnsByNs(layerName);
        }

        String namespaceDeclaration = "";
        // The declaration binds the layer's prefix to the namespace inside the request, so the
        // prefixed layerName written below resolves; without a namespace the declaration is left
        // out.
        if (namespace != null && !namespace.isEmpty()) {
            String prefix = utils.getPrefix(layerName);
            namespaceDeclaration = strings[53] + prefix + strings[51] + namespace + strings[55];
        }
        String strGetFeatures = strings[64] + namespaceDeclaration + strings[52] + strings[59];

        boolean result = true;
        strGetFeatures += strings[69] + outputFormat + "";

        // The version parameter, not the version field, is written into the request and passed on
        // to parsing; the field keeps its value.
        strGetFeatures += strings[50] + version + "";

        //maxFeatures
        if (maxFeatures >= 0) {
            // Only a maxFeatures of 0 or more is written as a limit, so -1 sends no limit at all.
            strGetFeatures += strings[46] + maxFeatures + "";
        }

        strGetFeatures += strings[61];
        // The query always names spatial reference 4326, which matches the 4326 that parseFeatures
        // falls back to when a reply carries none.
        strGetFeatures += strings[65] + layerName + strings[47] + 4326 + strings[67];  //wkid
        if (ogcFilter != null) {
            try {
                // The filter writes its own messages to the caller's errorMessages list, while a
                // WfsException goes to the instance list. In both cases the request is still sent,
                // but the method then returns false.
                String filterXml = ogcFilter.toOGCFilterString(errorMessages);
                strGetFeatures += filterXml;
            } catch (WfsException e) {
                this.errorMessages.add(e.getMessage());
                result = false;
            }
        }
        strGetFeatures += strings[58] + strings[66];

        if (debugLevel != 0) {
            System.out.println(strings[68]);
            System.out.println(strings[48] + url);
            System.out.println("\n" + Thread.currentThread().getId() + strings[60] + strGetFeatures);
        }

        // time1 to time2 covers the request and any debug file, and time2 to time3 covers the
        // parsing; the timings are printed only when debugLevel is not 0.
        long time1 = System.currentTimeMillis();
        byte[] responseBytes = sendRequest(strings[62], url, strGetFeatures);
        // A failed request returns null, which is counted as size 0 and then makes parseFeatures
        // return false.
        responseBodySize = responseBytes != null ? responseBytes.length : 0;
        //-----------------------------------------------------------------------
        if (debugLevel == 2) {
            String filePath = strings[57];
            saveDebugResponse(filePath, url, strGetFeatures, responseBytes);
        }
        long time2 = System.currentTimeMillis();
        if (!parseFeatures(responseBytes, version, vendor, layerName)) {
            result = false;
        }
        long time3 = System.currentTimeMillis();
        if (debugLevel != 0) {
            // featureIdCounter is printed as the feature count, but it counts every matching
            // feature element, including those dropped for lacking geometry.
            System.out.println("\n" + Thread.currentThread().getId() + strings[70] + responseBodySize + strings[54] + (time2 - time1) + strings[56] + featureIdCounter + strings[63] + (time3 - time2) + strings[49]);
        }

        return result;
    }

    //-------------------------------------------------------------------------
    private boolean parseFeatures(byte[] responseBytes,
            String wfsVersion,
            String vendor,
            String layerName) {

        if (responseBytes == null) {
            // Returning here leaves features holding the list from the previous call, or null.
            return false;
        }
        // Spatial reference used when a container element declares none.
        int outputWkid = 4326;
        // Each reply gets a new list and a fresh valid flag, so results from earlier calls are
        // dropped.
        features = new ArrayList<EsriFeature>();
        valid = true;
        boolean result = true;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDoc = db.parse(bais);
            xmlDoc.getDocumentElement().normalize();

            NodeList rootNodeChildren = xmlDoc.getDocumentElement().getChildNodes();

            // Only direct children of the root are examined, each one classified by the suffix of
            // its node name. The first two kinds hold features; the text of the last two kinds is
            // treated as error messages.
            for (int i = 0; i < rootNodeChildren.getLength(); i++) {
                Node node = rootNodeChildren.item(i);

                String nodeName = node.getNodeName();
                //----------------------------------------------------------
                if (nodeName.endsWith(strings[22])) {
                    // readWkidFromNode gives -1 when the container carries no usable reference,
                    // and 4326 is used then.
                    int wkid = utils.readWkidFromNode(node);
                    if (wkid == -1) {
                        wkid = outputWkid;
                    }
                    NodeList nodes = node.getChildNodes();
                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node node2 = nodes.item(j);
                        String nodeName2 = node2.getNodeName();
                        // Children are matched to layerName with prefixes ignored, so other
                        // element types in the same container are skipped. parseFeature returns
                        // null for an element without geometry, and such an element is not added.
                        if (utils.equalWithNoPrefix(layerName, nodeName2)) {
                            EsriFeature feature = parseFeature(node2, getNodeId(node2), wkid, wfsVersion, vendor);
                            if (feature != null) {
                                features.add(feature);
                            }
                        }
                    }
                } //----------------------------------------------------------
                else if (nodeName.endsWith(strings[28])) {
                    int wkid = utils.readWkidFromNode(node);
                    if (wkid == -1) {
                        wkid = outputWkid;
                    }
                    NodeList nodes = node.getChildNodes();
                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node node2 = nodes.item(j);
                        String nodeName2 = node2.getNodeName();
                        if (utils.equalWithNoPrefix(layerName, nodeName2)) {
                            EsriFeature feature = parseFeature(node2, getNodeId(node2), wkid, wfsVersion, vendor);
                            if (feature != null) {
                                features.add(feature);
                            }
                        }
                    }
                } //----------------------------------------------------------
                else if (nodeName.endsWith(strings[23])) {
                    NodeList nodes = node.getChildNodes();
                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node node2 = nodes.item(j);
                        String nodeName2 = node2.getNodeName();
                        // The text of each child ending in strings[24] is kept as an error
                        // message, and the whole parse returns false even when feature containers
                        // were also present.
                        if (nodeName2.endsWith(strings[24])) {
                            String nodeText = node2.getTextContent();
                            errorMessages.add(nodeText);
                        }
                    }
                    result = false;
                } //----------------------------------------------------------
                else if (nodeName.endsWith(strings[26])) {
                    NodeList nodes = node.getChildNodes();
                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node node2 = nodes.item(j);
                        String nodeName2 = node2.getNodeName();
                        if (nodeName2.endsWith(strings[25])) {
                            String nodeText = node2.getTextContent();
                            errorMessages.add(nodeText);
                        }
                    }
                    result = false;
                }
            }
        } catch (Exception e) {
            // Any parser or geometry failure is recorded after strings[27]; features added before
            // the failure stay in the list.
            errorMessages.add(strings[27] + e.toString());
            result = false;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    //-------------------------------------------------------------------------
    private String getNodeId(Node node) {
        // The id comes from attribute strings[45] in xmlNamespace or, failing that, from the
        // unqualified attribute strings[44]. With neither, valid becomes false and the null return
        // makes parseFeature generate an id.
        NamedNodeMap attributeMap = node.getAttributes();
        Node attrNode = attributeMap.getNamedItemNS(xmlNamespace, strings[45]);
        if (attrNode == null) {
            attrNode = attributeMap.getNamedItem(strings[44]);
        }
        try {
            if (attrNode != null) {
                String attrValue = attrNode.getNodeValue();
                return attrValue;
            }
        } catch (DOMException e) {
            throw e;
        }
        valid = false;
        return null;
    }

    //-------------------------------------------------------------------------
    private EsriFeature parseFeature(Node node,
            String featureId,
            int wkid,
            String wfsVersion,
            String vendor) {

        // A spatial reference on the feature element itself wins over the container's wkid passed
        // in.
        int outputWkid = utils.readWkidFromNode(node);
        if (outputWkid == -1) {
            outputWkid = wkid;
        }

        NodeList children = node.getChildNodes();
        WfsAttributes attributes = new WfsAttributes();
        // The generated id is the thread id followed by the counter, so thread 12 at count 3 gives
        // "123". The counter advances on every call, whether or not the id is used.
        String tid = Thread.currentThread().getId() + "" + Integer.toString(featureIdCounter++);
        String fid = strings[149];
        try {
            // The id attribute is always added first, under the name strings[149] and with the OID
            // type.
            attributes.add(fid, WfsTypeEnum.esriFieldTypeOID, (featureId != null ? featureId : tid));
        } catch (DOMException e) {
            throw e;
        }
        //-----------------------------------------------------------------------
        AbstractGeometry geometry = null;
        // Only element children are considered; each becomes either the geometry or a string
        // attribute holding its full text content.
        for (int i = 0; i < children.getLength(); i++) {
            Node nodeX = children.item(i);
            if (nodeX.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = nodeX.getNodeName();
            String value = nodeX.getTextContent();
            try {
                // Children whose names end with strings[150] become neither geometry nor
                // attributes.
                if (name.endsWith(strings[150])) {
                    continue;
                }
                // Until a geometry is found, a new parser is made for each child. With no geometry
                // field name every child is tried; otherwise only a child whose name ends with
                // geometryFieldName is tried.
                if (geometry == null) {
                    WfsGeometryParser geometryParser = new WfsGeometryParser(wfsVersion, vendor);
                    if (geometryFieldName.isEmpty()) {
                        geometry = geometryParser.readGeometry(nodeX, outputWkid);
                    } else if (name.endsWith(geometryFieldName)) {
                        geometry = geometryParser.readGeometry(nodeX, outputWkid);
                    }
                    //First time
                    if (geometry != null && geometryFieldName.isEmpty()) {
                        geometryFieldName = name;
                        continue;
                    }
                }
                // The geometry element is skipped by its whole name, ignoring case, whereas the
                // test above matches by suffix. Before a name is set, children that did not parse
                // as geometry fall through and become attributes.
                if (geometryFieldName.equalsIgnoreCase(name)) {
                    continue;
                }
                attributes.add(name, WfsTypeEnum.attrString, value);
            } catch (DOMException e) {
                throw e;
            }
        }//end for
        // An element without geometry gives null, and parseFeatures leaves it out.
        if (geometry != null) {
            EsriFeature feature = new EsriFeature();
            feature.setWfsVersion(wfsVersion);
            feature.setWfsAttributes(attributes);
            feature.setGeometry(geometry);
            return feature;
        } else {
            return null;
        }
    }

    //--------------------------------------------------------------------------
    private void detectVendor(Document xmlDoc) {
        try {
            // A vendor already set by setVendor or by an earlier reply is kept, so detection runs
            // at most once per instance unless the vendor is set back to an empty string.
            if (!vendor.isEmpty()) {
                return;
            }
        } catch (DOMException e) {
            throw e;
        }
        // The default value comes first. Each root attribute value, passed through
        // StringUtil.normalize with the UPPER option, is then checked against the markers in a
        // fixed order, and the first match ends the scan. With namespace-aware parsing, the
        // namespace declarations are among these attributes.
        vendor = strings[42];
        org.w3c.dom.Element rootElement = xmlDoc.getDocumentElement();
        NamedNodeMap attributeMap = rootElement.getAttributes();
        for (int i = 0; i < attributeMap.getLength(); i++) {
            Node attr = attributeMap.item(i);
            String attrValue = attr.getTextContent();
            try {
                if (StringUtil.normalize(attrValue, StringUtil.UPPER).indexOf(strings[32]) != -1 || StringUtil.normalize(attrValue, StringUtil.UPPER).indexOf(strings[29]) != -1) {
                    vendor = strings[30];
                    break;
                }
                if (StringUtil.normalize(attrValue, StringUtil.UPPER).indexOf(strings[36]) != -1) {
                    vendor = strings[31];
                    break;
                }
                if (StringUtil.normalize(attrValue, StringUtil.UPPER).indexOf(strings[38]) != -1) {
                    vendor = strings[40];
                    break;
                }
                if (StringUtil.normalize(attrValue, StringUtil.UPPER).indexOf(strings[34]) != -1) {
                    vendor = strings[41];
                    break;
                }
                if (StringUtil.normalize(attrValue, StringUtil.UPPER).indexOf(strings[33]) != -1) {
                    vendor = strings[37];
                    break;
                }
            } catch (DOMException e) {
                throw e;
            }
        }
        // When vendor still equals strings[43] after the scan, the root's full text content, which
        // includes all descendant text, is searched for strings[39].
        if (vendor.compareTo(strings[43]) == 0) {
            String rootValue = rootElement.getTextContent();
            try {
                if (StringUtil.normalize(rootValue, StringUtil.UPPER).indexOf(strings[39]) != -1) {
                    vendor = strings[35];
                }
            } catch (DOMException e) {
                throw e;
            }
        }
    }

    //-------------------------------------------------------------------------
    private String getNodeText(NodeList nodeList) {
        // Returns the text of the first node only, including the text of all its descendants. A
        // null or empty list gives "", so callers can test isEmpty without a null check.
        try {
            if (nodeList != null && nodeList.getLength() > 0) {
                return nodeList.item(0).getTextContent();
            }
        } catch (DOMException e) {
            throw e;
        }
        return "";
    }

    //-------------------------------------------------------------------------
    private String getAttributeValue(NodeList nodeList, String xmlnl, String attribute) {
        // Reads the attribute from the first element of the list, with a null xmlnl meaning an
        // unqualified attribute. An empty list gives null, and a missing attribute gives "" by DOM
        // rules.
        if (nodeList.getLength() > 0) {
            Element element = (Element) nodeList.item(0);
            return element.getAttributeNS(xmlnl, attribute);
        }
        return null;
    }

    //-------------------------------------------------------------------------
    private byte[] sendRequest(String method, String url, String data) {

        // Stays null on any failure, including a timeout or an HTTP error status, which
        // HttpURLConnection reports as an exception from getInputStream.
        byte[] responseBytes = null;

        try {
            // The connection is kept in the instance field so that the finally block can
            // disconnect it.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setRequestProperty(strings[8], strings[7]);
            connection.setRequestProperty(strings[17], strings[15]);
            // The same value bounds connecting and each single read, so a slow reply can take
            // longer than the timeout in total.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // A body is written only for the method named by strings[16], encoded with the charset
            // strings[14]; other methods send no body.
            if (method.equalsIgnoreCase(strings[16])) {
                OutputStream out = connection.getOutputStream();
                Writer wr = new OutputStreamWriter(out, strings[14]);
                wr.write(data);
                wr.flush();
                wr.close();
                out.close();
            }

            int responseCode = connection.getResponseCode();

            // HttpURLConnection follows redirects within one protocol by itself, so a 301 or 302
            // reaches this point mainly when it could not, such as on a change of protocol.
            // Exactly one more hop is made, to the value of the header named by strings[18].
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = connection.getHeaderField(strings[18]);
                URL newUrl = new URL(location);
                //------------------------------------------------------------------
                connection.disconnect();
                connection = (HttpURLConnection) newUrl.openConnection();
                connection.setRequestMethod(method);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                // The new connection sets this one request property pair instead of the two set on
                // the first connection.
                connection.setRequestProperty(strings[11], strings[12]);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                //------------------------------------------------------------------
                if (method.equalsIgnoreCase(strings[20])) {
                    OutputStream out = connection.getOutputStream();
                    Writer wr = new OutputStreamWriter(out, strings[10]);
                    wr.write(data);
                    wr.flush();
                    wr.close();
                    out.close();
                }
            }
            responseStream = connection.getInputStream();
            String enctype = connection.getContentEncoding();
            // Used only in the debug output below; it is -1 when the reply has no length header.
            long responseHeaderLength = connection.getContentLength();

            // When the content encoding equals strings[21], the stream is unpacked with
            // GZIPInputStream before reading; any other encoding, or none, is read as it is.
            if (strings[21].equals(enctype)) {
                responseStream = new GZIPInputStream(responseStream);
            }

            // The whole body is read into memory at once through IOUtils.
            responseBytes = IOUtils.toByteArray(responseStream);
            long responseBodyLength = responseBytes.length;

            if (debugLevel != 0) {
                System.out.println(strings[19] + enctype + strings[5] + responseHeaderLength + strings[9] + responseBodyLength);
            }
        } catch (SocketTimeoutException e) {
            // A timeout is also flagged in timedOut, so callers can tell it apart from other
            // failures, which only add a message.
            errorMessages.add(strings[13] + e.toString());
            timedOut = true;
        } catch (Exception e) {
            errorMessages.add(strings[6] + e.toString());
        } finally {
            // The stream and the connection are both released whether or not the read succeeded.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseBytes;
    }

    //-------------------------------------------------------------------------
    //Save request and response for troubleshooting purposes
    private void saveDebugResponse(String filePath, String url, String data, byte[] responseBytes) {
        // Writes the url and the data, each wrapped in fixed label strings and followed by two
        // newline bytes (10), then the raw reply. The file is overwritten on each call, and
        // getBytes uses the platform default charset.
        try {
            OutputStream fos = new FileOutputStream(filePath);
            try {
                fos.write(strings[2].getBytes());
                fos.write(url.getBytes());
                fos.write(strings[1].getBytes());
                fos.write(10);
                fos.write(10);
                fos.write(strings[3].getBytes());
                fos.write(data.getBytes());
                fos.write(strings[4].getBytes());
                fos.write(10);
                fos.write(10);
                if (responseBytes != null) {
                    fos.write(responseBytes, 0, responseBytes.length);
                }
            } catch (IOException e) {
            } finally {
                // Any exception here, including one from close, is swallowed by the outer catch,
                // so a debug file that cannot be written never affects the request.
                fos.close();
            }
        } catch (Exception e) {
        }
    }
    //-------------------------------------------------------------------------

    private static final String[] strings;

    static {
        // Runs once when the class loads, before any constructor reads strings for the version
        // field. It fills all 151 table slots and the five namespace fields through decode.
        String[] decoded = new String[151];
        for (int slot = 0; slot < decoded.length; slot++) {
            decoded[slot] = decode("");
        }
        strings = decoded;
        fallbackNamespace = decode("");
        ogcNamespace = decode("");
        wfsNamespace = decode("");
        wfsSchemaNamespace = decode("");
        xmlNamespace = decode("");
    }

    // Reverses the XOR obfuscation applied to the string literals
    private static String decode(String pending) {
        // Each character is XORed with one of five key values chosen by its position modulo 5, so
        // applying decode twice gives back the input. The result is interned, so equal strings
        // share one instance.
        char[] chars = pending.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            int kc;
            switch (i % 5) {
                case 0:
                    kc = 34;
                    break;
                case 1:
                    kc = 31;
                    break;
                case 2:
                    kc = 126;
                    break;
                case 3:
                    kc = 93;
                    break;
                default:
                    kc = 12;
            }
            chars[i] ^= kc;
        }
        return new String(chars).intern();
    }

}//end class
