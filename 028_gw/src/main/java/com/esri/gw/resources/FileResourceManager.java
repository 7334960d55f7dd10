/*
 * Stores, lists, reads and deletes two kinds of uploaded files: account-wide resources and
 * per-user app resources keyed by user name and client id. String or FileItem uploads are first
 * written to a uniquely named file under tempDir and handed to a File-based store step. That step
 * optionally virus-scans, records metadata through GWDatabase, and puts the bytes into an
 * IObjectStore obtained from regionalObjectStore. Single-key reads and deletes ask the object
 * store whether the key exists and throw a 404 HttpException when it does not. Collaborators
 * arrive through setters before use, and every message and key prefix comes from the lazily filled
 * static table behind decodeString.
 */
package com.esri.gw.resources;

import com.esri.gw.HttpException;
import com.esri.gw.async.messages.AuditMessage;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectStoreMaker;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.data.GWFileResourceAccess;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAppResource;
import com.esri.gw.data.GWUserAppResourceAccess;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;
import com.esri.gw.util.virusscan.VirusFoundException;
import com.esri.gw.util.virusscan.VirusScanner;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-request state; the injected fields are read on every call, so they must all be set
 * before the first upload or lookup.
 */
public class FileResourceManager {
    
    
    private static final Log log = LogFactory.getLog(FileResourceManager.class);    
    public static final String ACCOUNTRESOURCEDIR = "accountresources";
    public static final String ACT_CATEGORY_SCHEMA = "private/categoryschema";
    public static final String ACT_MEMBER_CATEGORY_SCHEMA = "private/membercategoryschema";
    public static final String ACT_CLASSIFICATION_SCHEMA = "private/classificationschema";
    public static final String USER_APP_RESOURCE_DIR = "userappresources";
    
    /**
     * Supplies an IObjectStore per region: account resources use the account's storage region,
     * while user app resources and default resources use forRegion(null).
     */
    protected ObjectStoreMaker regionalObjectStore;
    protected VirusScanner virusScanner;
    protected GWDatabase database;
    protected String tempDir;
    /**
     * Scanning runs only when this is true and virusScanner is non-null; either condition alone
     * skips the scan without error.
     */
    protected boolean scanForAntiVirus = false;
    /**
     * Byte limit checked only for user app resources, default 50*1024*1024 = 52,428,800. The
     * setter takes kilobytes, not bytes.
     */
    protected int userAppResourceFileSizeLimit = 50*1024*1024;//50MB
    /**
     * May be null; a detected virus is then still rejected, just without an audit message.
     */
    protected GWJobMessageBroadcaster auditMessageBroadcaster;    

    /**
     * Writes the text to a fresh temp file and delegates to the File overload. When content is
     * null no temp file is made and nothing is stored. Any exception raised inside is replaced by
     * an HttpException carrying one fixed message with the original as cause, and the temp file is
     * always handed to ContentUtil.delete afterwards.
     */
    public void addAccountFileResource(String key, String content, GWFileResourceAccess fileResAccess, GWAccount account){
        
        File file = null;
        
        try{
        
            if(content != null){
                
                file = getUniqueFile();
                // commons-io writeStringToFile without a charset argument encodes with the
                // platform default charset.
                FileUtils.writeStringToFile(file, content);
                addAccountFileResource(key, file, fileResAccess, account);
                
            }
            
        }catch(Exception ex){
            throw new HttpException(decodeString(19019, -7671), ex);
        }finally{
            ContentUtil.delete(file);
        }
        
    }
    
    /**
     * Same flow as the String overload, but the FileItem writes its own bytes to the temp file, so
     * binary uploads keep their exact content.
     */
    public void addAccountFileResource(String key, FileItem fileItem, GWFileResourceAccess fileResAccess, GWAccount account){
        
        File file = null;
        
        try{
        
            if(fileItem != null){
                
                file = getUniqueFile();
                fileItem.write(file);
                addAccountFileResource(key, file, fileResAccess, account);
                
            }
            
        }catch(Exception ex){
            throw new HttpException(decodeString(19019, -7671), ex);
        }finally{
            ContentUtil.delete(file);
        }
        
        
    }
    
    
    /**
     * Does the actual account upload in a fixed order: scan, build the metadata object, update
     * schema flags or the resource row, then upload the bytes. The caller keeps ownership of the
     * file; this method never deletes it.
     */
    public void addAccountFileResource(String key, File file, GWFileResourceAccess fileResAccess, GWAccount account) {
        
        try{
            
            // A scan that finds something throws VirusFoundException, which skips every later step
            // and lands in the audit branch below.
            if(scanForAntiVirus){
                if(virusScanner != null){
                    virusScanner.scan(file);
                }
            }            
            
            
            GWAccountFileResource fileResource = new GWAccountFileResource();

            fileResource.setAccountId(account.getId());
            fileResource.setKey(key);
            // Size is the file length at this moment; it is read again at the upload, so the file
            // must not change in between.
            fileResource.setSize(file.length());
            fileResource.setFileResAccess(fileResAccess);
            
            
            // Two keys from the table, compared without regard to case, count as schema files:
            // they set a flag on the account and persist its status, and no file-resource row is
            // written for them.
            if(decodeString(19058, -4567).equalsIgnoreCase(fileResource.getKey()) ||
               decodeString(19064, -19783).equalsIgnoreCase(fileResource.getKey())){
                int actCategorySchemaStatus;
                // Selects whether the content or the member schema flag is set; the int returned
                // by the account update is the value passed to the database.
                if(decodeString(19017, -26307).equalsIgnoreCase(fileResource.getKey())){
                    actCategorySchemaStatus = account.updateHasContentCategorySchema(true);
                }else{
                    actCategorySchemaStatus = account.updateHasMemberCategorySchema(true);
                }
                database.updateActCategorySchemaStatuses(account, actCategorySchemaStatus);
            }else{
                //only add the record for "other" types of files.
                GWAccountFileResource memfr = getAccountFileResource(key, account);
                // The old row for this key and account is deleted before the new one is created,
                // so a repeat upload replaces the record.
                if(memfr != null){
                    database.deleteAccountFileResource(key, account.getId());
                }
                
                database.createAccountFileResource(fileResource);
            }
            
            
            
            // Metadata has already been written when the upload starts. try-with-resources closes
            // the stream after put, which is given the file length as the byte count.
            try(InputStream in = FileUtils.openInputStream(file)){
                IObjectStore store = regionalObjectStore.forRegion(account.getStorageRegion());
                // The object key is a table prefix, the account id and the key joined with nothing
                // between them; the empty string adds no separator. Account id "a1" with key
                // "logo.png" gives the prefix followed by "a1logo.png".
                String fullKey = decodeString(19051, 28298) + account.getId() + "" + key;
                store.put(fullKey, in, file.length());
            }

                
        }catch(VirusFoundException ex){
            
            //broadcast audit message
            if(auditMessageBroadcaster != null){
                // The audit data records the scanned file's name. For the String and FileItem
                // paths this is the generated temp name, not the client's file name.
                AuditMessage amsg = AuditMessage.newMessage(account, decodeString(19041, 10722));
                JSONObject data = new JSONObject();
                data.put(decodeString(19052, -30442), file.getName());
                data.put(decodeString(19008, -29018), true);
                data.put(decodeString(19018, 19303), ex.getMessage());
                amsg.setData(data.toString());
                auditMessageBroadcaster.broadcastMessage(amsg.toJobMessage());
            }                      
            
            // Virus rejections get their own message, distinct from the generic failure below, and
            // keep the scanner exception as cause.
            throw new HttpException(decodeString(19063, -20108), ex);
        }catch(Exception ex){
            // All other failures, whether from the database, the account update or the object
            // store, become the generic upload HttpException with the cause attached.
            throw new HttpException(decodeString(19019, -7671), ex);
        }
        
        
    }    

	/**
	 * Deletes the stored object first and then either clears the matching schema flag or deletes
	 * the resource row. A missing object gives 404 and leaves the database untouched.
	 */
	public void removeAccountFileResource(String key, GWAccount account) {

		String fullKey = decodeString(19011, -9134) + account.getId() + "" + key;

		try {
			// forRegion is called again for the delete, so each step asks the ObjectStoreMaker for
			// the account's region separately.
			if (regionalObjectStore.forRegion(account.getStorageRegion()).exists(fullKey) == false) {
				throw new HttpException(404, decodeString(19070, 18715));
			}
			
			regionalObjectStore.forRegion(account.getStorageRegion()).delete(fullKey);

			// This pair of checks mirrors the add path. A schema key clears its flag (false)
			// instead of deleting a row.
			if (decodeString(19017, -26307).equalsIgnoreCase(key)
					|| decodeString(19047, 8906).equals(key)) {
				int actCategorySchemaStatus;
				if (decodeString(19017, -26307).equalsIgnoreCase(key)) {
					actCategorySchemaStatus = account.updateHasContentCategorySchema(false);
				} else {
					actCategorySchemaStatus = account.updateHasMemberCategorySchema(false);
				}
				database.updateActCategorySchemaStatuses(account, actCategorySchemaStatus);
			} else {
				// only delete FileResourceRecord for "other" types of files.
				database.deleteAccountFileResource(key, account.getId());
			}

		} catch (Exception ex) {

			// Whatever GWMacros.throwIfHE does not rethrow is replaced by a generic HttpException
			// that carries no cause.
			GWMacros.throwIfHE(ex);
			throw new HttpException(decodeString(19010, -8615));
		}

	}

    

    /**
     * Returns the object store's stream directly; the caller owns it and must close it. An absent
     * key gives 404 before any read is attempted.
     */
    public InputStream getAccountFileResourceStream(String key, GWAccount account) {
        
        String fullKey = decodeString(19011, -9134) + account.getId() + "" + key;
        
        try{
            if(regionalObjectStore.forRegion(account.getStorageRegion()).exists(fullKey) == false){
        		throw new HttpException(404, decodeString(19071, -8741));                
            }
            return regionalObjectStore.forRegion(account.getStorageRegion()).getAsInputStream(fullKey);
        }catch(Exception ex){
            GWMacros.throwIfHE(ex);
            // Failures other than those rethrown by throwIfHE are logged with the stack trace
            // before being replaced by an HttpException without cause.
            log.error(decodeString(19023, -17773), ex);
            throw new HttpException(decodeString(19040, -3730));
        }
        
    }    
    
    /**
     * Writes the given metadata object as is. The account argument is not read, so the object must
     * already carry the right account id.
     */
    public void updateAccountFileResource(GWAccountFileResource fileResource, GWAccount account){
        
        try{
            database.updateAccountFileResource(fileResource);
        }catch(Exception ex){
            GWMacros.throwIfHE(ex);
            log.error(decodeString(19060, 11664), ex);
            // The message is built by string concatenation, so it ends with the exception's
            // toString text.
            throw new HttpException(decodeString(19069, -10905) + ex);
        }
        
    }

    /**
     * Tries keys exactly as given, with no account prefix, in list order against the null-region
     * store, and returns the first that exists. A null or empty list, or no match, logs at info
     * level and returns null instead of throwing.
     */
    public InputStream getDefaultAccountFileResourceStream(List<String> keys) {
        
        try{
            
            if(keys != null && keys.size() > 0){

                for(String key : keys){
                    if(regionalObjectStore.forRegion(null).exists(key)){
                        return regionalObjectStore.forRegion(null).getAsInputStream(key);
                    }
                }
                
            }
            
            // Concatenating the list prints its toString, or "null" when keys is null.
            log.info(decodeString(19049, 11229) + keys);
            return null;
        }catch(Exception ex){
            log.error(decodeString(19040, -3730), ex);
            GWMacros.throwIfHE(ex);
            throw new HttpException(decodeString(19040, -3730));
        }
        
    }
    
    
    /**
     * Returns null when no row exists; the add path relies on that null to decide whether to
     * delete first.
     */
    public GWAccountFileResource getAccountFileResource(String key, GWAccount account) {
        
        return database.getAccountFileResource(key, account.getId());        

    }
    
    /**
     * from and num go unchanged to the database for paging; this class checks neither.
     */
    public List<GWAccountFileResource> getAccountFileResources(GWAccount account, int from, int num) {
        
        return database.getAccountFileResourcesForAccount(account.getId(), from, num);
        
    }    
    
    public int getNumAccountFileResources(GWAccount account) {
        return database.getNumAccountFileResourcesForAccount(account.getId());
    }    
    
    /**
     * Same temp-file flow as the account variant, but it calls throwIfHE before wrapping, and it
     * logs the key, user name and client id together with the cause.
     */
    public void addUserAppResource(String resKey, String content, GWUser user, String clientId, GWUserAppResourceAccess resAccess){
        
        File file = null;
        
        try{
            
            if(content != null){
                
                file = getUniqueFile();
                FileUtils.writeStringToFile(file, content);
                storeUserAppResource(resKey, file, user, clientId, resAccess);
                
            }
            
        }catch(Exception ex){
            GWMacros.throwIfHE(ex);
            log.error(decodeString(19053, 27054) + resKey 
                               + decodeString(19056, -26298) + user.getUsername() 
                               + decodeString(19066, 7557) + clientId, ex);
            // The HttpException takes a table message plus a text looked up from Messages with a
            // table key.
            throw new HttpException(decodeString(19044, 18896), Messages.getString(decodeString(19009, 17865)), ex);                        
        }finally{
            ContentUtil.delete(file);
        }
        
    }
    
    /**
     * FileItem variant of the user app upload; the temp file is deleted in finally whether or not
     * storing succeeds.
     */
    public void addUserAppResource(String resKey, FileItem fileItem, GWUser user, String clientId, GWUserAppResourceAccess resAccess){
        
        File file = null;
        try{
        
            if(fileItem != null){
                
                file = getUniqueFile();
                fileItem.write(file);
                storeUserAppResource(resKey, file, user, clientId, resAccess);
                
            }
            
        }catch(Exception ex){
            GWMacros.throwIfHE(ex);
            log.error(decodeString(19022, 19815) + resKey 
                               + decodeString(19056, -26298) + user.getUsername() 
                               + decodeString(19066, 7557) + clientId, ex);
            throw new HttpException(decodeString(19009, 17865), Messages.getString(decodeString(19009, 17865)), ex);                        
        }finally{
            ContentUtil.delete(file);
        }
        
    }

	/**
	 * Order: optional scan, size check, replace the metadata row, then write the bytes to the
	 * null-region store. Every HttpException raised in the try also passes through the outer catch
	 * below.
	 */
	private void storeUserAppResource(String resKey, File file, GWUser user, String clientId, GWUserAppResourceAccess resAccess) {

		try {

			// The scan has its own try so a virus can be audited with the user, not an account,
			// before the upload is rejected.
			if (scanForAntiVirus) {
				try {
					if (virusScanner != null) {
						virusScanner.scan(file);
					}
				} catch (VirusFoundException ex) {
					// broadcast audit message
					if (auditMessageBroadcaster != null) {
						AuditMessage amsg = AuditMessage.newMessage(user, decodeString(19062, 3126));
						JSONObject data = new JSONObject();
						data.put(decodeString(19042, 2119), file.getName());
						data.put(decodeString(19020, -3366), true);
						data.put(decodeString(19046, 29668), ex.getMessage());
						amsg.setData(data.toString());
						auditMessageBroadcaster.broadcastMessage(amsg.toJobMessage());
						
					}
					// After the audit, the VirusFoundException goes through throwIfHE, is logged,
					// and is replaced by the generic user-resource HttpException.
					GWMacros.throwIfHE(ex);
					log.error(decodeString(19022, 19815) + resKey 
								+ decodeString(19056, -26298) + user.getUsername() 
								+ decodeString(19066, 7557) + clientId, ex);
					throw new HttpException(decodeString(19009, 17865), Messages.getString(decodeString(19009, 17865)), ex);
				}
			}

			// check file size
			if (file.length() > userAppResourceFileSizeLimit) {
				// The test is strictly greater than, so a file exactly at the limit passes. With
				// the default 52,428,800 a 52,428,801-byte file gets 400.
				throw new HttpException(400, decodeString(19043, 32425),
						Messages.getString(decodeString(19016, -7082)));
			}

			// Size is taken after the limit check, so the stored size never exceeds the limit in
			// effect at that moment.
			GWUserAppResource myRes = new GWUserAppResource();
			myRes.setUsername(user.getUsername());
			myRes.setClientId(clientId);
			myRes.setKey(resKey);
			myRes.setSize(file.length());
			myRes.setAccess(resAccess);

			// check for existing
			GWUserAppResource test = getUserAppResource(resKey, user, clientId);
			// Deleting any existing row first leaves at most the new record for this key, user and
			// client once create succeeds.
			if (test != null) {
				database.deleteUserAppResource(resKey, user.getUsername(), clientId);
			}

			// save meta data
			database.createUserAppResource(myRes);
			// save content
			regionalObjectStore.forRegion(null).put(buildUserResourceKey(resKey, user.getUsername(), clientId), file);

		} catch (Exception ex) {
			GWMacros.throwIfHE(ex);
			log.error(decodeString(19022, 19815) + resKey + decodeString(19056, -26298) + user.getUsername() 
					+ decodeString(19066, 7557) + clientId, ex);
			throw new HttpException(decodeString(19009, 17865), Messages.getString(decodeString(19009, 17865)), ex);
		}

	}
    
	/**
	 * Checks for the object, deletes it, then deletes the row; a missing object gives 404 with a
	 * localized text from Messages.
	 */
	public void removeUserAppResource(String resKey, GWUser user, String clientId) {

		String fullKey = buildUserResourceKey(resKey, user.getUsername(), clientId);

		try {
			if (regionalObjectStore.forRegion(null).exists(fullKey) == false) {
				throw new HttpException(404, decodeString(19065, 20712),
						Messages.getString(decodeString(19048, -22165)));
			}
			regionalObjectStore.forRegion(null).delete(fullKey);
			// The row is deleted only after the object delete returns, so a failing object delete
			// leaves the row in place.
			database.deleteUserAppResource(resKey, user.getUsername(), clientId);
		} catch (Exception ex) {
			GWMacros.throwIfHE(ex);
			log.error(decodeString(19059, -13532) + resKey 
					+ decodeString(19050, 17742) + user.getUsername() 
					+ decodeString(19061, 1917) + clientId, ex);
			throw new HttpException(decodeString(19045, -14391), Messages.getString(decodeString(19067, 1958))
					, ex);
		}

	}

    
	public InputStream getUserAppResourceStream(String resKey, GWUser user, String clientId) {

		String fullKey = buildUserResourceKey(resKey, user.getUsername(), clientId);

		try {
			// The existence check and the read are two separate store calls.
			if (regionalObjectStore.forRegion(null).exists(fullKey) == false) {
				throw new HttpException(404, decodeString(19048, -22165), 
						Messages.getString(decodeString(19048, -22165)));
			}
			// The stream is returned unread; closing it is the caller's job.
			return regionalObjectStore.forRegion(null).getAsInputStream(fullKey);
		} catch (Exception ex) {
			GWMacros.throwIfHE(ex);
			log.error(decodeString(19054, -23055) + resKey + decodeString(19055, 30904) + user.getUsername());
			throw new HttpException(decodeString(19021, -12355), Messages.getString(decodeString(19057, -19201)) 
					, ex);
		}

	}    
    
    
    /**
     * Joins a table prefix, user name, client id and key with no separator. User "ann", client
     * "c7" and key "k" give the prefix followed by "annc7k".
     */
    private String buildUserResourceKey(String resKey, String user, String clientId){
        return decodeString(19068, -29415) + user + "" + clientId + "" + resKey;
        
    }

    /**
     * Exact lookup by key, user name and client id; a null result means no record.
     */
    public GWUserAppResource getUserAppResource(String key, GWUser user, String clientId) {
        
        return database.getUserAppResource(key, user.getUsername(), clientId);
        
    }
    
    /**
     * Looks up by key and user name only, without a client id.
     */
    public GWUserAppResource getUserAppResource(String key, GWUser user) {
        
        return database.getUserAppResource(key, user.getUsername());
        
    }    
    
    /**
     * Pages through one client's resources for the user; from and num go unchanged to the
     * database.
     */
    public List<GWUserAppResource> getUserAppResources(GWUser user, String clientId, int from, int num) {
        return database.getUserAppResources(user.getUsername(), clientId, from, num);        
    }
    
    public int getNumUserAppResources(GWUser user, String clientId) {
        
        return database.getNumUserAppResources(user.getUsername(), clientId);
        
    }
    
    /**
     * Pages through the user's resources without a client filter.
     */
    public List<GWUserAppResource> getAllUserResources(GWUser user, int from, int num){
        
        return database.getAllUserResources(user.getUsername(), from, num);
        
    }
    
    public int getNumAllUserResources(GWUser user){
        
        return database.getNumAllUserResources(user.getUsername());
        
    }    
    
    /**
     * tempDir must be set first, because new File(null) throws a NullPointerException. mkdirs
     * creates missing parents and its result is ignored. Only a path is returned; no file is
     * created until the caller writes to it.
     */
    protected File getUniqueFile() {
        
        File myTempDir = new File(tempDir);
        myTempDir.mkdirs();
        File ret = new File(myTempDir, GWUtil.getUniqueId());
        return ret;
    }

    /**
     * @param regionalObjectStore the regionalObjectStore to set
     */
    public void setRegionalObjectStore(ObjectStoreMaker regionalObjectStore) {
        this.regionalObjectStore = regionalObjectStore;
    }

    /**
     * @param virusScanner the virusScanner to set
     */
    public void setVirusScanner(VirusScanner virusScanner) {
        this.virusScanner = virusScanner;
    }

    /**
     * @param database the database to set
     */
    public void setDatabase(GWDatabase database) {
        this.database = database;
    }
    
    public void setTempDir(String tempDir) {
        // A relative path is resolved against the process working directory when the setter runs,
        // so later working-directory changes do not move it.
        this.tempDir = new File(tempDir).getAbsolutePath();
    }
    
    public void setScanForAntiVirus(boolean scanForAntiVirus) {
        this.scanForAntiVirus = scanForAntiVirus;
    }    
    
    public void setUserAppResourceFileSizeLimit(int userAppResourceFileSizeLimit){
        // The argument is in kilobytes: 51200 becomes 52,428,800 bytes. Values above 2,097,151
        // overflow the int product.
        this.userAppResourceFileSizeLimit = userAppResourceFileSizeLimit*1024;        
    }
    
    public void setAuditMessageBroadcaster(GWJobMessageBroadcaster auditMessageBroadcaster) {
        this.auditMessageBroadcaster = auditMessageBroadcaster;
    }
    
	/**
	 * Static, so one value is shared by every instance and thread; the static initializer assigns
	 * it before it builds the table.
	 */
	private static String threadContext;

	public static void setThreadContext(String threadContext) {
		FileResourceManager.threadContext = threadContext;
	}
	
	public static String getThreadContext() {
		return threadContext;
	}

	// decodes the string table entry for the given index and key, caching the result
	private static String decodeString(int int1, int int2) {
		// The index is the low 16 bits of int1 XOR 0x4a6b: 19051 gives 0. It must land in 0..43 or
		// the array access throws.
		int i = ((int1 ^ 0x4a6b) & 0xffff);
		// Only the index is cached, so the first call for an index fixes the result, and int2 on
		// later calls with that index is ignored.
		if(decodedStrings[i] == null) {
			// A null table entry is treated as an empty char array, which leaves nothing to
			// transform.
			char[] arr = (encodedStrings[i] == null ? "" : encodedStrings[i]).toCharArray();
			int seed;
			// The seed comes from the low byte of the entry's first char through a 256-way table;
			// an empty entry uses case 0, and byte 255 falls to default.
			switch ((arr.length == 0 ? 0 : arr[0] & 0xff)) {
				case 0: seed = 63; break;
				case 1: seed = 89; break;
				case 2: seed = 18; break;
				case 3: seed = 22; break;
				case 4: seed = 193; break;
				case 5: seed = 191; break;
				case 6: seed = 165; break;
				case 7: seed = 29; break;
				case 8: seed = 185; break;
				case 9: seed = 71; break;
				case 10: seed = 197; break;
				case 11: seed = 133; break;
				case 12: seed = 232; break;
				case 13: seed = 91; break;
				case 14: seed = 31; break;
				case 15: seed = 227; break;
				case 16: seed = 145; break;
				case 17: seed = 30; break;
				case 18: seed = 157; break;
				case 19: seed = 233; break;
				case 20: seed = 205; break;
				case 21: seed = 179; break;
				case 22: seed = 180; break;
				case 23: seed = 112; break;
				case 24: seed = 110; break;
				case 25: seed = 20; break;
				case 26: seed = 36; break;
				case 27: seed = 211; break;
				case 28: seed = 21; break;
				case 29: seed = 76; break;
				case 30: seed = 130; break;
				case 31: seed = 17; break;
				case 32: seed = 57; break;
				case 33: seed = 244; break;
				case 34: seed = 87; break;
				case 35: seed = 8; break;
				case 36: seed = 105; break;
				case 37: seed = 102; break;
				case 38: seed = 50; break;
				case 39: seed = 146; break;
				case 40: seed = 239; break;
				case 41: seed = 107; break;
				case 42: seed = 150; break;
				case 43: seed = 247; break;
				case 44: seed = 5; break;
				case 45: seed = 43; break;
				case 46: seed = 33; break;
				case 47: seed = 135; break;
				case 48: seed = 234; break;
				case 49: seed = 92; break;
				case 50: seed = 168; break;
				case 51: seed = 151; break;
				case 52: seed = 170; break;
				case 53: seed = 74; break;
				case 54: seed = 248; break;
				case 55: seed = 169; break;
				case 56: seed = 250; break;
				case 57: seed = 82; break;
				case 58: seed = 106; break;
				case 59: seed = 125; break;
				case 60: seed = 253; break;
				case 61: seed = 131; break;
				case 62: seed = 62; break;
				case 63: seed = 164; break;
				case 64: seed = 226; break;
				case 65: seed = 171; break;
				case 66: seed = 96; break;
				case 67: seed = 7; break;
				case 68: seed = 124; break;
				case 69: seed = 48; break;
				case 70: seed = 111; break;
				case 71: seed = 108; break;
				case 72: seed = 12; break;
				case 73: seed = 115; break;
				case 74: seed = 55; break;
				case 75: seed = 39; break;
				case 76: seed = 188; break;
				case 77: seed = 166; break;
				case 78: seed = 32; break;
				case 79: seed = 158; break;
				case 80: seed = 143; break;
				case 81: seed = 59; break;
				case 82: seed = 25; break;
				case 83: seed = 192; break;
				case 84: seed = 103; break;
				case 85: seed = 88; break;
				case 86: seed = 19; break;
				case 87: seed = 229; break;
				case 88: seed = 200; break;
				case 89: seed = 72; break;
				case 90: seed = 189; break;
				case 91: seed = 139; break;
				case 92: seed = 9; break;
				case 93: seed = 97; break;
				case 94: seed = 101; break;
				case 95: seed = 243; break;
				case 96: seed = 90; break;
				case 97: seed = 176; break;
				case 98: seed = 209; break;
				case 99: seed = 109; break;
				case 100: seed = 116; break;
				case 101: seed = 198; break;
				case 102: seed = 86; break;
				case 103: seed = 172; break;
				case 104: seed = 252; break;
				case 105: seed = 231; break;
				case 106: seed = 79; break;
				case 107: seed = 167; break;
				case 108: seed = 222; break;
				case 109: seed = 38; break;
				case 110: seed = 69; break;
				case 111: seed = 122; break;
				case 112: seed = 120; break;
				case 113: seed = 177; break;
				case 114: seed = 237; break;
				case 115: seed = 27; break;
				case 116: seed = 6; break;
				case 117: seed = 64; break;
				case 118: seed = 47; break;
				case 119: seed = 137; break;
				case 120: seed = 255; break;
				case 121: seed = 230; break;
				case 122: seed = 13; break;
				case 123: seed = 235; break;
				case 124: seed = 174; break;
				case 125: seed = 161; break;
				case 126: seed = 1; break;
				case 127: seed = 152; break;
				case 128: seed = 147; break;
				case 129: seed = 160; break;
				case 130: seed = 217; break;
				case 131: seed = 3; break;
				case 132: seed = 134; break;
				case 133: seed = 182; break;
				case 134: seed = 136; break;
				case 135: seed = 195; break;
				case 136: seed = 181; break;
				case 137: seed = 126; break;
				case 138: seed = 41; break;
				case 139: seed = 254; break;
				case 140: seed = 210; break;
				case 141: seed = 77; break;
				case 142: seed = 242; break;
				case 143: seed = 42; break;
				case 144: seed = 221; break;
				case 145: seed = 240; break;
				case 146: seed = 208; break;
				case 147: seed = 56; break;
				case 148: seed = 149; break;
				case 149: seed = 73; break;
				case 150: seed = 215; break;
				case 151: seed = 23; break;
				case 152: seed = 187; break;
				case 153: seed = 213; break;
				case 154: seed = 203; break;
				case 155: seed = 84; break;
				case 156: seed = 104; break;
				case 157: seed = 53; break;
				case 158: seed = 83; break;
				case 159: seed = 94; break;
				case 160: seed = 159; break;
				case 161: seed = 14; break;
				case 162: seed = 216; break;
				case 163: seed = 173; break;
				case 164: seed = 34; break;
				case 165: seed = 236; break;
				case 166: seed = 132; break;
				case 167: seed = 28; break;
				case 168: seed = 162; break;
				case 169: seed = 212; break;
				case 170: seed = 194; break;
				case 171: seed = 201; break;
				case 172: seed = 241; break;
				case 173: seed = 155; break;
				case 174: seed = 40; break;
				case 175: seed = 127; break;
				case 176: seed = 99; break;
				case 177: seed = 223; break;
				case 178: seed = 37; break;
				case 179: seed = 61; break;
				case 180: seed = 65; break;
				case 181: seed = 52; break;
				case 182: seed = 26; break;
				case 183: seed = 98; break;
				case 184: seed = 49; break;
				case 185: seed = 206; break;
				case 186: seed = 46; break;
				case 187: seed = 114; break;
				case 188: seed = 153; break;
				case 189: seed = 60; break;
				case 190: seed = 204; break;
				case 191: seed = 183; break;
				case 192: seed = 93; break;
				case 193: seed = 11; break;
				case 194: seed = 121; break;
				case 195: seed = 249; break;
				case 196: seed = 163; break;
				case 197: seed = 154; break;
				case 198: seed = 156; break;
				case 199: seed = 219; break;
				case 200: seed = 80; break;
				case 201: seed = 207; break;
				case 202: seed = 178; break;
				case 203: seed = 238; break;
				case 204: seed = 144; break;
				case 205: seed = 246; break;
				case 206: seed = 4; break;
				case 207: seed = 129; break;
				case 208: seed = 58; break;
				case 209: seed = 218; break;
				case 210: seed = 100; break;
				case 211: seed = 45; break;
				case 212: seed = 0; break;
				case 213: seed = 190; break;
				case 214: seed = 123; break;
				case 215: seed = 138; break;
				case 216: seed = 81; break;
				case 217: seed = 54; break;
				case 218: seed = 68; break;
				case 219: seed = 75; break;
				case 220: seed = 224; break;
				case 221: seed = 196; break;
				case 222: seed = 66; break;
				case 223: seed = 117; break;
				case 224: seed = 186; break;
				case 225: seed = 16; break;
				case 226: seed = 95; break;
				case 227: seed = 2; break;
				case 228: seed = 15; break;
				case 229: seed = 184; break;
				case 230: seed = 251; break;
				case 231: seed = 202; break;
				case 232: seed = 199; break;
				case 233: seed = 214; break;
				case 234: seed = 225; break;
				case 235: seed = 142; break;
				case 236: seed = 245; break;
				case 237: seed = 44; break;
				case 238: seed = 24; break;
				case 239: seed = 140; break;
				case 240: seed = 85; break;
				case 241: seed = 70; break;
				case 242: seed = 228; break;
				case 243: seed = 141; break;
				case 244: seed = 78; break;
				case 245: seed = 113; break;
				case 246: seed = 51; break;
				case 247: seed = 119; break;
				case 248: seed = 67; break;
				case 249: seed = 220; break;
				case 250: seed = 10; break;
				case 251: seed = 118; break;
				case 252: seed = 128; break;
				case 253: seed = 148; break;
				case 254: seed = 175; break;
				default: seed = 35; break;
			}
			// k is the low byte of int2 minus the seed, wrapped into 0..255. A low byte of 9 and
			// seed 89 give 9 - 89 + 256 = 176.
			int k = ((int2 & 0xff) - seed);
			if(k < 0) k += 256;
			// k2 uses bits 8 to 15 of int2 the same way, so the two keys come from different bytes
			// of the same argument.
			int k2 = ((((int2 & 0xffff)) >>> 8) - seed);
			if(k2 < 0) k2 += 256;
			for(int i2 = 0; i2<arr .length; i2++) {
				// Even positions use k and odd positions use k2, so each key runs as its own chain
				// over every other char.
				if(i2%2==0) {
					arr [i2]^=k;
					// Rotates the key right by 3 within 8 bits, then XORs it with the char just
					// produced, so every later char on this chain depends on the earlier ones.
					k=((k>>>3 | k<<5)^arr[i2]) & 0xff;
				} else {
					arr [i2]^=k2;
					k2=((k2>>>3 | k2<<5)^arr [i2]) & 0xff;
				}
			}
			// Interning lets equal results share one String instance, which the cache then keeps
			// for the life of the class.
			decodedStrings[i] = new String(arr).intern();
		}
		return decodedStrings[i];
	}

	/**
	 * Raw table entries filled by the static initializer; decodeString reads them by index and
	 * never writes them.
	 */
	private static final String encodedStrings[];
	/**
	 * Cache parallel to encodedStrings, with the same 44 slots; a null slot means not yet
	 * computed.
	 */
	private static final String decodedStrings[];

	// loads the encoded string table from its two packed blocks
	static {
		// The 44 slots bound the parts the loop may store; storing more would throw
		// ArrayIndexOutOfBoundsException.
		String[] strings = new String[44];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		// First block: the first part is 17 chars long and is unmasked with partKey 118.
		char partLength = 17;
		int pos = -1;
		int partKey = 118;
		boolean lastBlob = false;
		setThreadContext("");
		while (true) {
			pos++;
			// Both substring bounds are clamped to the blob length, so a part running past the end
			// is cut short instead of throwing.
			char[] chars = blob.substring(Math.min(pos, blob.length()), Math.min(pos + partLength, blob.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// Each char is XORed with partKey XOR a mask that cycles through seven values by
				// position within the part.
				switch (j % 7) {
					case 0: mask = 110; break;
					case 1: mask = 61; break;
					case 2: mask = 49; break;
					case 3: mask = 10; break;
					case 4: mask = 113; break;
					case 5: mask = 85; break;
					default: mask = 121; break;
				}
				chars[j] ^= (partKey ^ mask);
			}
			// Each processed part fills the next slot in order, so a slot's index follows from its
			// position across both blocks.
			strings[count++] = new String(chars).intern();
			if ((pos += partLength) < blobLength) {
				// The char right after a part holds the next part's length, and the pos++ at the
				// loop top then steps over that length char.
				partLength = blob.charAt(pos);
				continue;
			}
			// The second time the current block is used up, the loop stops.
			if (lastBlob) {
				break;
			}
			// Switches to the second block, whose first part is 8 chars long and is unmasked with
			// partKey 59.
			lastBlob = true;
			blob = "";
			blobLength = "".length();
			partLength = 8;
			pos = -1;
			partKey = 59;
		}
		// The array becomes the table even if fewer than 44 slots were filled; unfilled slots stay
		// null, which decodeString treats as empty.
		encodedStrings = strings;
		// The cache starts all null, so each entry is computed on its first request rather than at
		// class load.
		decodedStrings = new String[44];
	}

}
