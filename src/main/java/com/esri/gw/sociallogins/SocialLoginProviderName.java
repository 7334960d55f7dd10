package com.esri.gw.sociallogins;

/**
 * The social sign-in providers.
 */
public enum SocialLoginProviderName {
    facebook, google, github, apple;

    /** The provider of the given name, in any case; null if there is none. */
    public static SocialLoginProviderName getSocialLoginProviderName(String name) {
        for (SocialLoginProviderName p : values()) {
            if (p.name().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
