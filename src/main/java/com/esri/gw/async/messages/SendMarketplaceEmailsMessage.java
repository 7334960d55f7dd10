/*
 * Gives typed access to a marketplace-email job whose body is parsed once. Each getter reads the
 * stored JSON anew, so getProvision returns a new object on every call.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.util.json.JSONObject;

/**
 * Asks for the marketplace mails of an item provision (interest, trial, purchase, ...) to be sent.
 */
public class SendMarketplaceEmailsMessage {

    /** Which event of the provision the mails tell of. */
    public enum EmailType {
        PROVISION_INTEREST, PROVISION_TRIAL, PROVISION_PURCHASE, PROVISION_PURCHASE_CHANGE_DATE,
        PROVISION_TRIAL_CHANGE_DATE, PROVISION_DELETED, PROVISION_USER_ENTITLEMENTS
    }

    private final JSONObject json;

    private SendMarketplaceEmailsMessage(JSONObject json) {
        this.json = json;
    }

    public static SendMarketplaceEmailsMessage fromJobMessage(JobMessage message) {
        return new SendMarketplaceEmailsMessage(new JSONObject(message.getBody()));
    }

    public EmailType getEmailType() {
        // Reads with getString and no fallback, then EmailType.valueOf, which throws
        // IllegalArgumentException unless the text is an exact constant name such as
        // PROVISION_TRIAL.
        return EmailType.valueOf(json.getString("emailType"));
    }

    public GWItemProvision getProvision() {
        JSONObject p = json.optJSONObject("provision");
        if (p == null) {
            return null;
        }
        // Copies only three fields into a new GWItemProvision; the JSON key itemId feeds
        // setProvisionedItemId.
        return new GWItemProvision().setAccountId(p.optString("accountId", null))
                .setPurchaserAccountId(p.optString("purchaserAccountId", null))
                .setProvisionedItemId(p.optString("itemId", null));
    }

    public boolean isSuppressCustomerEmail() {
        // Read separately from the provider flag, so either mail can be muted on its own.
        return json.optBoolean("suppressCustomerEmail");
    }

    public boolean isSuppressProviderEmail() {
        return json.optBoolean("suppressProviderEmail");
    }
}
