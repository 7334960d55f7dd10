/*
 * Holds message templates shown to the caller; getMessage fills their numbered placeholders
 * through MessageFormat, while message() returns the raw template.
 */
package com.esri.arcgis.portal.admin;

import java.text.MessageFormat;

/**
 * Messages of the portal administration that are shown to the caller.
 */
public enum AdminMessages {
    FAILED_GENERATE_TOKEN_FOR_SERVER("Failed to generate a token for the server {0} as {1}. {2}"),
    FAILED_TO_GET_URL("Failed to get the URL {0}."),
    FAILED_TO_POST_URL("Failed to post to the URL {0}."),
    SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS("The server did not accept the user name and password."),
    UPDATE_ONLINE_REDIRECT_URIS_FAILED("Failed to update the redirect URIs {0} and {1} of the app {2}.");

    private final String text;

    AdminMessages(String text) {
        this.text = text;
    }

    public String message() {
        return text;
    }

    /**
     * Missing arguments leave their placeholder as written, so FAILED_TO_GET_URL.getMessage()
     * yields "Failed to get the URL {0}."; extra arguments are ignored.
     */
    public String getMessage(Object... args) {
        return MessageFormat.format(text, args);
    }
}
