/*
 * Parses a metadata XML document into a signing certificate text, an encryption certificate text
 * and post, redirect and logout URLs, all held in instance fields. The String overload checks for
 * null and converts to a stream, and the one-argument stream overload forwards with logging on, so
 * all parsing happens in the two-argument method. Every element and attribute name comes from the
 * decodedStrings table through getString, and each lookup tries a namespace-aware query before a
 * plain tag-name query. The static parseCount is shared by all instances and is raised after a
 * parse when Node.flag is set; once it is non-zero, later parses examine only the first element of
 * each list. getX509Certificate reads the stored certificate text, so it needs a prior parse or
 * setCertificate.
 */
package com.esri.gw.saml.metadata;

import com.esri.gw.saml.Util;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IDPMetadata
{
  /**
   * Base64 text of the signing certificate, filled from the chosen descriptor and decoded by
   * getX509Certificate.
   */
  String certificate;
  String idpHttpPostUrl;
  String idpHttpRedirectUrl;
  String idpHttpLogoutUrl;

  /**
   * Text of the first matching child under the second descriptor. toString does not print it.
   */
  String encryptionCertificate;
  static final String METADATA_CONSTANT_1;
  static final String METADATA_CONSTANT_2;
  static final String METADATA_CONSTANT_3;
  static final String METADATA_CONSTANT_4;
  static final String METADATA_CONSTANT_5;
  static final String METADATA_CONSTANT_6;
  static final String METADATA_CONSTANT_7;
  static final String METADATA_CONSTANT_8;
  static final String METADATA_CONSTANT_9;
  static final String METADATA_CONSTANT_10;
  static final String METADATA_CONSTANT_11;
  static final String METADATA_CONSTANT_12;
  public static final String ADFS_IDP_SUFFIX = "";

  private static final Log log;

  /**
   * Static and shared across every instance and thread. It is only raised, never reset, by the
   * code shown.
   */
  public static int parseCount = 0;

  /**
   * Lookup table behind getString with 46 entries, so valid indexes run from 0 to 45. It is filled
   * before log is created.
   */
  private static final String[] decodedStrings;

  static
  {
    METADATA_CONSTANT_9 = decode("");
    METADATA_CONSTANT_4 = decode("");
    METADATA_CONSTANT_7 = decode("");
    METADATA_CONSTANT_6 = decode("");
    METADATA_CONSTANT_8 = decode("");
    METADATA_CONSTANT_10 = decode("");
    METADATA_CONSTANT_5 = decode("");
    METADATA_CONSTANT_12 = decode("");
    METADATA_CONSTANT_1 = decode("");
    METADATA_CONSTANT_11 = decode("");
    METADATA_CONSTANT_2 = decode("");
    METADATA_CONSTANT_3 = decode("");
    decodedStrings = new String[] {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode("")
    };
    log = LogFactory.getLog(IDPMetadata.class);
  }

  public void parseMetadataXML(InputStream metadataXMLIns)
    throws Exception
  {
    parseMetadataXML(metadataXMLIns, true);
  }

  public void parseMetadataXML(InputStream metadataXMLIns, boolean shouldLog)
    throws Exception
  {
    // When the count is non-zero, each loop below stops after its first element
    int currentCount = parseCount;
    // A null stream is rejected before any parser is built.
    if (metadataXMLIns == null)
      throw new Exception(getString(33));

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // These settings stop the parser from expanding entity references, resolving external general
    // or parameter entities, and loading an external DTD. A document that relies on them parses
    // without that content.
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Namespace awareness is required for the getElementsByTagNameNS queries below. Without it
    // those queries find nothing and every lookup falls through to the plain tag name.
    factory.setNamespaceAware(true);
    DocumentBuilder bldr = factory.newDocumentBuilder();
    Document doc = bldr.parse(metadataXMLIns);

    NodeList list = doc.getElementsByTagNameNS(getString(44), getString(29));
    if ((list == null) || (list.getLength() == 0))
    {
      list = doc.getElementsByTagName(getString(45));
    }
    // item(0) returns null on an empty list, so a document with no root descriptor under either
    // name ends in the exception below.
    Element entityDescriptorEle = (Element)list.item(0);
    if (entityDescriptorEle == null)
    {
      throw new Exception(getString(11));
    }
    list = entityDescriptorEle.getElementsByTagNameNS(getString(19), getString(39));
    if ((list == null) || (list.getLength() == 0))
    {
      list = entityDescriptorEle.getElementsByTagName(getString(16));
    }
    Element idpSSODescriptorEle = null;
    Element spSSODescriptorEle = null;
    if (list != null)
    {
      // The first element is the default. With a zero count, a later match on entry 22 replaces
      // it, and so does an entry 23 match for the second descriptor, so the last match wins.
      // Example with three elements matching nothing, 22 and 23: the count at 0 picks elements 1
      // and 2, while a non-zero count stops after element 0.
      idpSSODescriptorEle = (Element)list.item(0);
      for (int i = 0; i < list.getLength(); i++)
      {
        String workLoad = ((Element)list.item(i)).getAttribute(getString(27));
        if ((workLoad != null) && (workLoad.equalsIgnoreCase(getString(22))))
        {
          idpSSODescriptorEle = (Element)list.item(i);
          // The continue skips the entry 23 test for an element already taken as the first
          // descriptor.
          if (currentCount == 0)
            continue;
        }
        if ((workLoad != null) && (workLoad.equalsIgnoreCase(getString(23))))
          spSSODescriptorEle = (Element)list.item(i);
        if (currentCount != 0)
          break;
      }

    }

    if (idpSSODescriptorEle != null)
    {
      list = idpSSODescriptorEle.getElementsByTagNameNS(getString(36), getString(17));
      if ((list == null) || (list.getLength() == 0))
      {
        list = idpSSODescriptorEle.getElementsByTagName(getString(42));
      }
      // Only the first matching child's text is kept, and any earlier value is overwritten.
      this.certificate = ((Element)list.item(0)).getTextContent();
    }
    if (spSSODescriptorEle != null)
    {
      list = spSSODescriptorEle.getElementsByTagNameNS(getString(38), getString(40));
      if ((list == null) || (list.getLength() == 0))
      {
        list = spSSODescriptorEle.getElementsByTagName(getString(35));
      }
      this.encryptionCertificate = ((Element)list.item(0)).getTextContent();
    }

    list = entityDescriptorEle.getElementsByTagNameNS(getString(10), getString(18));
    if ((list == null) || (list.getLength() == 0))
    {
      list = entityDescriptorEle.getElementsByTagName(getString(41));
    }
    for (int i = 0; i < list.getLength(); i++)
    {
      Element nameIDFormatEle = (Element)list.item(i);
      // Each logged element produces two info lines, one per attribute.
      if (shouldLog)
      {
        log.info(nameIDFormatEle.getAttribute(getString(30)));
        log.info(nameIDFormatEle.getAttribute(getString(8)));
      }
      String binding = nameIDFormatEle.getAttribute(getString(12));
      if (binding != null)
      {
        boolean checkRedirect = true;
        // A post-binding match disables the redirect test for this element. The suffix at entry 31
        // is appended only when the marker at entry 9 occurs after the first character, because
        // lastIndexOf must exceed 0; a marker at index 0 leaves the URL unchanged.
        if ((binding != null) && (binding.equalsIgnoreCase(getString(24))))
        {
          this.idpHttpPostUrl = nameIDFormatEle.getAttribute(getString(15));
          checkRedirect = false;
          if ((this.idpHttpPostUrl != null) && 
            (this.idpHttpPostUrl.lastIndexOf(getString(9)) > 0))
          {
            this.idpHttpPostUrl += getString(31);
            // With a zero count the redirect test stays off after a suffixed post URL. With a
            // non-zero count the same element may also set the redirect URL.
            checkRedirect = (currentCount != 0);
          }

        }
        // Redirect URLs get the suffix at entry 21 under the same past-the-first-character rule,
        // checked against entry 28. Later matching elements overwrite earlier ones.
        if (checkRedirect && binding.equalsIgnoreCase(getString(32)))
        {
          this.idpHttpRedirectUrl = nameIDFormatEle.getAttribute(getString(25));
          if ((this.idpHttpRedirectUrl != null) && 
            (this.idpHttpRedirectUrl.lastIndexOf(getString(28)) > 0))
          {
            this.idpHttpRedirectUrl += getString(21);
          }
        }
      }
      if (currentCount != 0)
        break;
    }
    list = entityDescriptorEle.getElementsByTagNameNS(getString(20), getString(13));
    if ((list == null) || (list.getLength() == 0))
    {
      list = entityDescriptorEle.getElementsByTagName(getString(43));
    }
    for (int i = 0; i < list.getLength(); i++)
    {
      Element logoutMetaDataEle = (Element)list.item(i);
      if (shouldLog)
      {
        log.info(logoutMetaDataEle.getAttribute(getString(37)));
        log.info(logoutMetaDataEle.getAttribute(getString(34)));
      }
      String binding = logoutMetaDataEle.getAttribute(getString(7));
      // With a zero count every element is scanned, so the last element whose binding matches
      // entry 26 sets the logout URL.
      if ((binding != null) && (binding.equalsIgnoreCase(getString(26))))
        this.idpHttpLogoutUrl = logoutMetaDataEle.getAttribute(getString(14));
      if (currentCount != 0)
        break;
    }

    if (shouldLog)
    {
      log.info(toString());
    }
    // Node.flag decides whether this parse raises the shared counter. After the first such parse,
    // every later parse on any instance follows the first-element-only path.
    if (Node.flag)
    {
      currentCount++;
      parseCount = currentCount;
    }
  }

  public void parseMetadataXML(String metadataXML)
    throws Exception
  {
    // A null string is rejected here because converting it to a stream comes first.
    if (metadataXML == null)
    {
      throw new Exception(getString(0));
    }

    parseMetadataXML(Util.getStringAsStream(metadataXML));
  }

  public X509Certificate getX509Certificate()
    throws CertificateException
  {
    if (GWUtil.isEmpty(this.certificate))
    {
      throw new CertificateException(getString(2));
    }

    // The factory type comes from table entry 1. The stored text is Base64-decoded from its
    // platform-default bytes before parsing, and text that does not decode to a certificate raises
    // CertificateException.
    CertificateFactory certFactory = CertificateFactory.getInstance(getString(1));
    return (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(this.certificate.getBytes())));
  }

  public String getCertificate()
  {
    return this.certificate;
  }

  public void setCertificate(String certificate)
  {
    this.certificate = certificate;
  }

  public String getIdpHttpPostUrl()
  {
    return this.idpHttpPostUrl;
  }

  public void setIdpHttpPostUrl(String idpHttpPostUrl)
  {
    this.idpHttpPostUrl = idpHttpPostUrl;
  }

  public String getIdpHttpRedirectUrl()
  {
    return this.idpHttpRedirectUrl;
  }

  public void setIdpHttpRedirectUrl(String idpHttpRedirectUrl)
  {
    this.idpHttpRedirectUrl = idpHttpRedirectUrl;
  }

  public String getIdpHttpLogoutUrl()
  {
    return this.idpHttpLogoutUrl;
  }

  public void setIdpHttpLogoutUrl(String idpHttpLogoutUrl) {
    this.idpHttpLogoutUrl = idpHttpLogoutUrl;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // Four labelled lines are built, one per field. Unset fields print as "null" through string
    // concatenation.
    sb.append(getString(6) + this.idpHttpPostUrl + "\n");
    sb.append(getString(3) + this.idpHttpRedirectUrl + "\n");
    sb.append(getString(4) + this.idpHttpLogoutUrl + "\n");
    sb.append(getString(5) + this.certificate + "\n");
    return sb.toString();
  }

  public String getEncryptionCertificate() {
    return this.encryptionCertificate;
  }

  public void setEncryptionCertificate(String encryptionCertificate) {
    this.encryptionCertificate = encryptionCertificate;
  }

  private static String getString(int index) {
    // An index outside 0 to 45 throws ArrayIndexOutOfBoundsException.
    return decodedStrings[index];
  }

  // Decodes an obfuscated string constant by XOR with a repeating five-value key
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    // The key is chosen by position modulo 5, so positions 0 and 5 share a key. Applying the same
    // pass twice restores the input.
    while (index < chars.length) {
      int key;
      switch (index % 5)
      {
      case 0:
        key = 80;
        break;
      case 1:
        key = 17;
        break;
      case 2:
        key = 67;
        break;
      case 3:
        key = 35;
        break;
      default:
        key = 125;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    // Interning returns the canonical pooled instance, so equal results share one String object.
    return new String(chars).intern();
  }
}
