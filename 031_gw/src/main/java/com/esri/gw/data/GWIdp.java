/*
 * Holds the settings for one identity provider tied to an account: its POST, redirect and logout
 * endpoint URLs, a certificate, a binding type, the attribute used as the user id, a creation time
 * and a sign-up mode. Every field is set and read through plain accessors with no checks, so
 * callers may fill it in any order. Only the sign-up mode getter changes a value on the way out,
 * turning an unset mode into Invitation.
 */
package com.esri.gw.data;

import java.util.Date;

public class GWIdp {

    private static final long serialVersionUID = 1L;

    /**
     * Fields are protected rather than private, so subclasses and classes in this package can read
     * or write them directly without going through the accessors.
     */
    protected String id;
    protected String accountId;
    protected String name;
    protected String idpHttpPostUrl;
    protected String idpHttpRedirectUrl;
    protected String idpHttpLogoutUrl;
    protected String certificate;
    protected Date createdTime;
    /**
     * Stored exactly as given and may be null; getSignUpMode hides that null from callers.
     */
    protected GWIDPUserSignUpMode signUpMode;
    protected String bindingType;
    protected String userIdAttribute;

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the accountId
     */
    public String getAccountId() {
        return this.accountId;
    }

    /**
     * @param accountId the accountId to set
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the createdTime
     */
    public Date getCreatedTime() {
        return this.createdTime;
    }

    /**
     * The Date is kept by reference, so a caller that mutates it afterwards also changes the
     * stored creation time.
     */
    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getIdpHttpPostUrl() {
        return idpHttpPostUrl;
    }

    public void setIdpHttpPostUrl(String idpHttpPostUrl) {
        this.idpHttpPostUrl = idpHttpPostUrl;
    }

    public String getIdpHttpRedirectUrl() {
        return idpHttpRedirectUrl;
    }

    public void setIdpHttpRedirectUrl(String idpHttpRedirectUrl) {
        this.idpHttpRedirectUrl = idpHttpRedirectUrl;
    }

    public String getIdpHttpLogoutUrl() {
        return idpHttpLogoutUrl;
    }

    public void setIdpHttpLogoutUrl(String idpHttpLogoutUrl) {
        this.idpHttpLogoutUrl = idpHttpLogoutUrl;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public GWIDPUserSignUpMode getSignUpMode() {
        // A null mode reads back as Invitation, whether it was never set or was cleared with
        // setSignUpMode(null), so callers never see null; a fresh instance reports Invitation.
        return signUpMode == null ? GWIDPUserSignUpMode.Invitation : signUpMode;
    }

    /**
     * Accepts null, which later reads as Invitation rather than erasing the mode.
     */
    public void setSignUpMode(GWIDPUserSignUpMode signUpMode) {
        this.signUpMode = signUpMode;
    }

    public String getBindingType() {
        return bindingType;
    }

    public void setBindingType(String bindingType) {
        this.bindingType = bindingType;
    }

    public String getUserIdAttribute() {
        return userIdAttribute;
    }

    public void setUserIdAttribute(String userIdAttribute) {
        this.userIdAttribute = userIdAttribute;
    }
}
