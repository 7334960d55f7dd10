/*
 * Gathers a service provider's entity id, organization names and URL, and its two sign-in return
 * URLs through setters. toXml then renders them by concatenation as one SAML 2.0 EntityDescriptor
 * string. Every value is escaped before it goes into an attribute or element.
 */
package com.esri.gw.saml.metadata;

/**
 * The portal's side of a SAML federation (the service provider): its organization and the URLs
 * the identity provider posts or redirects the sign-in answer to; written as SAML 2.0 metadata.
 */
public class SPMetadata {
    private String entityId;
    private String orgName;
    private String orgDisplayName;
    private String orgUrl;
    private String spHttpPostUrl;
    private String spHttpRedirectUrl;

    public String getEntityId() {
        // An unset entity id falls back to orgUrl, so a provider given only an organization URL is
        // identified by it; the result is null only when both are unset.
        return entityId != null ? entityId : orgUrl;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgDisplayName(String orgDisplayName) {
        this.orgDisplayName = orgDisplayName;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }

    public String getSpHttpPostUrl() {
        return spHttpPostUrl;
    }

    public void setSpHttpPostUrl(String spHttpPostUrl) {
        this.spHttpPostUrl = spHttpPostUrl;
    }

    public void setSpHttpRedirectUrl(String spHttpRedirectUrl) {
        this.spHttpRedirectUrl = spHttpRedirectUrl;
    }

    private static String xml(String s) {
        // Null becomes an empty string, so a missing field gives an empty attribute or element
        // rather than the text null. Ampersands are replaced first so the entities added by the
        // later replacements are not escaped again: a&<b becomes a&amp;&lt;b.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The SAML 2.0 metadata document of the service provider. */
    public String toXml() {
        // The POST return address is listed with index 0 and the Redirect one with index 1; the
        // entity id goes through getEntityId, so the orgUrl fallback applies here too.
        return "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + xml(getEntityId()) + "\">"
                + "<md:SPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                + "<md:AssertionConsumerService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\""
                + xml(spHttpPostUrl) + "\" index=\"0\"/>"
                + "<md:AssertionConsumerService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\""
                + xml(spHttpRedirectUrl) + "\" index=\"1\"/>"
                + "</md:SPSSODescriptor>"
                + "<md:Organization><md:OrganizationName xml:lang=\"en\">" + xml(orgName) + "</md:OrganizationName>"
                + "<md:OrganizationDisplayName xml:lang=\"en\">" + xml(orgDisplayName) + "</md:OrganizationDisplayName>"
                + "<md:OrganizationURL xml:lang=\"en\">" + xml(orgUrl) + "</md:OrganizationURL></md:Organization>"
                + "</md:EntityDescriptor>";
    }
}
