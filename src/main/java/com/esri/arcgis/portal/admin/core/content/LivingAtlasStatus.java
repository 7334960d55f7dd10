/*
 * Immutable value holding a Living Atlas group's content flags and account states; each of the
 * eight values is set once in the constructor and read back through its getter, with nothing
 * derived.
 */
package com.esri.arcgis.portal.admin.core.content;

/**
 * Whether a Living Atlas group's public, subscriber and premium content is enabled and shared,
 * and the state of the accounts that reach the subscriber and premium content.
 */
public class LivingAtlasStatus {

    /**
     * The two state fields are strings, not this enum; comparing them to it takes the constant's
     * name(), for example UserState.Valid.name() gives "Valid".
     */
    public enum UserState {
        Valid
    }

    private final boolean publicContentEnabled;
    private final boolean publicContentShared;
    private final boolean subscriberContentEnabled;
    private final boolean subscriberContentShared;
    private final boolean premiumContentEnabled;
    private final boolean premiumContentShared;
    /**
     * Free-form state text for the subscriber account; it is not checked against UserState, so any
     * string, including null, is kept.
     */
    private final String subscriberUserState;
    private final String premiumUserState;

    /**
     * Takes the flags in pairs, enabled before shared, for public, subscriber and premium content,
     * then the subscriber and premium states; two swapped booleans would still compile.
     */
    public LivingAtlasStatus(boolean publicContentEnabled, boolean publicContentShared, boolean subscriberContentEnabled,
            boolean subscriberContentShared, boolean premiumContentEnabled, boolean premiumContentShared,
            String subscriberUserState, String premiumUserState) {
        this.publicContentEnabled = publicContentEnabled;
        this.publicContentShared = publicContentShared;
        this.subscriberContentEnabled = subscriberContentEnabled;
        this.subscriberContentShared = subscriberContentShared;
        this.premiumContentEnabled = premiumContentEnabled;
        this.premiumContentShared = premiumContentShared;
        this.subscriberUserState = subscriberUserState;
        this.premiumUserState = premiumUserState;
    }

    public boolean isPublicContentEnabled() {
        return publicContentEnabled;
    }

    public boolean isPublicContentShared() {
        return publicContentShared;
    }

    public boolean isSubscriberContentEnabled() {
        return subscriberContentEnabled;
    }

    public boolean isSubscriberContentShared() {
        return subscriberContentShared;
    }

    public boolean isPremiumContentEnabled() {
        return premiumContentEnabled;
    }

    public boolean isPremiumContentShared() {
        return premiumContentShared;
    }

    public String getSubscriberUserState() {
        return subscriberUserState;
    }

    public String getPremiumUserState() {
        return premiumUserState;
    }
}
