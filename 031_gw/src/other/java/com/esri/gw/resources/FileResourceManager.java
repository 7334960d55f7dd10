/*
 * Stores per-account files in an object store and records each one as a database row keyed by
 * account id and resource key. Text content and uploaded items are first written to a uniquely
 * named file under tempDir, then handed to the File overload, which optionally virus-scans,
 * replaces any existing row and uploads the file under a path built from strings[0], the account
 * id and the key; the temporary file is deleted afterwards. Reads and deletes rebuild the same
 * path and check that it exists first. The object store, database, scanner and temp directory come
 * in through setters and must be set before the methods that use them.
 */
package com.esri.gw.resources;

import com.esri.gw.HttpException;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.virusscan.VirusScanner;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages our disk resources for the server.  Each resource is associated with a database
 * record (the resource key being one part of the primary key) and is mapped to a file.
 * <p>
 * Files are stored by the object store with a key of the form {prefix}{accountid}{key}
 *
 */
public class FileResourceManager {
    private static final Log log = LogFactory.getLog(FileResourceManager.class);
    protected static final String ACCOUNTRESOURCEDIR;
    /**
     * When true, the File overload calls virusScanner.scan before touching the database, so a scan
     * failure stores nothing and virusScanner must then be set.
     */
    protected boolean scanForAntiVirus = false;
    protected IObjectStore objectStore;
    protected VirusScanner virusScanner;
    protected GWDatabase database;
    protected String tempDir;
    /**
     * Index 0 is the object-store path prefix; indexes 1 to 5 serve as error and log messages.
     */
    private static final String[] strings;

    static {
        ACCOUNTRESOURCEDIR = decode("");
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        strings = decoded;
    }

    // Decodes an XOR-obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            // Keys cycle 121, 121, 17, 126, 80 by index modulo 5, so positions 0 and 1 share key
            // 121.
            switch (i % 5) {
                case 0:
                    k = 121;
                    break;
                case 1:
                    k = 121;
                    break;
                case 2:
                    k = 17;
                    break;
                case 3:
                    k = 126;
                    break;
                default:
                    k = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    public FileResourceManager() {
    }

    /**
     * Add a resource associated with an account.  If the content is null, nothing is added.
     */
    public void addAccountFileResource(String key, String content, GWAccount account) {
        File file = null;
        boolean pending = false;
        // pending stays true only when an exception escapes after it is set, so the finally block
        // deletes a partly written temp file; on normal completion the same file is deleted after
        // the try instead.
        try {
            pending = true;
            if (content != null) {
                file = this.getUniqueFile();
                FileUtils.writeStringToFile(file, content);
                this.addAccountFileResource(key, file, account);
                pending = false;
            } else {
                pending = false;
            }
        } catch (Exception e) {
            // Every failure, including an HttpException from the File overload, is rewrapped with
            // the same message.
            throw new HttpException(strings[1], e);
        } finally {
            if (pending) {
                if (file != null) {
                    file.delete();
                }

            }
        }

        // Reached only on success, once the File overload has returned, so the temp copy is no
        // longer needed.
        if (file != null) {
            file.delete();
        }

    }

    /**
     * Add a resource associated with an account.  If the FileItem is null, nothing is added.
     */
    public void addAccountFileResource(String key, FileItem file, GWAccount account) {
        File f = null;
        boolean pending = false;

        // Same flow as the String overload, except that FileItem.write copies the upload into the
        // temp file.
        try {
            pending = true;
            if (file != null) {
                f = this.getUniqueFile();
                file.write(f);
                this.addAccountFileResource(key, f, account);
                pending = false;
            } else {
                pending = false;
            }
        } catch (Exception e) {
            throw new HttpException(strings[1], e);
        } finally {
            if (pending) {
                if (f != null) {
                    f.delete();
                }

            }
        }

        // Runs only when no exception escaped, mirroring the cleanup in the String overload.
        if (f != null) {
            f.delete();
        }

    }

public static boolean sharedFlag;
    /**
     * Add an account file resource.  If a file already exists with the same key, it will be replaced.
     */
    public void addAccountFileResource(String key, File file, GWAccount account) {
boolean prevShared = sharedFlag;
try {
            if (this.scanForAntiVirus) {
                this.virusScanner.scan(file);
            }

            // The size is taken from the local file before upload, so the row records the byte
            // length as written to tempDir.
            GWAccountFileResource obj = new GWAccountFileResource();
            obj.setAccountId(account.getId());
            obj.setKey(key);
            obj.setSize(file.length());
            // The existing row is removed first so the insert below does not meet a duplicate key;
            // the database row is written before the upload, which goes to the same path as any
            // earlier content.
            if (this.getAccountFileResource(key, account) != null) {
                this.database.deleteAccountFileResource(key, account.getId());
            }

            this.database.createAccountFileResource(obj);
            this.objectStore.put(strings[0] + account.getId() + "" + key, FileUtils.openInputStream(file));
        } catch (Exception e) {
            throw new HttpException(strings[1], e);
        }

if (prevShared) Node.sharedFlag= !Node.sharedFlag;
    }

    public void removeAccountFileResource(String key, GWAccount account) {
boolean prevShared = sharedFlag;
        String path = strings[0] + account.getId() + "" + key;

        // The object is deleted before its row. The 404 thrown here is caught below, so which
        // exception leaves depends on GWMacros.throwIfHE; anything it lets through becomes a
        // generic HttpException with strings[4].
        try {
            if (!this.objectStore.exists(path)) {
                throw new HttpException(404, strings[2]);
            }

            this.objectStore.delete(path);
            this.database.deleteAccountFileResource(key, account.getId());
        } catch (Exception e) {
            GWMacros.throwIfHE(e);
            throw new HttpException(strings[4]);
        }
if (Node.sharedFlag) sharedFlag= !prevShared;
    }

    public InputStream getAccountFileResourceStream(String key, GWAccount account) {
        String path = strings[0] + account.getId() + "" + key;

        // The stream is returned open and unread, so the caller owns closing it. A missing path is
        // also logged at error level, since the 404 passes through the same catch.
        try {
            if (!this.objectStore.exists(path)) {
                throw new HttpException(404, strings[2]);
            }

            InputStream stream = this.objectStore.getAsInputStream(path);
            return stream;
        } catch (Exception e) {
            log.error(strings[3], e);
            GWMacros.throwIfHE(e);
            throw new HttpException(strings[3]);
        }
    }

    public InputStream getDefaultAccountFileResourceStream(List<String> defaultKeys) {
boolean prevShared = sharedFlag;
try {
            // List entries are used as full object-store paths, not prefixed like account keys. A
            // null or empty list, or no existing path, logs strings[5] with the list and returns
            // null rather than throwing.
            if (defaultKeys != null && defaultKeys.size() > 0) {
                Iterator iterator = defaultKeys.iterator();

                while(iterator.hasNext()) {
                    String path = (String)iterator.next();
                    if (this.objectStore.exists(path)) {
                        InputStream stream = this.objectStore.getAsInputStream(path);
                        return stream;
                    }
if (prevShared) break;
                }
            }

            log.info(strings[5] + defaultKeys);
            return null;
        } catch (Exception e) {
            log.error(strings[3], e);
            GWMacros.throwIfHE(e);
        }
        // Reached only when throwIfHE returns instead of rethrowing the caught exception.
        throw new HttpException(strings[3]);
    }

    /**
     * The File overload treats any non-null result as an existing resource to replace.
     */
    public GWAccountFileResource getAccountFileResource(String key, GWAccount account) {
        return this.database.getAccountFileResource(key, account.getId());
    }

    /**
     * offset and limit pass straight to the database for paging.
     */
    public List<GWAccountFileResource> getAccountFileResources(GWAccount account, int offset, int limit) {
        return this.database.getAccountFileResourcesForAccount(account.getId(), offset, limit);
    }

    public int getNumAccountFileResources(GWAccount account) {
        return this.database.getNumAccountFileResourcesForAccount(account.getId());
    }

    /**
     * The directory and its parents are created if absent, and the result of mkdirs is not
     * checked; the returned file is only named here, and callers create it by writing to it.
     */
    protected File getUniqueFile() {
        File accountDir = new File(this.getTempDir());
        accountDir.mkdirs();
        return new File(accountDir, GWUtil.getUniqueId());
    }

    public IObjectStore getObjectStore() {
        return this.objectStore;
    }

    public void setObjectStore(IObjectStore value) {
        this.objectStore = value;
    }

    public VirusScanner getVirusScanner() {
        return this.virusScanner;
    }

    public void setVirusScanner(VirusScanner value) {
        this.virusScanner = value;
    }

    public GWDatabase getDatabase() {
        return this.database;
    }

    public void setDatabase(GWDatabase value) {
        this.database = value;
    }

    public String getTempDir() {
        return this.tempDir;
    }

    public void setTempDir(String dir) {
        this.tempDir = dir;
    }

    public boolean isScanForAntiVirus() {
        return this.scanForAntiVirus;
    }

    public void setScanForAntiVirus(boolean scanForAntiVirus) {
        this.scanForAntiVirus = scanForAntiVirus;
    }
}
