/*
 * Checks the inputs of a Web GIS backup and restore: filesystem paths, URLs and their ports,
 * storage JSON, and the portal, server and data store descriptions of a current (local)
 * configuration against an incoming (remote) one. getValidatedComponents groups components by
 * mapping URL and prints any unmatched remote group through validateUrlGroups. Otherwise it pairs
 * components and passes their JSON to getValidatedComponent, which, like getValidatedPortals,
 * defers mode and base-timestamp rules to validateBackupRestore. JSON keys and many message
 * arguments come from decode, which unmasks entries of a string table built once in the static
 * initializer. Failures surface as a WebGISException or as a null result the caller must check,
 * and most reports go to both standard output and the logger.
 */
package com.esri.arcgis.webgis.util;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISConfigType;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.WebGISRequestType;
import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Server;
import com.esri.arcgis.webgis.storageservice.ProviderType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * ValidationUtil class provides methods to validate various Web GIS end points 
 * as well as json objects.
 * 
 */
public class ValidationUtil {

    private final static Logger logger = LoggerFactory.getLogger(ValidationUtil.class);
	
    /**
     * A single instance is shared by encryptStorageJson and decryptStorageJson, so both directions
     * go through the same object.
     */
    private static final Cryptographer cryptographer = new Cryptographer();

    // masked string table, unmasked lazily by decode(int, int)
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings, with the same 69 slots. A slot stays null until decode
     * first unmasks that index, and later calls return the cached string.
     */
    private static final String[] decodedStrings;

    static {
        // Fills the masked table. Each block is a run of entries, each preceded by a one-char
        // length, except the first, whose length is fixed at 7. The array has room for 69 entries,
        // so more entries across the blocks would overflow it.
        String[] strings = new String[69];
        int count = 0;
        // two packed blocks of length-prefixed entries; the first entry of each block has length 7
        for (String block : new String[] { "", "" }) {
            // The first entry of each block carries no length char, so its length is fixed here
            // rather than read from the block.
            int segmentLength = 7;
            int position = 0;
            while (true) {
                // Copies exactly segmentLength chars starting at position; the block must hold at
                // least that many chars from there on.
                char[] chars = block.substring(position, position + segmentLength).toCharArray();
                int k = 0;
                do {
                    int mask;
                    // The mask repeats with period 7 over the entry's char positions, so positions
                    // 0, 7, 14 and so on share one mask value.
                    switch (k % 7) {
                        case 0: mask = 78; break;
                        case 1: mask = 126; break;
                        case 2: mask = 63; break;
                        case 3: mask = 72; break;
                        case 4: mask = 92; break;
                        case 5: mask = 127; break;
                        default: mask = 101; break;
                    }
                    // XOR with the same mask is its own inverse, so this single pass is all the
                    // static stage does; decode applies the second, key-dependent stage later.
                    chars[k] = (char) (chars[k] ^ mask);
                    k++;
                } while (k < chars.length);
                // Interning makes repeated table strings share one instance.
                strings[count++] = new String(chars).intern();
                position += segmentLength;
                // Reaching or passing the end of the block ends it; otherwise the char at position
                // is the next entry's length.
                if (position >= block.length())
                    break;
                // The length is the char's numeric code, so one char can encode any length up to
                // 65535; position++ then skips past the length char to the entry's first char.
                segmentLength = block.charAt(position);
                position++;
            }
        }
        // Only after both blocks are processed is the table published to decode.
        encodedStrings = strings;
        // All slots start null, and decode fills them on demand.
        decodedStrings = new String[69];
    }
    
    /**
     * No instances exist; every member is static and called through the class name.
     */
    private ValidationUtil() {
    }
    
    /**
     * Validate the directory path
     * 
     * @param directory     dir path
     * @throws Exception if folder is not valid
     */
    public static void validateDirectory(String directory) throws Exception {    	
        // The checks run in a fixed order: empty, exists, is a directory, writable. The first one
        // that fails throws its own message, and later checks are not reached. A null directory
        // fails at isEmpty with a NullPointerException before any message is built.
        try
        {
            if (directory.isEmpty())
                throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());        
        }
        catch(Exception e) 
        {
            throw e;
        }
        
        try
        {
            // Existence is tested before isDirectory, so a missing path reports that it does not
            // exist rather than that it is not a folder.
            if (!new File(directory).exists())
                throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(directory));
        }
        catch(Exception e) 
        {
            throw e;
        }
        
        try
        {
            if (!new File(directory).isDirectory())
                throw new WebGISException(Messages.NOT_FOLDER.getMessage(directory));        
        }
        catch(Exception e) 
        {
            throw e;
        }

        try
        {
            // The write check runs last, so FileUtil.canWrite only ever sees a path already known
            // to be an existing directory.
            if (!FileUtil.canWrite(directory))
                throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(directory));            	
        }
        catch(Exception e) 
        {
            throw e;
        }
 }
    
    /**
     * Validate file path
     * 
     * @param filePath  file path 
     * @throws Exception if file is not found
     */
    public static void validateFile(String filePath) throws Exception {
    	// Passes a null message, which the two-argument overload tests with StringUtil.isEmpty to
    	// choose between the two not-exists messages.
    	validateFile(filePath, null);
    }

    /**
     * Validate file path
     * 
     * @param filePath  file path 
     * @param message  message is invalid path is passed 
     * @throws Exception if file is not found
     */
    public static void validateFile(String filePath, String message) throws Exception {
    	 try
         {
             // As in validateDirectory, the checks run empty, exists, then isFile, and the first
             // failure throws.
             if (filePath.isEmpty())
                 throw new WebGISException(Messages.FILE_EMPTY.getMessage());            	
         }
         catch(Exception e) 
         {
             throw e;
         }
         
     	 try
         {
             // When the path is missing, a non-empty caller message selects FILE_NOT_EXISTS_MSG
             // with that message and the path. Otherwise the plain FILE_NOT_EXISTS text with only
             // the path is thrown.
             if (!new File(filePath).exists()) {
                 if(StringUtil.isEmpty(message))
            	     throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(filePath));
                 
                 throw new WebGISException(Messages.FILE_NOT_EXISTS_MSG.getMessage(message, filePath));
             }
         }
         catch(Exception e) 
         {
             throw e;
         }
         
         try
         {
             // Rejects paths that exist but are not regular files, such as directories.
             if (!new File(filePath).isFile())
                 throw new WebGISException(Messages.NOT_FILE.getMessage(filePath));        
         }
         catch(Exception e) 
         {
             throw e;
         }
    }
    
    /**
     * Validate webgis Info file
     * 
     * @param webgisInfo WebGisInfo json object
     * @throws MalformedURLException if URL is not valid
     */
    public static void validateWebGISInfo(JSONObject webgisInfo) throws MalformedURLException
	{
    	// Only the array under the portal's JSON name and its first element are checked: the array
    	// must exist and be non-empty, and element 0 must be a JSON object. Later elements are
    	// never inspected.
    	JSONArray portalArray = webgisInfo.optJSONArray(ComponentType.PORTAL.getJSONName());
        try
        {
            if (portalArray == null || portalArray.length() == 0) {
		 		logger.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
		        throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
            }
        }
        catch(MalformedURLException e) 
        {
            throw e;
        }
    	
    	// optJSONObject yields null when element 0 is not an object, which is the second failure
    	// case.
    	JSONObject portalObj = portalArray.optJSONObject(0);
        try
        {
            if (portalObj == null) {
		 		logger.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
		        throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()));
            }
        }
        catch(MalformedURLException e) 
        {
            throw e;
        }
	}

    /**
     * Validated 2 portal json arrays and returns a json array of validated portal
     * 
     * @param localPortalArray current portal json array 
     * @param remotePortalArray incoming portal json array
     * @return         json array with validated portal info
     * 
     * @throws MalformedURLException if URL is not valid
     */
    public static JSONArray getValidatedPortals(JSONArray localPortalArray, JSONArray remotePortalArray) throws MalformedURLException
	{
    	// Results fall into three cases. An empty array means there is nothing to validate or no
    	// match to make. Null means a mismatch, already printed. A one-element array holds the
    	// local portal, which this method edits in place. Mode or timestamp violations throw from
    	// validateBackupRestore instead.
    	JSONArray validatedPortals = new JSONArray();
    	JSONObject remotePortal = remotePortalArray.optJSONObject(0);
    	JSONObject localPortal = localPortalArray.optJSONObject(0);

        try
        {
            // With no usable first remote portal, there is nothing to compare, and the empty array
            // signals that.
            if (remotePortal == null || remotePortal.length() <= 0)
				return validatedPortals;
        }
        catch(MalformedURLException e) 
        {
            throw e;
        }

    	
		// optString returns an empty string for missing keys, so these four remote values are
		// never null and the StringUtils checks below only have to handle emptiness.
		String remotePortalId = remotePortal.optString(decode(-31362, 28574));
		String remoteUrl = remotePortal.optString(decode(-31399, 8516));
		String remoteName = remotePortal.optString(decode(-31411, 22638));
		String remoteAdminUrl = remotePortal.optString(decode(-31366, 11683));

		try
        {
            // A missing current portal is tolerated only when the incoming portal has no id. With
            // an id, the mismatch is printed with that id and null is returned.
            if (localPortal == null || localPortal.length() == 0) {
   			System.out.println(Messages.FAIL_GET_INFO.getMessage(decode(-31384, 27153), WebGISConfigType.CURRENT.getName()));
   	 		logger.error(Messages.FAIL_GET_INFO.getMessage(decode(-31408, -14058), WebGISConfigType.CURRENT.getName()));
    			if(StringUtils.isEmpty(remotePortalId))
    				return validatedPortals;
    			System.out.println(decode(-31365, 3931) + remotePortalId);
    			logger.error(decode(-31361, -15544) + remotePortalId);
    			return null;
            }
        }
        catch(MalformedURLException e) 
        {
            throw e;
        }
		
		// Both local values come from optString, so they are empty rather than null when absent,
		// which makes the isEmpty calls below safe.
		String localUrl = localPortal.optString(decode(-31386, -3579));
		String localAdminUrl = localPortal.optString(decode(-31367, -28741));

		try
        {
            // The URL comparison takes precedence. When the remote URL is non-empty, only it is
            // compared, and the admin URL branch is skipped entirely.
            if(!StringUtils.isEmpty(remoteUrl))
    		{
    			// The comparison ignores case, so URLs differing only in letter case count as
    			// equal. On a mismatch, both URLs are printed, the incoming one first, and null is
    			// returned.
    			if(!StringUtils.equalsIgnoreCase(remoteUrl, localUrl))
    			{
   				System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31386, -3579), decode(-31408, -14058)));
   		 		logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31386, -3579), decode(-31408, -14058)));
    				System.out.println();
    	   			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31386, -3579), decode(-31408, -14058), decode(-31422, 5190)));
    		 		logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31386, -3579), decode(-31408, -14058), decode(-31422, 5190)));
    				System.out.println(remoteUrl);
    		 		logger.info(remoteUrl);
    				System.out.println();
    	   			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31386, -3579), decode(-31408, -14058), WebGISConfigType.CURRENT.getName()));
    		 		logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31386, -3579), decode(-31408, -14058), WebGISConfigType.CURRENT.getName()));
    				if(!localUrl.isEmpty()) {
    					System.out.println(localUrl);
    			 		logger.info(localUrl);
    				}
    				System.out.println();
    				return null;
    			}
    		}
    		else if (StringUtils.isEmpty(remoteName))  {
    			// This path is reached only when the remote URL and remote name are both empty. A
    			// non-empty remote admin URL that differs, ignoring case, from the local one
    			// prints both admin URLs and returns null.
    			if(!StringUtils.isEmpty(remoteAdminUrl) && !StringUtils.equalsIgnoreCase(remoteAdminUrl, localAdminUrl))
    			{
	   			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31367, -28741), decode(-31408, -14058), decode(-31422, 5190)));
	    		 		logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31367, -28741), decode(-31408, -14058), decode(-31422, 5190)));
	    				System.out.println(remoteAdminUrl);
	    		 		logger.info(remoteAdminUrl);
	    				System.out.println();
	    	   			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31367, -28741), decode(-31408, -14058), WebGISConfigType.CURRENT.getName()));
	    		 		logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31367, -28741), decode(-31408, -14058), WebGISConfigType.CURRENT.getName()));
	    				if(!localAdminUrl.isEmpty()) {
	    					System.out.println(localAdminUrl);
	    			 		logger.info(localAdminUrl);
	    				}
	    				System.out.println();
		   			System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31367, -28741), decode(-31408, -14058)));
		    		 	logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31367, -28741), decode(-31408, -14058)));
	    				System.out.println();
    				return null;
    			}

    			// An empty remote admin URL here leaves nothing to match against, so it is an
    			// error rather than a null result.
    			if(StringUtils.isEmpty(remoteAdminUrl))
    			{
    				logger.error(Messages.FAIL_GET_INFO.getMessage(decode(-31408, -14058), WebGISConfigType.INCOMING.getName()));
    				throw new WebGISException(Messages.FAIL_GET_INFO.getMessage(decode(-31408, -14058), WebGISConfigType.INCOMING.getName()));
    			}
    		}
        }
        catch(MalformedURLException e) 
        {
            throw e;
        }

		// getLong throws a JSONException when the key is missing or not numeric, so both portals
		// must carry the base-backup timestamp. A value of 0 has special meaning in
		// validateBackupRestore.
		long currentBaseBackupTimeStamp = localPortal.getLong(decode(-31406, -13038));
		long incomingBaseBackupTimeStamp = remotePortal.getLong(decode(-31406, -13038));
        
		BackupRestoreMode currentMode = null;
    	BackupRestoreMode incomingMode = null;
    	
    	// An empty or missing mode leaves the mode null. A non-empty string must match a
    	// BackupRestoreMode constant name exactly, or valueOf throws IllegalArgumentException.
    	String strCurrentMode = localPortal.optString(decode(-31449, -20507));
    	if (!StringUtils.isEmpty(strCurrentMode)) {
    		currentMode = BackupRestoreMode.valueOf(strCurrentMode);
    	}
    	
    	String strIncomingMode = remotePortal.optString(decode(-31449, -20507));
    	if (!StringUtils.isEmpty(strIncomingMode)) {
    		incomingMode = BackupRestoreMode.valueOf(strIncomingMode);
    	}
    	
    	// When this incoming flag is true, the current mode is forced to FULL and written back
    	// into the local JSON. An INCREMENTAL incoming mode then fails the mode match in
    	// validateBackupRestore, while a FULL one passes.
    	if(remotePortal.optBoolean(decode(-31405, -29753))) {
    		currentMode = BackupRestoreMode.FULL;
    		localPortal.put(decode(-31449, -20507), currentMode.name());
    	}
    	
    	// The product name passed on is a table prefix plus the remote portal id, used only inside
    	// error messages.
    	validateBackupRestore(decode(-31379, -14868) + remotePortalId, currentMode, incomingMode, currentBaseBackupTimeStamp, incomingBaseBackupTimeStamp);
    	
    	// One value is copied from the remote portal onto the local one, as an empty string if
    	// absent, so the returned portal carries it.
    	localPortal.put(decode(-31407, 28522), remotePortal.optString(decode(-31407, 28522)));
    	
		// The returned array wraps the same local JSONObject the caller passed in, including the
		// edits made above.
		validatedPortals.put(localPortal);
    	return validatedPortals;
	}
    
    /**
     * Validate Backup, restore mode
     * 
     * @param productName   product name
     * @param currentMode    current backup, restore mode
     * @param incomingModel  imported backup, restore mode
     * @param currentBaseBackupTimeStamp    current base bakupt timestamp 
     * @param incomingBaseBackupTimeStamp   imported base backup timestamp
     */
    public static void validateBackupRestore(String productName, BackupRestoreMode currentMode, BackupRestoreMode incomingModel, long currentBaseBackupTimeStamp, long incomingBaseBackupTimeStamp) 
    {
    	// There are two phases. First the modes must agree, and a null incoming mode skips this
    	// phase entirely. Second, the base-timestamp rules apply only when the current mode is
    	// INCREMENTAL. WebGISException is thrown here without a throws clause, so it is unchecked.
    	try
        {
            if(incomingModel != null) {
            	// An incoming mode with no current mode fails with NO_BACKUP_RESTORE_MODE. Two
            	// different modes fail with INVALID_BACKUP_FILE. For example, incoming FULL
            	// against current INCREMENTAL throws.
            	if(currentMode != null) {
            	    if (currentMode != incomingModel) {
       		 		logger.error(Messages.INVALID_BACKUP_FILE.getMessage(incomingModel.name(), currentMode.name(), productName));
            		throw new WebGISException(Messages.INVALID_BACKUP_FILE.getMessage(incomingModel.name(), currentMode.name(), productName));
            	    }
            	}
            	else {
           	    logger.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(productName));
           		throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(productName));
            	}
            }
        }
        catch(WebGISException e) 
        {            
            throw e;
        }
    	
     	try
        {
            if(currentMode != null && currentMode == BackupRestoreMode.INCREMENTAL) {
            	// A current timestamp of 0 means no base backup exists yet. If the incoming
            	// timestamp is also 0, a full backup is required; otherwise a full restore is
            	// required. Either way the method throws.
            	if(currentBaseBackupTimeStamp == 0) {
                   	if(incomingBaseBackupTimeStamp == 0) {
                   		logger.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
            		    throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
                   	}
                   	else {
                   		logger.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
                   		throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
                   	}
                }
                else {
                	// With a current base, only a positive incoming timestamp that differs fails.
                	// For example, with current 1000: incoming 0 passes, incoming 1000 passes, and
                	// incoming 2000 throws INVALID_BASE_TIMESTAMP. Both values are shown as
                	// localized dates built from milliseconds.
                	if(incomingBaseBackupTimeStamp > 0 && incomingBaseBackupTimeStamp != currentBaseBackupTimeStamp) {
                		logger.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(productName, WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)), WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
                        throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(productName, WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)), WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
                	}
                }
            }
        }
        catch(WebGISException e) 
        {            
            throw e;
        }
    }
    
    /**
     * Validate component mode and timestamp
     * 
     * @param requestType request
     * @param productName   product name
     * @param mode backup, resotre mode
     * @param baseBackupTimeStamp base backup timestamp
     */
    public static void validateComponentBackupRestoreModeAndTimeStamp(WebGISRequestType requestType, String productName, BackupRestoreMode mode, long baseBackupTimeStamp) 
    {
    	// Only INCREMENTAL mode with a base timestamp of exactly 0 fails. EXPORT then requires a
    	// full backup and IMPORT a full restore. Any other request type, or any non-zero timestamp
    	// including negatives, passes silently.
    	try
        {
            if(mode != null && (mode == BackupRestoreMode.INCREMENTAL)) {
            	
            	if(baseBackupTimeStamp == 0) {
            		if(requestType == WebGISRequestType.EXPORT) {
                		logger.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
             		    throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
            		}
            		
            		if(requestType == WebGISRequestType.IMPORT) {
               		logger.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
             		throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
            	    }
               	}
                
            }
        }
        catch(WebGISException e) 
        {            
            throw e;
        }
    }

    /**
     * Validated Server and Datastore component json into single json object containing validate component
     * 
     * @param localComponent current server/datastore json object
     * @param remoteComponent incoming server/datastore json object 
     * @param type                   component type
     * @param backupRestoreMode      backup, restore mode
     * 
     * @return json object containing valiodate component
     */
	public static JSONObject getValidatedComponent(JSONObject localComponent, JSONObject remoteComponent, ComponentType type, BackupRestoreMode backupRestoreMode)
	{
        // Returns null when either side is null, when the type is neither SERVER nor DATASTORE, or
        // when data store types do not match. Name mismatches, mode rules and machine-id
        // mismatches throw instead. On success, the local JSONObject itself is edited and
        // returned.
        try
        {
            if (localComponent == null || remoteComponent == null)
	        {
	           return null;
	        }
        }
        catch(WebGISException e) 
        {
            throw e;
        }

		// Both names come from optString, so a missing name is an empty string. Two missing names
		// therefore compare equal and pass.
		String strRemoteName = remoteComponent.optString(decode(-31389, 3120));
		String strLocalName = localComponent.optString(decode(-31456, 20392));
		
        try
        {
            // Any case-insensitive name mismatch throws SERVER_VALIDATION_FAIL. The printing
            // before it happens only when the local admin URL is non-empty, and it labels each
            // name with that URL.
            if (!StringUtils.equalsIgnoreCase(strRemoteName, strLocalName)) {
    			String localArcAdminURL = localComponent.optString(decode(-31373, -32227));
    			if(!StringUtils.isEmpty(localArcAdminURL)) {
    				// substringBefore keeps the admin URL up to the first occurrence of the
    				// separator, or the whole URL when the separator does not occur.
    				String orgUrl = 	StringUtils.substringBefore(localArcAdminURL, decode(-31371, -18640));
	    			if(!StringUtils.isEmpty(strLocalName)) {
	    				System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31389, 3120), orgUrl, decode(-31453, 26044)));
	    			 	logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31389, 3120), orgUrl, decode(-31385, 18588)));
	    				System.out.println(" " + strLocalName);
	    		 		logger.info(strLocalName);
	    				System.out.println();
	    			}
	            	if(!StringUtils.isEmpty(strRemoteName)) {
	       				System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31389, 3120), orgUrl, decode(-31422, 5190)));
	   			    	    logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31389, 3120), orgUrl, decode(-31422, 5190)));
	   					    System.out.println(" " + strRemoteName);
	   			 		    logger.info(strRemoteName);
	  						System.out.println();
	  				 } 
                }
            	// This throw sits outside the admin-URL check, so a name mismatch fails whether or
            	// not anything was printed.
            	logger.error(Messages.SERVER_VALIDATION_FAIL.getMessage(decode(-31389, 3120)));
			    throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(decode(-31389, 3120)));
            }
        }
        catch(WebGISException e) 
        {
            throw e;
        }

		// Both timestamps use getLong, so each side must carry a numeric value or a JSONException
		// propagates out of this method.
		long currentBaseBackupTimeStamp = localComponent.getLong(decode(-31418, -26935));
		long incomingBaseBackupTimeStamp = remoteComponent.getLong(decode(-31406, -13038));
		
		BackupRestoreMode currentMode = null;
    	BackupRestoreMode incomingMode = null;

    	// As in getValidatedPortals, an empty mode string leaves the mode null, and an unknown
    	// name makes valueOf throw.
    	String strCurrentMode = localComponent.optString(decode(-31414, 22919));
    	if (!StringUtils.isEmpty(strCurrentMode)) {
    		currentMode = BackupRestoreMode.valueOf(strCurrentMode);
    	}
    	
    	String strIncomingMode = remoteComponent.optString(decode(-31449, -20507));
    	if (!StringUtils.isEmpty(strIncomingMode)) {
    		incomingMode = BackupRestoreMode.valueOf(strIncomingMode);
    	}
    	
    	// For a server, the product name from the local JSON is prefixed and passed into the mode
    	// checks. On success, one remote value is copied onto the local object, which is returned.
    	if(type == ComponentType.SERVER) {
    		String productName = localComponent.optString(decode(-31454, 17906));
        	validateBackupRestore(decode(-31368, 1029) + productName, currentMode, incomingMode, currentBaseBackupTimeStamp, incomingBaseBackupTimeStamp);
        	localComponent.put(decode(-31410, 26706), remoteComponent.optString(decode(-31407, 28522)));
        	return localComponent;
    	}
    	else if(type == ComponentType.DATASTORE) {
    	    // The machine-id checks run only when the caller's overall mode is INCREMENTAL,
    	    // independent of the modes stored in the two JSON objects.
    	    if(backupRestoreMode == BackupRestoreMode.INCREMENTAL) {
    	    	// An incremental data store must list connected machine ids on both sides. An
    	    	// empty or missing remote list throws first, then an empty or missing local list,
    	    	// each with BACKUP_DATASTORE_NO_ANCESTORS and an id from the other JSON.
    	    	JSONArray remoteConnectedMachineIds = remoteComponent.optJSONArray(decode(-31455, -32569));
    	    	if(remoteConnectedMachineIds != null && remoteConnectedMachineIds.length() != 0) {
    		    	JSONArray localConnectedMachineIds = localComponent.optJSONArray(decode(-31392, -18872));
    		    	if(localConnectedMachineIds != null && localConnectedMachineIds.length() != 0) {
    		            // Only the shared prefix is compared, case-insensitively. For example,
    		            // remote [a, b, c] against local [A, b] checks two pairs and passes. Extra
    		            // entries on either side are ignored.
    		            int length = Math.min(remoteConnectedMachineIds.length(), localConnectedMachineIds.length());
    		    		for(int i = 0 ; i < length ; i++){
    						if(!StringUtils.equalsIgnoreCase(remoteConnectedMachineIds.optString(i), localConnectedMachineIds.optString(i))){
    				           throw new WebGISException(Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(decode(-31423, 13517), backupRestoreMode.name(), remoteConnectedMachineIds.get(i),  localConnectedMachineIds.get(i)));                 
    						 }
    		    		}
                    }
    		    	else {
    					String ancestorID = localComponent.optString(decode(-31362, 28574));
    		            throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(decode(-31402, 18732), ancestorID));
    		    	}
    	    	}
    	    	else {
    				String ancestorID = remoteComponent.optString(decode(-31424, 13887));
    	            throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(decode(-31398, -19994), ancestorID));
    	    	}
    	    }

    	    // Each side's store-type array goes through DataStore.fromJSONStoreTypes, and the
    	    // remote set minus the local set is computed. For example, remote {x} against local
    	    // {x, y} leaves nothing and is accepted. Remote {x, z} against local {x} leaves {z},
    	    // so null is returned.
    	    JSONArray remoteStoreTypes = remoteComponent.optJSONArray(decode(-31380, -27204));
    	    JSONArray localStoreTypes = localComponent.optJSONArray(decode(-31380, -27204));
 	
    	    Set<?> remoteDataStoreType = DataStore.fromJSONStoreTypes(remoteStoreTypes);
	        Set<?> localDataStoreType = DataStore.fromJSONStoreTypes(localStoreTypes);
	        Set<Object> result = new HashSet<>();
	        result.addAll(remoteDataStoreType);
	        result.removeAll(localDataStoreType);
	
		    // On acceptance, three remote values are copied onto the local object, including the
		    // remote connected machine id array, which replaces the local one.
		    if(result.size() == 0) {
		        localComponent.put(decode(-31394, 18136), remoteComponent.optString(decode(-31419, 7274)));
		        localComponent.put(decode(-31416, -29962), remoteComponent.optString(decode(-31403, -17612)));
		        localComponent.put(decode(-31392, -18872), remoteComponent.optJSONArray(decode(-31392, -18872)));	
			    return localComponent;
		    }	
		    else {
		     return null;
		    }
    	}
    	// Types other than SERVER and DATASTORE get no validation and always yield null.
    	return null;
	}
	
    /**
     * Validated Server and Datastore component json into single json object containing validate component
     * 
     * @param localComponents current server/datastore component collection
     * @param remoteComponents incoming server/datastore component collection
     * @param type                   component type
     * @param backupRestoreMode      backup, restore mode
     * 
     * @return json array containing validated components
     * @throws Exception
     * @throws JSONException
     */
	public static JSONArray getValidatedComponents(Collection<WebGISComponent> localComponents, Collection<WebGISComponent> remoteComponents, ComponentType type, BackupRestoreMode backupRestoreMode) throws JSONException, Exception
	{
		// Returns null when some remote mapping URL has no local counterpart, after printing that
		// group's components. Otherwise it returns the validated JSON of every pairing that did
		// not yield null, so the array can hold fewer entries than the remote collection.
		JSONArray validatedComponents = new JSONArray();

		// These sets contain only non-empty mapping URLs, so components without one never take
		// part in matching.
		Set<String> remoteIdentifiers = collectMappingUrls(remoteComponents);
		Set<String> localIdentifiers = collectMappingUrls(localComponents);

		// The remote URLs are reduced by the local ones through exact string equality in a
		// HashSet. Any remaining URL is a group missing locally.
		Set<String> result = new HashSet<>(remoteIdentifiers);
		result.removeAll(localIdentifiers);
		try
		{
           if(result.size() > 0)
			{
				validateUrlGroups(result, remoteComponents);
                return null;
			}
		}
		catch(JSONException e) 
		{
			throw e;
		}

		// Because every remote URL is also an exact local URL, the case-insensitive filter always
		// finds at least one local component for each URL, so get(0) on the local list has an
		// element.
		for (String identifier : remoteIdentifiers)
		{
			List<WebGISComponent> remoteIdenticalComponents = filterByMappingUrl(remoteComponents, identifier);
			List<WebGISComponent> localIdenticalComponents = filterByMappingUrl(localComponents, identifier);
			try
			{
               if(remoteIdenticalComponents != null && remoteIdenticalComponents.size() > 0) {
    			   if(type == ComponentType.SERVER) {
    				  // For servers, only the first component on each side of a mapping URL is
    				  // compared. Further servers under the same URL are not validated.
    				  JSONObject remoteServerObj = remoteIdenticalComponents.get(0).toJSON();
    				  JSONObject localServerObj = localIdenticalComponents.get(0).toJSON();
    				  JSONObject validatedServer = getValidatedComponent(localServerObj, remoteServerObj, type, backupRestoreMode);
                      if(validatedServer != null)
                    	  validatedComponents.put(validatedServer);
			       }
			
                   // Each remote data store is paired with the first local data store, in
                   // collection order, whose store types cover all the remote types. The first
                   // pairing found ends the search for that remote store.
                   if(type == ComponentType.DATASTORE) {
                	  for(WebGISComponent remoteDatastore : remoteIdenticalComponents) {
                          if(remoteDatastore != null && remoteDatastore instanceof DataStore){
                    	      Set<?> remoteTypes = ((DataStore)remoteDatastore).getStoreTypes();
                    	      Set<Object> result2 = new HashSet<>();
                    	      boolean found = false;
                    	      for(WebGISComponent localDatastore : localIdenticalComponents) {
                    		      if(localDatastore instanceof DataStore) {
                    			      // result2 is not cleared between local candidates. Any
                    			      // leftovers are remote types, though, so after these two
                    			      // calls it always equals the remote types minus this local
                    			      // store's types.
                    			      result2.addAll(remoteTypes);
                    			      result2.removeAll(((DataStore)localDatastore).getStoreTypes());
                    			      if(result2.size() == 0) {
			                              found = true;
                    			          JSONObject localDatastoreObj = localDatastore.toJSON();
                    			          JSONObject remoteDatastoreObj = remoteDatastore.toJSON();
                    	    		      JSONObject validatedDataStore = getValidatedComponent(localDatastoreObj, remoteDatastoreObj, type, backupRestoreMode);
			                              if(validatedDataStore != null)
              		                          validatedComponents.put(validatedDataStore);
               		                      break;
                                    }
                    		    }
                    	    }
                            // When no local store covers the remote types, the first local
                            // component is used anyway. getValidatedComponent then returns null on
                            // the type mismatch, so nothing is added for that store.
                            if(!found) {
            		            JSONObject localDatastoreObj = localIdenticalComponents.get(0).toJSON();
            		            JSONObject remoteDatastoreObj = remoteDatastore.toJSON();
              		            JSONObject validatedDataStore = getValidatedComponent(localDatastoreObj, remoteDatastoreObj, type, backupRestoreMode);
              			        if(validatedDataStore != null)
              				        validatedComponents.put(validatedDataStore);
              			    }
                          }
                	  }
              	  }
              }
			}
			catch(JSONException e) 
			{
				throw e;
			}
		}

		return validatedComponents;
	}
    
	/**
     * Checks that every incoming component has a current component with the same name
     * 
     * @param localComponents current component json array
     * @param remoteComponents incoming component json array
     * 
     * @return true if remote component exists on the local machine 
     * @throws MalformedURLException
     */
    private static boolean containsAllComponents(JSONArray localComponents, JSONArray remoteComponents) throws MalformedURLException {
    	// Every non-null remote entry must have a local entry whose name matches ignoring case.
    	// Null remote entries are skipped, and an empty remote array yields true. The first
    	// missing name is printed, logged, and ends the scan with false.
    	boolean containsAllComponents = true;
    	boolean found = false;
    	for (int i = 0; i < remoteComponents.length(); i++) {
    		JSONObject remoteComp = remoteComponents.optJSONObject(i);
    		found = false;
    		if(remoteComp != null) {
    			String remoteCompName = remoteComp.optString(decode(-31454, 17906));
    			for(int j = 0 ; j < localComponents.length() ; j++)
    			{
    				JSONObject localComponent = localComponents.optJSONObject(j);
    				if(localComponent != null) {
    					String localComponentName = localComponent.optString(decode(-31454, 17906));
    					if(StringUtils.equalsIgnoreCase(remoteCompName, localComponentName)) {
    						found = true;
    						break;
    					}
    				}
    			}
    			// Since containsAllComponents starts true and the method returns on the first
    			// miss, this check is true exactly when the current remote entry was not found.
    			containsAllComponents = containsAllComponents && found;
    			if(!containsAllComponents) {
    				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31395, 2370), decode(-31375, 19684), decode(-31422, 5190)));
    	 			logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31395, 2370), decode(-31413, 4140), decode(-31422, 5190)));
    				if(!remoteCompName.isEmpty()) {
    					System.out.println(remoteCompName);
    		 			logger.info(remoteCompName);
    				}
    				System.out.println();
    				System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31395, 2370), decode(-31413, 4140)));
    				logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31395, 2370), remoteCompName, decode(-31413, 4140)));
    				System.out.println();
    				return false;
    			}
    		}
    	}
    	return containsAllComponents;
    }

    /**
     * Validate port number in the URL
     * 
     * @param url       url to be validated
     * @param httpPort  default http port 
     * @param httpsPort default https sport
     * @param urlType   url type
     * @return          true if url has valid port number 
     * Throws Excetpion 
     */
    public static boolean validateURLPort(String url, Integer httpPort, Integer httpsPort, String urlType) throws Exception {

        // The URL must be non-empty and pass parseUrl, or a WebGISException is thrown. Port checks
        // then depend on the protocol. Only two protocol names are examined, and any other
        // protocol returns true. A null httpPort or httpsPort disables the check for its protocol.
        try
        {
            if(StringUtils.isEmpty(url))
            {
                throw new WebGISException(Messages.URL_EMPTY.getMessage(urlType));
            }
        }
        catch(Exception e) 
        {
            throw e;
        }

     	// parseUrl returns null instead of throwing, so both malformed syntax and URI-level errors
     	// reach the INVALID_URL check below.
     	URL validURL = parseUrl(url);

        try
        {
            if(validURL==null)
            {
                throw new WebGISException(Messages.INVALID_URL.getMessage(url));
            }
        }
        catch(Exception e) 
        {
            throw e;
        }

        try
        {
	     	if (httpPort != null && validURL.getProtocol().equalsIgnoreCase(decode(-31382, 28933))) 
	    	{
	    		// getPort returns -1 when the URL has no explicit port, which is accepted, and the
	    		// Integer is unboxed for the comparison. For example, port 8080 with httpPort 6080
	    		// throws, while port 80, port 6080 or no port passes.
	    		if (validURL.getPort() != httpPort && validURL.getPort() != 80 && validURL.getPort() != -1) 
	    			throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(validURL.getPort(), urlType + decode(-31396, 32026) + url));
	    	}
        }
        catch(Exception e) 
        {
            throw e;
        }

        try
        {
	     	// This branch is the counterpart paired with httpsPort and 443. Any explicit port
	     	// other than those two throws MalformedURLException, with the URL type and URL in the
	     	// message.
	     	if (httpsPort != null && validURL.getProtocol().equalsIgnoreCase(decode(-31378, 30844))) 
	    	{
	    		if (validURL.getPort() == httpsPort) 
	    			return true;
	    		else if (validURL.getPort() == 443) 
	    			return true;
	    		else if  (validURL.getPort() == -1) 
	    			return true;
	    		else
	    			throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(validURL.getPort(), urlType + decode(-31393, -30605) + url));
	    	}
        }
        catch(Exception e) 
        {
            throw e;
        }
     	
     	// This point is reached for non-matching protocols, and after the first branch when its
     	// port is accepted.
     	return true;
    }

    /**
     * Validate whether URL is https
     * 
     * @param URL       url to be validated  
     * @return          true if url is https
     */
    public static boolean isHttps(String URL) {

        // Null or empty input returns false. A non-empty string that parseUrl rejects throws
        // WebGISException rather than returning false.
        if(!StringUtils.isEmpty(URL))
        {
     	   URL validURL = parseUrl(URL);

   	        try
   	        {
   	            if(validURL==null)
   	            {
   	                throw new WebGISException(Messages.INVALID_URL.getMessage(URL));
   	            }
   	        }
   	        catch(WebGISException e) 
   	        {
   	            throw e;
   	        }

   	     	// The protocol is compared with a string-table entry, ignoring case.
   	     	return validURL.getProtocol().equalsIgnoreCase(decode(-31404, -8155));
        }
    	return false;
    }
    
    /**
     * Validate component status
     * 
     * @param component 	Server / DataStore object
     * @param limit 	time in milliseconds after which waiting for a token stops
     * @return 			state 
     * throws exceptions
     */
    public static boolean isComponentReachable(WebGISComponent component, long limit) throws Exception
    {
        // Returns false only when the admin URL is unreachable. Otherwise it loops until
        // generateToken yields a non-empty token, returning true, or until the deadline passes,
        // which throws. The limit is compared with System.currentTimeMillis, so it is an absolute
        // time in milliseconds, not a duration.
        Args.checkForNull(component);
        String token = null;
        try
        {
            String url = component.getAdminUrl();
            // The second argument is an absolute time five seconds after now, which serves as the
            // availability check's deadline.
            if(!HttpUtil.isURLAvailable(url, System.currentTimeMillis() + 5000))
            {
                logger.error(Messages.NOT_RUN.getMessage(component.getProductName(), url));
                return false;
            }
            else
            {
                token = component.generateToken(url);
                // Polling interval is five seconds. For example, with limit set to now plus 60000,
                // about twelve retries happen before the deadline check throws. Because the check
                // runs before each sleep, the last attempt can finish up to one interval after the
                // limit.
                while(StringUtils.isEmpty(token))
                {
                    try
                    {
                        if(System.currentTimeMillis() > limit)
                        {
                            logger.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
                            throw new WebGISException(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
                        }
                        // An interrupted sleep is swallowed, and the loop just retries.
                        // Thread.sleep clears the thread's interrupt status when it throws, so the
                        // interruption is not remembered.
                        Thread.sleep(5000L);
                        token = component.generateToken(url);
                    }
                    catch(InterruptedException ex)
                    {
                        // keep polling until the time limit is reached
                    }
                }
                // Reached as soon as a non-empty token exists. The token itself is not returned.
                return true;
            }
        }
        catch(WebGISException e) 
		{
			throw e;
		}
        catch(Exception e)
        {
            // Any other failure, such as an exception from generateToken, is logged at debug level
            // and wrapped in a WebGISException. The separate WebGISException catch above keeps the
            // method's own exceptions from being wrapped twice.
            logger.debug(e.getLocalizedMessage(), e);
            throw new WebGISException(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * 
     * Get Host Name for given AdminUrl
     * @param adminURL
     * @return HostName
     * @throws MalformedURLException
     */
    public static String getHostName(String adminURL) throws MalformedURLException {
    	String hostName = null;
    	if(!StringUtils.isEmpty(adminURL)) {
    		URL url = new URL(adminURL);
    		if(url != null)
    			hostName = url.getHost();
    	}
    	return hostName;
    }
    
    /**
     * Are two URLs equal or not 
     * @param url1 
     * @param url2
     * @return state
     * @throws Exception
     */
    public static boolean isSameUrl(String url1, String url2) throws Exception 
    {
    	try 
    	{
    		if(StringUtil.isEmpty(url1) || StringUtil.isEmpty(url2))
    			return false;
    		URI uri1 = new URI(url1);
    		URI uri2 = new URI(url2);
    		
    		if(uri1 == null || uri2 == null)
    			return false;
    		
    		// URI.equals compares the parsed components, so a quick exact match skips the host
    		// extraction.
    		if(uri1.equals(uri2))
    			return true;
    		
    		// getHost returns null for URIs without an authority, and the resulting
    		// NullPointerException is caught below as false.
    		String host1 = uri1.getHost();
    		String host2 = uri2.getHost();
    		
    		if(host1.equalsIgnoreCase(host2))
    			return true;
    			
    	} catch(Exception ex)
    	{
    		return false;
    	}
		return false;
    }
    
    /*
     * Decrypt storage info key passwords and return the decrypted json string
     */
    public static String decryptStorageJson(String storageJsonInfo) 
    {
    	// Decrypts the provider info when the JSON marks itself encrypted. The plaintext is stored
    	// back as a nested object when it parses as one, or as a plain string otherwise, and the
    	// flag is cleared. Input that is not marked encrypted comes back re-serialized but
    	// otherwise unchanged.
    	try
        {
        	JSONObject storageJson = null;
        	try
        	{
        		// Unparsable input becomes a WebGISException with a fixed table message. The parse
        		// exception itself is not attached.
        		storageJson = new JSONObject(storageJsonInfo);
        	}
            catch(Exception e) 
            {
                throw new WebGISException(decode(-31387, 13345));            	
            }   
        	
            boolean isEncrypted = false;
        	// The flag is read only when its key is present. A missing flag counts as not
        	// encrypted, and getBoolean throws for a non-boolean value, which is wrapped below.
        	if(storageJson.has(decode(-31377, -8477)))
        	{
        		isEncrypted = storageJson.getBoolean(decode(-31417, -21934));
        	}      	
        	if(isEncrypted && storageJson.has(decode(-31415, -2018)))
        	{
        		String info = storageJson.getString(decode(-31415, -2018));
        		// The stored info must be a string holding ciphertext, since getString throws on
        		// any other type.
        		info = cryptographer.decrypt(info); 
        		// Parsing the plaintext as an object restores the structure that
        		// encryptStorageJson flattened with toString. Anything that is not an object is
        		// kept as a string instead.
        		try {
        			storageJson.put(decode(-31415, -2018), new JSONObject(info));
        		}
        		catch(Exception e) 
        		{
        			storageJson.put(decode(-31415, -2018), info);
        		}
        		
        		// Clearing the flag lets a later encryptStorageJson call encrypt the info again
        		// instead of skipping it.
        		storageJson.put(decode(-31417, -21934), false);
        	}        	
        	return storageJson.toString();        
        }
        catch(Exception e) 
        {
        	// WebGISException passes through unchanged. Anything else, including JSON and
        	// decryption errors, is wrapped with a fixed table message and the original as cause.
        	if(e instanceof WebGISException)
        		throw (WebGISException)e;
        	else
        		throw new WebGISException(decode(-31381, 8226), e);
        }
    }
    
    /*
     * Encrypt the provider information in the incoming json string
     */
    public static String encryptStorageJson(String storageJsonInfo) 
    {
    	// Inverse of decryptStorageJson. When the flag is absent or false and info is present, the
    	// info value is serialized with toString, encrypted, and stored as a string, and the flag
    	// is set true. Already-flagged input is only re-serialized.
    	try
        {
        	JSONObject storageJson = new JSONObject(storageJsonInfo);
        	
        	boolean isEncrypted = false;
        	if(storageJson.has(decode(-31417, -21934)))
        	{
        		isEncrypted = storageJson.getBoolean(decode(-31417, -21934));
        	}        	
        	if(!isEncrypted && storageJson.has(decode(-31415, -2018)))
        	{
        		// get accepts the info either as a nested object or as a string, and toString
        		// flattens either one into the text that is encrypted.
        		String info = storageJson.get(decode(-31415, -2018)).toString();
        		storageJson.put(decode(-31415, -2018), cryptographer.encrypt(info));
        		
        		// Setting the flag keeps a second call from encrypting the ciphertext again.
        		storageJson.put(decode(-31417, -21934), true);
        	}
        	return storageJson.toString();        
        }
        catch(Exception e) 
        {
        	// Every failure, including unparsable input, is wrapped in one WebGISException with a
        	// fixed table message and the original as cause.
        	throw new WebGISException(decode(-31376, -31019), e);
        }
    }
        
	/**
	 * Requires a non-empty provider type. For the FileSystem provider, it also requires one more
	 * string entry. The same JSONObject is returned unchanged.
	 */
	public static JSONObject validateStorageson(JSONObject info) throws Exception {
		
        // optString yields an empty string for a missing key, so a missing type and an empty type
        // fail the same way.
        String type = info.optString(decode(-31421, 1097));
        try
        {
        	if((type == null) || (type.length() == 0))
        	{
        		throw new WebGISException(decode(-31374, 20759));
        	}
        }
        catch(Exception e) 
        {
            throw e;
        }        
        
        try
        {
        	if((type == null) || (type.length() == 0))
        	{
        		throw new WebGISException(decode(-31388, -11494));
        	}
        }
        catch(Exception e) 
        {
            throw e;
        }
        
        // The type string is mapped by ProviderType.fromValue. Only the FileSystem result gets the
        // extra required-entry check, and other providers pass as they are.
        ProviderType providerType = ProviderType.fromValue(type);
        if(providerType == ProviderType.FileSystem)
        {
        	// fails when the entry is missing
        	info.getString(decode(-31383, -16847));
        }
		return info;
	}

    /**
     * Parse the incoming URL String
     */
	private static URL parseUrl(String url) {
		// Accepts a string only if both the java.net.URL constructor and URL.toURI succeed. Either
		// failure is logged at debug level and returns null, so callers test for null instead of
		// catching.
		URL validURL = null;
		try {
			// The URL constructor rejects strings whose protocol Java does not recognize, or that
			// have no protocol at all.
			validURL = new URL(url);
		} catch (MalformedURLException me) {
			logger.debug(me.getLocalizedMessage());
	        return null;
	    }

     	try {
			validURL.toURI();
		} catch (URISyntaxException e) {
			logger.debug(e.getLocalizedMessage());
	        return null;
		}
	    
		return validURL;
	}
	

    /**
     * Indexes the JSON objects of the array by the string value under key. Elements that are not
     * objects, or whose value is missing or empty, are skipped. When values repeat, the later
     * element replaces the earlier one. A null or empty array gives an empty map.
     */
    private static Map<String, JSONObject> indexByKey(JSONArray array, String key)
    {
        Map<String, JSONObject> map = new HashMap<>();
        try
        {
            if(array != null && array.length() > 0)
            {
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if(jsonObject != null)
                    {
                        String value = jsonObject.optString(key);
                        try
                        {
                            if(!StringUtils.isEmpty(value))
                            {
                                map.put(value, jsonObject);
                            }
                        }
                        catch (WebGISException e)
                        {
                            throw e;
                        }
                    }
                }
            }
        }
        catch (WebGISException e)
        {
            throw e;
        }
        return map;
    }

    /**
     * Collects the distinct non-empty mapping URLs of the components. A null or empty collection
     * gives an empty set, and duplicates collapse into one entry.
     */
    private static Set<String> collectMappingUrls(Collection<WebGISComponent> components)
    {
        Set<String> result = new HashSet<>();

        try
        {
            if(components != null && components.size() > 0)
            {
                for(WebGISComponent component : components)
                {
                    String mappingUrl = component.getMappingUrl();
                    try
                    {
                        if(!StringUtils.isEmpty(mappingUrl))
                        {
                            result.add(mappingUrl);
                        }
                    }
                    catch (WebGISException e)
                    {
                        throw e;
                    }
                }
            }
        }
        catch (WebGISException e)
        {
            throw e;
        }

        return result;
    }

    /**
     * Returns, in iteration order, the components whose mapping URL equals the given one ignoring
     * case. A null or empty collection, or an empty URL, gives an empty list.
     */
    private static List<WebGISComponent> filterByMappingUrl(Collection<WebGISComponent> components, String mappingUrl)
    {
        List<WebGISComponent> result = new ArrayList<>();
        try
        {
            if(components == null || components.size() <= 0 || StringUtils.isEmpty(mappingUrl))
            {
                return result;
            }
        }
        catch (WebGISException e)
        {
            throw e;
        }

        for(WebGISComponent component : components)
        {
            try
            {
                if(StringUtils.equalsIgnoreCase(component.getMappingUrl(), mappingUrl))
                {
                    result.add(component);
                }
            }
            catch (WebGISException e)
            {
                throw e;
            }
        }

        return result;
    }

    /**
     * Prints, but never throws for, each unmatched mapping URL group. Every component in the group
     * is reported by kind: a Server gets a failure line, its group and its admin URL, while a
     * DataStore also lists its store-type array. Other kinds print nothing.
     */
    private static void validateUrlGroups(Set<String> groups, Collection<WebGISComponent> components) throws JSONException, Exception
    {
        try
        {
            if(groups != null && groups.size() > 0)
            {
                for(String group : groups)
                {
                    // Uses the same case-insensitive filter as getValidatedComponents, so all
                    // components in the collection whose URL matches the group are reported.
                    List<WebGISComponent> webGISComponents = filterByMappingUrl(components, group);
                    try
                    {
                        if(webGISComponents != null && webGISComponents.size() > 0)
                        {
                            for(WebGISComponent webGISComponent : webGISComponents)
                            {
                                JSONObject componentJson = null;
        				String arcAdminURL = webGISComponent.getAdminUrl();
                                // For servers, the failure message comes first, followed by the
                                // shortened group, then the admin URL when one is set.
                                if(webGISComponent instanceof Server) {
            					    System.out.println(Messages.SERVER_VALIDATION_FAIL.getMessage(decode(-31420, 455)));
            			     		logger.error(Messages.SERVER_VALIDATION_FAIL.getMessage(decode(-31409, -15902)));
            				        System.out.println();
                                    if(!group.isEmpty()) {
                                        // the shortened group is also printed for the following components
                                        group = StringUtils.substringBefore(group, decode(-31363, -12353));
                				System.out.println(group);
                				logger.info(group);
                				System.out.println();
                                    }
                                    if(!arcAdminURL.isEmpty()) {
                				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31369, 13196), decode(-31391, -20737), decode(-31390, -30730)));
             			 		logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31372, 12407), decode(-31401, 21962), decode(-31422, 5190)));
                				System.out.println(arcAdminURL);
                				logger.info(arcAdminURL);
                				System.out.println();
                                    }
                                }
                                else if(webGISComponent instanceof DataStore) {
                                	// The store-type array is read from the data store's JSON
                                	// form, and nothing is printed for it when it is missing or
                                	// empty.
                                	componentJson = webGISComponent.toJSON();
                                    JSONArray storetArray = componentJson.optJSONArray(decode(-31364, 25321));
                                    System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31397, 29384), decode(-31370, -26061)));
                           		    logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decode(-31423, 13517), decode(-31400, 13345)));
                                    System.out.println();

                                    System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31412, 1943), decode(-31423, 13517), decode(-31422, 5190)));
                       		            logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31395, 2370), decode(-31423, 13517), decode(-31422, 5190)));
                                    if(!group.isEmpty()) {
                                       	 System.out.println(group);
                       		         logger.info(group);
                                    }
                                    System.out.println();
                                    if(!arcAdminURL.isEmpty()) {
                       			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31372, 12407), decode(-31423, 13517), decode(-31422, 5190)));
                       		      		logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31372, 12407), decode(-31423, 13517), decode(-31422, 5190)));
                       		        if(!arcAdminURL.isEmpty()) {
                       		    	   System.out.println(arcAdminURL);
                       		     	   logger.info(arcAdminURL);
                       		        }
                       		        System.out.println();
                                    }
                       		    System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31380, -27204), decode(-31423, 13517), decode(-31422, 5190)));
                       		        logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decode(-31380, -27204), decode(-31423, 13517), decode(-31422, 5190)));
                                    if(storetArray != null && storetArray.length() > 0) {
                                   		System.out.println(storetArray.toString());
                        	            logger.info(storetArray.toString());
                                    }
                                    System.out.println();
                                }
           
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        throw e;
                    }
                }
            }
        }
        catch (JSONException e)
        {
            throw e;
        }
    }

    /**
     * Unmasks an entry of the string table; both ids select and unlock the entry
     */
    private static String decode(int id, int key) {
        // The id's low 16 bits, after XOR with a constant, give the table slot, which must be 0
        // through 68 or the array access throws. The key matters only on the first call for a
        // slot. Once a slot is cached, later calls return that string whatever key they pass.
        int index = (id ^ 0xffff8563) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            // The seed comes from the entry's first masked char, taking its low byte and looking
            // it up in the fixed table below.
            switch (chars[0] & 0xff) {
                case 0: seed = 90; break;
                case 1: seed = 247; break;
                case 2: seed = 66; break;
                case 3: seed = 219; break;
                case 4: seed = 133; break;
                case 5: seed = 56; break;
                case 6: seed = 120; break;
                case 7: seed = 216; break;
                case 8: seed = 235; break;
                case 9: seed = 139; break;
                case 10: seed = 1; break;
                case 11: seed = 52; break;
                case 12: seed = 16; break;
                case 13: seed = 246; break;
                case 14: seed = 198; break;
                case 15: seed = 19; break;
                case 16: seed = 46; break;
                case 17: seed = 188; break;
                case 18: seed = 193; break;
                case 19: seed = 218; break;
                case 20: seed = 73; break;
                case 21: seed = 199; break;
                case 22: seed = 87; break;
                case 23: seed = 71; break;
                case 24: seed = 238; break;
                case 25: seed = 38; break;
                case 26: seed = 154; break;
                case 27: seed = 51; break;
                case 28: seed = 162; break;
                case 29: seed = 76; break;
                case 30: seed = 137; break;
                case 31: seed = 180; break;
                case 32: seed = 150; break;
                case 33: seed = 35; break;
                case 34: seed = 125; break;
                case 35: seed = 222; break;
                case 36: seed = 201; break;
                case 37: seed = 27; break;
                case 38: seed = 41; break;
                case 39: seed = 88; break;
                case 40: seed = 34; break;
                case 41: seed = 228; break;
                case 42: seed = 190; break;
                case 43: seed = 129; break;
                case 44: seed = 95; break;
                case 45: seed = 153; break;
                case 46: seed = 74; break;
                case 47: seed = 231; break;
                case 48: seed = 59; break;
                case 49: seed = 181; break;
                case 50: seed = 91; break;
                case 51: seed = 94; break;
                case 52: seed = 234; break;
                case 53: seed = 25; break;
                case 54: seed = 119; break;
                case 55: seed = 69; break;
                case 56: seed = 144; break;
                case 57: seed = 206; break;
                case 58: seed = 250; break;
                case 59: seed = 107; break;
                case 60: seed = 165; break;
                case 61: seed = 81; break;
                case 62: seed = 214; break;
                case 63: seed = 124; break;
                case 64: seed = 149; break;
                case 65: seed = 50; break;
                case 66: seed = 111; break;
                case 67: seed = 200; break;
                case 68: seed = 103; break;
                case 69: seed = 191; break;
                case 70: seed = 80; break;
                case 71: seed = 159; break;
                case 72: seed = 106; break;
                case 73: seed = 23; break;
                case 74: seed = 84; break;
                case 75: seed = 118; break;
                case 76: seed = 30; break;
                case 77: seed = 115; break;
                case 78: seed = 177; break;
                case 79: seed = 203; break;
                case 80: seed = 241; break;
                case 81: seed = 192; break;
                case 82: seed = 213; break;
                case 83: seed = 67; break;
                case 84: seed = 22; break;
                case 85: seed = 54; break;
                case 86: seed = 21; break;
                case 87: seed = 45; break;
                case 88: seed = 86; break;
                case 89: seed = 210; break;
                case 90: seed = 14; break;
                case 91: seed = 79; break;
                case 92: seed = 245; break;
                case 93: seed = 26; break;
                case 94: seed = 9; break;
                case 95: seed = 40; break;
                case 96: seed = 70; break;
                case 97: seed = 220; break;
                case 98: seed = 160; break;
                case 99: seed = 61; break;
                case 100: seed = 170; break;
                case 101: seed = 131; break;
                case 102: seed = 141; break;
                case 103: seed = 10; break;
                case 104: seed = 215; break;
                case 105: seed = 114; break;
                case 106: seed = 98; break;
                case 107: seed = 221; break;
                case 108: seed = 29; break;
                case 109: seed = 187; break;
                case 110: seed = 189; break;
                case 111: seed = 182; break;
                case 112: seed = 78; break;
                case 113: seed = 64; break;
                case 114: seed = 57; break;
                case 115: seed = 108; break;
                case 116: seed = 243; break;
                case 117: seed = 255; break;
                case 118: seed = 233; break;
                case 119: seed = 164; break;
                case 120: seed = 209; break;
                case 121: seed = 242; break;
                case 122: seed = 143; break;
                case 123: seed = 212; break;
                case 124: seed = 230; break;
                case 125: seed = 240; break;
                case 126: seed = 48; break;
                case 127: seed = 49; break;
                case 128: seed = 99; break;
                case 129: seed = 155; break;
                case 130: seed = 169; break;
                case 131: seed = 62; break;
                case 132: seed = 130; break;
                case 133: seed = 174; break;
                case 134: seed = 31; break;
                case 135: seed = 37; break;
                case 136: seed = 204; break;
                case 137: seed = 223; break;
                case 138: seed = 225; break;
                case 139: seed = 11; break;
                case 140: seed = 121; break;
                case 141: seed = 53; break;
                case 142: seed = 89; break;
                case 143: seed = 72; break;
                case 144: seed = 132; break;
                case 145: seed = 123; break;
                case 146: seed = 60; break;
                case 147: seed = 55; break;
                case 148: seed = 126; break;
                case 149: seed = 252; break;
                case 150: seed = 109; break;
                case 151: seed = 92; break;
                case 152: seed = 100; break;
                case 153: seed = 28; break;
                case 154: seed = 110; break;
                case 155: seed = 251; break;
                case 156: seed = 134; break;
                case 157: seed = 39; break;
                case 158: seed = 224; break;
                case 159: seed = 6; break;
                case 160: seed = 148; break;
                case 161: seed = 75; break;
                case 162: seed = 105; break;
                case 163: seed = 85; break;
                case 164: seed = 122; break;
                case 165: seed = 179; break;
                case 166: seed = 226; break;
                case 167: seed = 178; break;
                case 168: seed = 152; break;
                case 169: seed = 244; break;
                case 170: seed = 17; break;
                case 171: seed = 43; break;
                case 172: seed = 116; break;
                case 173: seed = 239; break;
                case 174: seed = 254; break;
                case 175: seed = 33; break;
                case 176: seed = 172; break;
                case 177: seed = 146; break;
                case 178: seed = 47; break;
                case 179: seed = 248; break;
                case 180: seed = 117; break;
                case 181: seed = 161; break;
                case 182: seed = 197; break;
                case 183: seed = 185; break;
                case 184: seed = 166; break;
                case 185: seed = 236; break;
                case 186: seed = 83; break;
                case 187: seed = 211; break;
                case 188: seed = 157; break;
                case 189: seed = 173; break;
                case 190: seed = 186; break;
                case 191: seed = 96; break;
                case 192: seed = 147; break;
                case 193: seed = 101; break;
                case 194: seed = 151; break;
                case 195: seed = 140; break;
                case 196: seed = 7; break;
                case 197: seed = 13; break;
                case 198: seed = 167; break;
                case 199: seed = 65; break;
                case 200: seed = 93; break;
                case 201: seed = 196; break;
                case 202: seed = 163; break;
                case 203: seed = 138; break;
                case 204: seed = 183; break;
                case 205: seed = 253; break;
                case 206: seed = 175; break;
                case 207: seed = 58; break;
                case 208: seed = 77; break;
                case 209: seed = 237; break;
                case 210: seed = 205; break;
                case 211: seed = 24; break;
                case 212: seed = 202; break;
                case 213: seed = 97; break;
                case 214: seed = 36; break;
                case 215: seed = 4; break;
                case 216: seed = 8; break;
                case 217: seed = 20; break;
                case 218: seed = 15; break;
                case 219: seed = 102; break;
                case 220: seed = 0; break;
                case 221: seed = 194; break;
                case 222: seed = 104; break;
                case 223: seed = 63; break;
                case 224: seed = 42; break;
                case 225: seed = 18; break;
                case 226: seed = 168; break;
                case 227: seed = 158; break;
                case 228: seed = 82; break;
                case 229: seed = 171; break;
                case 230: seed = 135; break;
                case 231: seed = 3; break;
                case 232: seed = 136; break;
                case 233: seed = 217; break;
                case 234: seed = 112; break;
                case 235: seed = 232; break;
                case 236: seed = 127; break;
                case 237: seed = 249; break;
                case 238: seed = 208; break;
                case 239: seed = 184; break;
                case 240: seed = 176; break;
                case 241: seed = 229; break;
                case 242: seed = 128; break;
                case 243: seed = 44; break;
                case 244: seed = 195; break;
                case 245: seed = 5; break;
                case 246: seed = 145; break;
                case 247: seed = 68; break;
                case 248: seed = 142; break;
                case 249: seed = 207; break;
                case 250: seed = 113; break;
                case 251: seed = 2; break;
                case 252: seed = 32; break;
                case 253: seed = 156; break;
                case 254: seed = 227; break;
                default: seed = 12; break;
            }
            // The even-position key is the key's low byte minus the seed, wrapped into 0 to 255.
            // For example, low byte 5 with seed 20 gives -15, then 241.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key is the second byte of the key's low 16 bits minus the seed,
            // wrapped the same way.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own key. After each char, its key is rotated
            // right by three bits within eight bits and XORed with the char just produced. Each
            // char therefore depends on all earlier ones at the same parity, and a wrong key
            // garbles the whole string.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The unmasked string is interned and cached, so every later request for this slot
            // skips the work above.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
