/*
 * Builds an XML document of service URLs step by step and renders it as text. The constructor
 * creates a document whose root is named by the first entry of elementNames. Each setter passes
 * its value to XMLUtil.createChildElement under that root, with a tag taken from elementNames by a
 * fixed index, and returns this so calls can be chained. toString serializes the current document,
 * so it can be called at any point in the chain. Failures from XMLUtil in the constructor or in
 * toString surface as an unchecked RuntimeException.
 */
package com.esri.arcgis.portal.util;

import org.w3c.dom.Document;

public class AOURIListMaker
{
  private Document document = null;

  public static final String ARCGIS_ONLINE_URI_LIST_ELEM = "";
  public static final String BASE_ELEM = "Base";
  public static final String NAME_ELEM = "Name";
  public static final String SECURE_ELEM = "Secure";
  public static final String UPDATE_ELEM = "Update";
  public static final String PING_TEST_ELEM = "PingTest";
  public static final String BASE_MAP_QUERY_ELEM = "BasemapQuery";
  public static final String GLOBE_BASE_MAP_QUERY_ELEM = "GlobeBasemapQuery";
  public static final String SPEED_TEST_ELEM = "SpeedTest";
  public static final String BING_ADAPTOR_ELEM = "BingAdaptor";
  public static final String NEW_ACCOUNT_ELEM = "NewAccount";
  public static final String FORGOTTON_PASSOWRD_ELEM = "ForgottenPassword";

  /**
   * Tag names for the constructor and setters, looked up by position rather than through the
   * public constants above. Index 0 is the root, and reordering entries changes which tag each
   * setter writes.
   */
  private static final String[] elementNames =
      new String[] {
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         ""
       };

  public AOURIListMaker()
  {
    try
    {
      // Creation failures are wrapped so the constructor needs no throws clause; a failed
      // construction produces no builder.
      document = XMLUtil.createNewXMLDocument(elementNames[0]);
    }
    catch(Exception exception)
    {
      throw new RuntimeException(exception);
    }
  }

  public AOURIListMaker setBaseURL(String baseURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[9], baseURL);
    return this;
  }

  public AOURIListMaker setName(String name)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[5], name);
    return this;
  }

  public AOURIListMaker setSecureURL(String secureURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[6], secureURL);
    return this;
  }

  public AOURIListMaker setUpdateURL(String updateURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[3], updateURL);
    return this;
  }

  public AOURIListMaker setPingTestURL(String pingTestURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[10], pingTestURL);
    return this;
  }

  public AOURIListMaker setBasemapQuery(String basemapQuery)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[7], basemapQuery);
    return this;
  }

  public AOURIListMaker setGlobeBasemapQuery(String globeBasemapQuery)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[2], globeBasemapQuery);
    return this;
  }

  public AOURIListMaker setSpeedTestURL(String speedTestURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[8], speedTestURL);
    return this;
  }

  public AOURIListMaker setBingAdaptorURL(String bingAdaptorURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[1], bingAdaptorURL);
    return this;
  }

  public AOURIListMaker setNewAccountURL(String newAccountURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[11], newAccountURL);
    return this;
  }

  public AOURIListMaker setForgottenPasswordURL(String forgottenPasswordURL)
  {
    XMLUtil.createChildElement(document.getDocumentElement(), elementNames[4], forgottenPasswordURL);
    return this;
  }

  @Override
  public String toString()
  {
    try
    {
      // Serializes whatever has been added so far; the document field is kept, so later setters
      // still affect the next call.
      return XMLUtil.xmlDocumentToString(document);
    }
    catch(Exception exception)
    {
      throw new RuntimeException(exception);
    }
  }
}
