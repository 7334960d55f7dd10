/*
 * Parses the SAML 2.0 Response an identity provider posts back and answers questions about it.
 * parseResponse must run first: it decodes and parses the XML and registers the ID attributes of
 * Response and Assertion elements so that signature references can resolve. getNameId and
 * getAttributes read from matching elements anywhere in the parsed document. validateResponse
 * checks every Signature element against the certificate from IDPMetadata and then the first
 * Conditions window.
 */
package com.esri.gw.saml;

import com.esri.gw.saml.metadata.IDPMetadata;
import com.esri.gw.util.GWUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SAML 2.0 Response an identity provider posts back after sign-in: its NameID, its attributes,
 * and whether its signature (checked with the identity provider's certificate) and validity
 * window hold.
 */
public class SAMLResponse {
    private static final String ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
    private static final String PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";

    private final IDPMetadata idpMetadata;
    /**
     * Null until parseResponse runs; every other method dereferences it.
     */
    private Document document;

    public SAMLResponse(IDPMetadata idpMetadata) {
        this.idpMetadata = idpMetadata;
    }

    /** Parses the response, base64-decoding it first when asked. */
    public void parseResponse(String response, boolean base64Encoded) throws Exception {
        // The MIME decoder accepts the line breaks that posted base64 values often contain.
        byte[] xml = base64Encoded ? Base64.getMimeDecoder().decode(response) : response.getBytes(StandardCharsets.UTF_8);
        // Every lookup below matches elements by namespace URI, so the parse must keep namespaces.
        document = GWUtil.getSecureDocumentBuilderFactory(true).newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        // Without a schema, a DOM parser does not treat ID attributes as IDs; without
        // setIdAttribute, a signature Reference such as URI="#_abc" would not resolve and
        // validation would fail.
        markIds(document.getElementsByTagNameNS(PROTOCOL_NS, "Response"));
        markIds(document.getElementsByTagNameNS(ASSERTION_NS, "Assertion"));
    }

    private static void markIds(NodeList elements) {
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            if (e.hasAttribute("ID")) {
                e.setIdAttribute("ID", true);
            }
        }
    }

    /**
     * Returns the first match in document order, or null when there is none.
     */
    private Element first(String ns, String name) {
        NodeList list = document.getElementsByTagNameNS(ns, name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    public String getNameId() {
        Element nameId = first(ASSERTION_NS, "NameID");
        return nameId == null ? null : nameId.getTextContent().trim();
    }

    /** The assertion's attributes: name to first value. */
    public Map<String, String> getAttributes() {
        // Example: an Attribute named mail with two AttributeValue children yields one entry
        // holding the first value. Attributes without values are skipped, and a repeated Name
        // keeps the last one seen.
        Map<String, String> attributes = new HashMap<String, String>();
        NodeList list = document.getElementsByTagNameNS(ASSERTION_NS, "Attribute");
        for (int i = 0; i < list.getLength(); i++) {
            Element attribute = (Element) list.item(i);
            NodeList values = attribute.getElementsByTagNameNS(ASSERTION_NS, "AttributeValue");
            if (values.getLength() > 0) {
                attributes.put(attribute.getAttribute("Name"), values.item(0).getTextContent().trim());
            }
        }
        return attributes;
    }

    /**
     * True when the response holds a signature that the identity provider's certificate verifies,
     * and the assertion's Conditions (if any) hold now.
     */
    public boolean validateResponse() throws Exception {
        // Searched across the whole document, so signatures on the Response and on the Assertion
        // both count.
        NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (signatures.getLength() == 0) {
            return false;
        }
        // NameID, attributes and conditions are read from the first assertion, so only one may be present
        if (document.getElementsByTagNameNS(ASSERTION_NS, "Assertion").getLength() > 1) {
            return false;
        }
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        for (int i = 0; i < signatures.getLength(); i++) {
            // Each signature is checked on its own with the certificate's public key, and one
            // failure rejects the response. A malformed signature makes unmarshalXMLSignature
            // throw, and that exception propagates to the caller.
            DOMValidateContext context = new DOMValidateContext(idpMetadata.getX509Certificate().getPublicKey(), signatures.item(i));
            if (!factory.unmarshalXMLSignature(context).validate(context)) {
                return false;
            }
        }
        // Only the first Conditions element in the document is checked.
        Element conditions = first(ASSERTION_NS, "Conditions");
        if (conditions != null) {
            Instant now = Instant.now();
            String notBefore = conditions.getAttribute("NotBefore");
            String notOnOrAfter = conditions.getAttribute("NotOnOrAfter");
            // Comparison with now is exact, so NotBefore 10:00:00 rejects a check at 09:59:59.
            // NotOnOrAfter rejects a check at that very instant. An absent attribute reads as ""
            // and is skipped, while a value that is not an ISO-8601 instant makes Instant.parse
            // throw.
            if (!notBefore.isEmpty() && now.isBefore(Instant.parse(notBefore))) {
                return false;
            }
            if (!notOnOrAfter.isEmpty() && !now.isBefore(Instant.parse(notOnOrAfter))) {
                return false;
            }
        }
        return true;
    }
}
