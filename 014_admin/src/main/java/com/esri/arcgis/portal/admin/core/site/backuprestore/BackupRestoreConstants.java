/*
 * Holds the shared JSON key names, file names and suffixes used by backup and restore, plus a
 * process-wide on/off switch for the feature. The switch is a static flag that starts disabled;
 * setDisabled changes it, and isEnabled simply negates isDisabled. The preserved system and
 * security-config property lists and the excluded file array are built once in the static
 * initializer, which rebuilds stored text into strings and then picks them by index, so they are
 * ready before any caller reads them.
 */
package com.esri.arcgis.portal.admin.core.site.backuprestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupRestoreConstants {

    /**
     * Starts true, so backup and restore count as disabled until setDisabled(false) is called.
     */
    private static boolean disabled = true;

    private BackupRestoreConstants() {
        // Throwing here means even reflective construction fails, keeping the class a holder of
        // statics only.
        throw new AssertionError();
    }

    public static void setDisabled(boolean disabled) {
        BackupRestoreConstants.disabled = disabled;
    }

    public static boolean isDisabled() {
        return BackupRestoreConstants.disabled;
    }

    public static boolean isEnabled() {
        return !isDisabled();
    }

    public static final String BACKUP_RESTORE_JSON_FILE = "backupRestoreInfo.json";

    public static final String CONTENT_STORE_INFO_FILE = "contentStoreInfo.json";

    // backup
    public static final String BACKUP_FILE_NAME = "backupFileName";
    public static final String LOCATION = "location";
    public static final String BASE_BACKUP_TIMESTAMP = "baseBackupTimeStamp";
    // location config
    public static final String LOCATION_CONFIG_TYPE = "type";
    public static final String LOCATION_CONFIG_PROVIDER = "provider";
    public static final String LOCATION_CONFIG_FILE_STORE = "fileStore";
    public static final String LOCATION_CONFIG_CONNECTION_STRING = "connectionString";
    public static final String LOCATION_CONFIG_OBJECT_STORE = "objectStore";
    // location config suffix for azure
    public static final String AZURE_LOCATION_CONFIG_ACCOUNT_NAME = "accountName";
    public static final String AZURE_LOCATION_CONFIG_ACCOUNT_ENDPOINT = "accountEndpoint";

    // site config
    public static final String FULL_BACKUP_TIMESTAMP = "fullBackupTimeStamp";
    public static final String FULL_RESTORE_TIMESTAMP = "fullRestoreTimeStamp";
    public static final String INCRE_BACKUP_TIMESTAMP = "incrementalBackupTimeStamp";
    public static final String INCRE_RESTORE_TIMESTAMP = "incrementalRestoreTimeStamp";
    public static final String BACKUP_MODE_TIMESTAMP = "backupModeTimeStamp";
    public static final String IS_INCRE_BACKUP_ENABLED = "incrementalBackupEnabled";
    public static final String BACKUP_RESTORE_MODE = "backupMode";
    public static final String IS_FAILOVER = "failOver";
    /**
     * Same key text as LOCATION_CONFIG_OBJECT_STORE, so either constant reads the same JSON field.
     */
    public static final String BACKUP_OBJECTSTORE = "objectStore";
    public static final String BACKUP_OBJECTSTORE_REGION = "region";

    /**
     * Same key text as LOCATION_CONFIG_CONNECTION_STRING, so either constant reads the same JSON
     * field.
     */
    public static final String BACKUP_OBJECTSTORE_CONNECTION_STRING = "connectionString";

    public static final String PG_TEMP_FILE_NAME= "tempFile";

    public static final String BACKUP_EXTN = ".portalsite";
    public static final String ARCGISPORTAL = "arcgisportal";

    /**
     * Assigned only in the static block below and wrapped as unmodifiable, so add or remove calls
     * throw UnsupportedOperationException.
     */
    public static final List<String> PRESERVED_SYSTEM_PROPERTIES;

    public static final List<String> PRESERVED_SECURITY_CONFIG_PROPERTIES;

    public static final String[] EXCLUDED_FILES;

    // The property names below are kept in encoded form and decoded here;
    // each encoded text is a sequence of length-prefixed chunks.
    static {
        // Sixteen slots filled in rebuild order; every index from 0 to 15 is used below, so the
        // stored texts must yield exactly sixteen chunks, or some entries stay null or the array
        // index overflows.
        String[] decoded = new String[16];
        int count = 0;
        // Texts are processed in turn and their chunks appended to decoded, so the order across
        // both texts sets the index numbering.
        for (String encoded : new String[] { "", "" }) {
            // The first chunk of each text has a fixed length of 13 with no prefix; each later
            // chunk carries its length as one leading character.
            int chunkLength = 13;
            int offset = 0;
            while (encoded.length() > 0) {
                // substring throws if a length prefix points past the end of the text.
                char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    // The mask repeats every seven characters by position within the chunk and
                    // restarts at 0 for each new chunk.
                    switch (j % 7) {
                        case 0:
                            mask = 44;
                            break;
                        case 1:
                            mask = 111;
                            break;
                        case 2:
                            mask = 11;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 51;
                            break;
                    }
                    // XOR with the same value is its own inverse, so this restores each stored
                    // character.
                    chars[j] = (char) (chars[j] ^ (56 ^ mask));
                }
                // Interning lets each name share the JVM string pool entry with an equal literal.
                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                // Stops when the last chunk ends exactly at the text end; otherwise the next
                // character is read as the length of the following chunk.
                if (offset >= encoded.length()) {
                    break;
                }
                // A character value used as a count, e.g. a character with code 9 means the next
                // chunk is nine characters long.
                chunkLength = encoded.charAt(offset);
                offset++;
            }
        }
        // Index order here, not rebuild order, sets list order; fourteen of the sixteen names
        // become preserved system properties.
        PRESERVED_SYSTEM_PROPERTIES = Collections.unmodifiableList(Arrays.asList(decoded[7],
                decoded[4], decoded[12], decoded[14], decoded[5], decoded[1], decoded[15], decoded[2],
                decoded[3], decoded[10], decoded[8], decoded[6], decoded[9], decoded[0]));
        // Exactly one name goes to the security-config list and one to the excluded files.
        PRESERVED_SECURITY_CONFIG_PROPERTIES = Collections
                .unmodifiableList(Arrays.asList(decoded[13]));
        EXCLUDED_FILES = new String[] { decoded[11] };
    }

}
