/*
 * Catalog of the user-facing texts of the backup and restore utilities; each constant holds a
 * java.text.MessageFormat pattern that getMessage fills in with its arguments. Callers pass values
 * in the order of the placeholders, for example NOT_RUN.getMessage("Portal", "host") gives "Portal
 * is not running at host."
 */
package com.esri.arcgis.webgis;

import java.text.MessageFormat;

/**
 * Messages of the WebGIS backup and restore utilities; {n} stands for the n-th argument of getMessage.
 */
public enum Messages {
	BACKUP_DATASTORE_NO_ANCESTORS("The {0} has no backup ancestors: {1}"),
	BACKUP_FAIL("Failed to back up {0} at {1}."),
	BACKUP_FILE_CREATE_SUCCESS("The backup file was created: {0}"),
	BACKUP_FILE_NOT_ACCESS("The backup file of {0} can not be accessed in {1}."),
	BACKUP_SUCCESS("{0} at {1} was backed up to {2}."),
	COMPONENT_TOKEN_EMPTY("Failed to get a token from the {0}."),
	DATASTORE_BACKUP_NOT_MATCH("The {0} {1} backup does not match: {2} is not {3}."),
	EMPTY_PARAMETER("The parameter {0} is empty."),
	FAIL_GET_COMPONENT_INFO("Failed to get the {0} information."),
	FAIL_GET_INFO("Failed to get the {0} information of the {1} WebGIS."),
	FILESYSTEM_NO_WRITE_PERMISSION("The folder {0} can not be written."),
	FILE_EMPTY("The file is not given."),
	FILE_NOT_EXISTS("The file {0} does not exist."),
	FOLDER_EMPTY("The folder is not given."),
	FOLDER_HAS_NO_WRITE_ACCESS("The folder {0} can not be written."),
	FOLDER_NOT_EXISTS("The folder {0} does not exist."),
	FULL_BACKUP_REQUIRED("{0} needs a full backup first."),
	FULL_RESTORE_REQUIRED("{0} needs a full restore first."),
	INVALID_BACKUP_FILE("The backup mode {0} does not match the mode {1} of {2}."),
	INVALID_BASE_TIMESTAMP("The base backup of {0} is from {1}, the current one from {2}."),
	INVALID_URL("The url {0} is not valid."),
	INVALID_URL_PORT("The port {0} does not match: {1}"),
	NOT_FILE("{0} is not a file."),
	NOT_FOLDER("{0} is not a folder."),
	NOT_RUN("{0} is not running at {1}."),
	NO_BACKUP_RESTORE_MODE("{0} has no backup and restore mode."),
	NO_RESPONSE("No response from {0}."),
	PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY("The Azure Blob backup setting {0} of the portal is empty."),
	PORTAL_BACKUP_S3_SETTING_EMPTY("The Amazon S3 backup setting {0} of the portal is empty."),
	RESTORE_FAIL("Failed to restore {0} at {1} from {2}."),
	RESTORE_SUCCESS("{0} at {1} was restored from {2}."),
	SERVER_VALIDATION_FAIL("The validation of the {0} failed."),
	TOKEN_EMPTY("Failed to get a token from {0}."),
	UNZIP_BACKUP_FILE("Unzipping the backup file {0}"),
	/**
	 * Both arguments are joined with no space between them, so any separator or unit has to come
	 * with the arguments.
	 */
	UNZIP_TIME_TAKEN("Unzipped in {0}{1}"),
	URL_EMPTY("The url of {0} is empty."),
	VALIDATE_PARAM_FAIL("The {0} does not match the {1}."),
	WEBGIS_INFO_MESSAGE("{0} {1} of the {2} WebGIS:"),
	ZIP_BACKUP_FILE("Zipping the backup file"),
	ZIP_TIME_TAKEN("Zipped in {0}{1}");

	/**
	 * Kept raw and parsed on each getMessage call. An apostrophe added to a pattern starts quoted
	 * text for MessageFormat, so placeholders after it would print literally unless the apostrophe
	 * is doubled.
	 */
	private final String pattern;

	Messages(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * MessageFormat formats numbers with the default locale, so an Integer port 7443 prints as
	 * "7,443" in an English locale, while a String prints as given. Missing arguments leave their
	 * placeholder, such as {1}, in the text, and extra ones are ignored.
	 */
	public String getMessage(Object... args) {
		return MessageFormat.format(pattern, args);
	}
}
