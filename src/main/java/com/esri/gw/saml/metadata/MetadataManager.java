package com.esri.gw.saml.metadata;

import com.esri.gw.data.GWAccount;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.fileupload.FileItem;

/**
 * Reads identity provider metadata (uploaded or from a URL) and certificates, and writes the
 * portal's service provider metadata for an organization.
 */
public class MetadataManager {

    public IDPMetadata parseMetadata(FileItem metadataFile) throws Exception {
        IDPMetadata metadata = new IDPMetadata();
        try (InputStream in = metadataFile.getInputStream()) {
            metadata.parseMetadataXML(in);
        }
        return metadata;
    }

    public IDPMetadata parseMetadata(String metadataUrl) throws Exception {
        IDPMetadata metadata = new IDPMetadata();
        try (InputStream in = new URL(metadataUrl).openStream()) {
            metadata.parseMetadataXML(in);
        }
        return metadata;
    }

    /** The base64 DER of an uploaded certificate, whether the file is PEM or DER. */
    public static String getCertificate(FileItem certificateFile) {
        byte[] bytes = certificateFile.get();
        String text = new String(bytes, StandardCharsets.US_ASCII);
        if (text.contains("-----BEGIN CERTIFICATE-----")) {
            return text.substring(text.indexOf("-----BEGIN CERTIFICATE-----") + 27, text.indexOf("-----END CERTIFICATE-----"))
                    .replaceAll("\\s", "");
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** The SAML metadata of the portal as the organization's service provider, posting back to baseUrl. */
    public String getSPMetadata(GWAccount account, String baseUrl, String entityId) {
        SPMetadata sp = new SPMetadata();
        sp.setEntityId(entityId);
        sp.setOrgName(account.getName());
        sp.setOrgDisplayName(account.getName());
        sp.setOrgUrl(baseUrl);
        sp.setSpHttpPostUrl(baseUrl);
        sp.setSpHttpRedirectUrl(baseUrl);
        return sp.toXml();
    }
}
