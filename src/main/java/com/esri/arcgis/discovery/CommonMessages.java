/*
 * Enumerates shared message patterns. message() gives the raw MessageFormat pattern, and
 * getMessage fills its placeholders with the given arguments.
 */
package com.esri.arcgis.discovery;

import java.text.MessageFormat;

/**
 * Messages shared by the discovery helpers.
 */
public enum CommonMessages {
    READ_LOCK_WAIT_TIME_EXPIRED("Could not get a read lock on ''{0}'' within {1} milliseconds."),
    WRITE_LOCK_WAIT_TIME_EXPIRED("Could not get a write lock on ''{0}'' within {1} milliseconds."),
    UNZIP_HELPER_CANNOT_GET_SOURCE_ZIP_AS_STREAM("Cannot read the source zip file as a stream."),
    UNZIP_HELPER_GET_SOURCE_ZIP_AS_STREAM_FAILED("Reading the source zip file as a stream failed. "),
    UNZIP_HELPER_CANNOT_PROCEED_COPY_FOLDER("Cannot copy the unzipped folder ''{0}'' to ''{1}''."),
    UNZIP_HELPER_CANNOT_PROCEED_COPY_SOURCE_ZIP("Cannot copy the source zip file ''{0}''."),
    UNZIP_HELPER_CANNOT_PROCEED_TO_UNZIP("Cannot unzip: the zip file was not copied to the workspace."),
    UNZIP_HELPER_CANNOT_UNZIP_AGAIN("The zip file ''{0}'' has already been unzipped."),
    UNZIP_HELPER_COPY_SOURCE_ZIP_FAILED("Copying the source zip file ''{0}'' to ''{1}'' failed. "),
    UNZIP_HELPER_CREATE_WORKSPACE_FAILED("Creating the workspace folder ''{0}'' failed."),
    UNZIP_HELPER_FAILED_COPY_UNZIPPED_FOLDER_TO_DESTINATION("Copying the unzipped folder ''{0}'' to ''{1}'' failed. "),
    UNZIP_HELPER_FAILED_TO_UNZIP("Unzipping ''{0}'' failed. ");

    private final String text;

    CommonMessages(String text) {
        this.text = text;
    }

    /**
     * No formatting is done here, so doubled quotes and {n} placeholders are returned as written.
     */
    public String message() {
        return text;
    }

    /**
     * Formats with the default locale on each call. For example,
     * READ_LOCK_WAIT_TIME_EXPIRED.getMessage("data", 5000) gives "Could not get a read lock on
     * 'data' within 5,000 milliseconds." in an English locale. Missing arguments leave their {n}
     * in the text, and extra arguments are ignored.
     */
    public String getMessage(Object... args) {
        return MessageFormat.format(text, args);
    }
}
