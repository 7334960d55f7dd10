package com.esri.gw.account.security;

import com.esri.gw.util.json.JSONObject;

import java.util.Date;

/**
 * A key pair and its certificate kept for a user (or an organization): its id, owner, PEM
 * certificate, expiry and status; only the public parts are shown in JSON.
 */
public class GWKeypairAndCertificate {

    /** Whether the key pair is in use. */
    public enum Status { ACTIVE, INACTIVE }

    private final String keyId;
    private final String username;
    private final String certificate;
    private final Date notValidAfter;
    private Status status = Status.ACTIVE;

    public GWKeypairAndCertificate(String keyId, String username, String certificate, Date notValidAfter) {
        this.keyId = keyId;
        this.username = username;
        this.certificate = certificate;
        this.notValidAfter = notValidAfter;
    }

    public JSONObject toJson() {
        return new JSONObject().put("keyId", keyId).put("username", username).put("certificate", certificate)
                .put("notValidAfter", notValidAfter == null ? -1 : notValidAfter.getTime()).put("status", status.name());
    }
}
