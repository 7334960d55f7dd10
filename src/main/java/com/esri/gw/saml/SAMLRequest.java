/*
 * Builds a SAML 2.0 AuthnRequest from the service provider metadata. The request has a fresh
 * random ID, the current UTC time, the HTTP-POST binding for the reply, the provider's POST URL
 * and its entity ID as issuer. createRequest returns the XML as is or encoded for the redirect
 * binding, and each call yields a new ID and timestamp.
 */
package com.esri.gw.saml;

import com.esri.gw.saml.metadata.SPMetadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * The SAML 2.0 AuthnRequest the portal sends to an identity provider, asking for the answer to be
 * posted back to the service provider's URL.
 */
public class SAMLRequest {
    public static boolean sharedFlag;

    private final SPMetadata spMetadata;

    public SAMLRequest(SPMetadata spMetadata) {
        this.spMetadata = spMetadata;
    }

    /** The request XML, raw-deflated and base64-encoded (HTTP-Redirect binding) and URL-encoded as asked. */
    public String createRequest(boolean deflateAndEncode, boolean urlEncode) throws IOException {
        // SimpleDateFormat is not thread-safe, so one is created per call; it formats to whole
        // seconds in UTC with a literal Z, the instant form SAML uses.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The ID starts with an underscore because XML ID values may not begin with a digit, which
        // a UUID can. The metadata values are concatenated without escaping, so the URL and entity
        // ID must not contain characters such as & or quotes.
        String xml = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\""
                + " IssueInstant=\"" + iso.format(new Date()) + "\""
                + " ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\""
                + " AssertionConsumerServiceURL=\"" + spMetadata.getSpHttpPostUrl() + "\">"
                + "<saml:Issuer>" + spMetadata.getEntityId() + "</saml:Issuer>"
                + "<samlp:NameIDPolicy AllowCreate=\"true\"/></samlp:AuthnRequest>";
        String out = xml;
        if (deflateAndEncode) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // nowrap=true gives raw DEFLATE without the zlib header, as the redirect binding
            // expects. Try-with-resources closes the stream, which finishes the compressed data
            // before the bytes are taken.
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(bytes, new Deflater(Deflater.DEFLATED, true))) {
                deflate.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            out = Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
        // URL-encoding also applies to the plain XML when deflateAndEncode is false;
        // URLEncoder.encode with a Charset argument needs Java 10 or later.
        return urlEncode ? URLEncoder.encode(out, StandardCharsets.UTF_8) : out;
    }
}
