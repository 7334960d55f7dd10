/*
 * Keeps portal content on the local file system under one base directory, basedir, and implements
 * the ContentStore operations over it. These cover seeding the folder from template archives,
 * reading and writing configuration, properties and JSON files at fixed relative paths, rewriting
 * helper and item URLs, validating the folder, and copying it for export, backup, import and
 * rollback. Path segments below basedir and many literal values come from decode(), which reads a
 * static string table built once in the static initializer and caches each decoded entry.
 * Unzipping and URL rewriting run on thread pools created for each call.
 */
package com.esri.arcgis.portal.admin.core.store.content;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.persistence.objectstore.IObjectStore;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.discovery.util.ZipUtil;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.AdminResponse;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreConstants;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreMode;
import com.esri.arcgis.portal.admin.core.site.backuprestore.ImportSiteException;
import com.esri.arcgis.portal.admin.core.system.IndexOptions;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.admin.core.util.URLUpdaterCallable;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachineManager;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

public class FileSystemContentStore implements ContentStore {
    /**
     * Instance logger used by most methods; getSiteKeyJson and storeSiteKeyToContent obtain a
     * fresh logger from the same factory instead.
     */
    private Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
                                                               PathLocator.getEtcDir(false),
                                                               PathLocator.getDefaultStatsDir());
    // decoded once at class load; not read elsewhere
    private static final String PRELOADED_STRING;
    /**
     * Pool size for updateItemUrls and the divisor it uses to split the item paths into slices, so
     * changing it changes both the parallelism and the slice sizes.
     */
    private int threadCount = 10;
    ExecutorService executor = Executors.newFixedThreadPool(threadCount);
    CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);
    /**
     * Held only in memory through getContentStoreJson and setContentStoreJson; nothing in this
     * class reads it from or writes it to disk.
     */
    JSONObject contentStoreJson = null;

    /**
     * Names of the template archives, relative to the template directory, that
     * configurePortalSiteContent unzips; its pool gets one thread per entry, and two entries are
     * set in the static initializer.
     */
    private static List<String> templateFiles;

    /**
     * Root folder for every path this store builds. It is package-private, so exportContentStore
     * can read it from the destination store as well.
     */
    String basedir = null;

    // encoded string table, filled at class load and read through decode()
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings: entry i stays null until decode first resolves index i,
     * then holds the interned result that later calls return directly.
     */
    private static final String[] decodedStrings;

    // per-position keys used while unpacking the string table
    private static final int[] CHUNK_KEYS = { 33, 7, 125, 27, 106, 28, 49 };

    // substitution table used by decode(), indexed by the first encoded char
    private static final int[] KEY_TABLE = {
        229, 155, 24, 36, 226, 137, 57, 139, 121, 64,
        22, 173, 109, 49, 141, 210, 67, 73, 46, 78,
        66, 59, 127, 144, 85, 39, 179, 123, 105, 255,
        54, 154, 28, 133, 131, 203, 202, 218, 119, 112,
        62, 113, 92, 71, 245, 134, 43, 2, 247, 204,
        176, 156, 162, 170, 201, 25, 79, 191, 180, 142,
        91, 84, 165, 251, 122, 10, 26, 252, 61, 7,
        65, 33, 117, 138, 220, 167, 128, 195, 227, 108,
        153, 146, 243, 47, 90, 182, 232, 189, 60, 177,
        164, 217, 249, 250, 212, 228, 231, 172, 215, 44,
        50, 81, 207, 48, 3, 160, 18, 244, 196, 174,
        150, 31, 208, 222, 197, 94, 115, 96, 223, 178,
        187, 42, 230, 93, 1, 55, 236, 185, 35, 70,
        124, 0, 254, 17, 77, 183, 152, 213, 238, 98,
        58, 6, 69, 118, 186, 89, 56, 45, 235, 225,
        120, 184, 15, 147, 126, 221, 240, 106, 166, 198,
        143, 102, 76, 168, 27, 205, 75, 19, 206, 80,
        9, 129, 163, 68, 29, 88, 83, 16, 53, 30,
        181, 74, 132, 40, 13, 157, 199, 192, 190, 52,
        34, 11, 233, 32, 175, 111, 224, 4, 145, 169,
        101, 8, 239, 149, 136, 107, 242, 87, 51, 100,
        161, 241, 151, 86, 159, 104, 82, 171, 97, 135,
        130, 214, 125, 253, 12, 103, 63, 234, 188, 219,
        193, 237, 14, 200, 209, 72, 194, 114, 116, 23,
        37, 158, 216, 38, 5, 21, 99, 140, 248, 41,
        110, 95, 211, 148, 246, 20
    };

    static {
        // Holds 81 entries, so every decode index, computed as the id XOR 0x2452, must fall in
        // 0..80; for example id 9288 gives index 26 and id 9218 gives index 80.
        String[] table = new String[81];
        int count = 0;
        String[] packedSources = { "", "" };
        // Length of the first chunk in each phase, written as char literals: ' ' is 32 and '%' is
        // 37. Later chunk lengths are read from the packed data itself.
        int[] firstChunkLengths = { ' ', '%' };
        // Per-phase value that unpackChunk XORs into every char together with CHUNK_KEYS.
        int[] phaseKeys = { 4, 110 };
        for (int phase = 0; phase < packedSources.length; phase++) {
            String packed = packedSources[phase];
            int packedLength = packed.length();
            // Entries from both phases share the single count index, so phase 1 entries continue
            // right after the last phase 0 entry.
            int chunkLength = firstChunkLengths[phase];
            int pos = -1;
            // each chunk after the first is preceded by a char holding its length
            while (true) {
                // The layout is chunk, length char, chunk, length char and so on. pos starts at
                // -1, so the first increment lands on 0 for the first chunk; each later increment
                // steps past the length char. With a first length of 32, the first chunk is
                // [0,32), the char at 32 gives the next length L, and the next chunk is [33,33+L).
                pos++;
                table[count++] = unpackChunk(packed.substring(pos, pos + chunkLength), phaseKeys[phase]);
                pos += chunkLength;
                // Stops when pos reaches or passes the end of the packed string right after a
                // chunk, so a phase must end exactly on a chunk boundary.
                if (pos >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }
        }
        // Must be assigned before any decode call, because decode reads encodedStrings and
        // decodedStrings; the two decode calls below depend on this order.
        encodedStrings = table;
        decodedStrings = new String[81];
        PRELOADED_STRING = decode(9289, 30167);
        // Fills templateFiles with two decoded archive names; Arrays.asList gives a fixed-size
        // list, so callers cannot add or remove entries.
        templateFiles = Arrays.asList(new String[] { decode(9305, -13769), decode(9294, -5304) });
    }

    /**
     * Stores the path as given; nothing is created or checked until one of the configure or
     * validate methods runs.
     */
    public FileSystemContentStore(String basedir) {
        this.basedir = basedir;
    }

    /**
     * Unzips the template content archive into basedir when the folder is new, empty or overWrite
     * is true; any failure, including the empty-path check, is rethrown as
     * UNABLE_TO_UNZIP_PORTAL_CONTENT.
     */
    @Override
    public void configureInitialPortalContent(boolean overWrite){
        boolean doUnzip = false;
        try {
            if (basedir != null && !basedir.isEmpty()) {
                File baseDirFile = new File(basedir);
                if (!baseDirFile.exists()) {
                    // mkdir creates only the last path element, so the parent of basedir must
                    // already exist for this to succeed.
                    baseDirFile.mkdir();
                    doUnzip = true;
                } else {
                    // A folder that exists but has no entries is treated like a new one, so
                    // template content is unpacked into it even when overWrite is false.
                    if (baseDirFile.list().length == 0) {
                        doUnzip = true;
                    } else {
                        if (overWrite) {
                            doUnzip = true;
                        }
                    }
                }
                // The write check runs whether or not unzipping is needed, so an unwritable
                // existing folder also fails this method.
                if (!FileUtil.canWrite(basedir))
                    throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
                if (doUnzip) {
                    logger.log(Level.INFO, AdminLogCode.UNZIPPING_TEMPLATE_CONTENT);
                    // The archive path is the template directory plus two decoded parts joined
                    // directly with no separator between them; when that file does not exist, the
                    // unzip is skipped without any error.
                    String content = PathFinder.getTemplateDir() + File.separator + decode(9306, 2903) + decode(9322, -30736);
                    if (new File(content).exists())
                        ZipUtil.unzip(content, basedir);
                }
            } else {
                // This exception is caught by the handler below and wrapped again, so callers see
                // UNABLE_TO_UNZIP_PORTAL_CONTENT with this exception as its cause.
                throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decode(9308, 31606)).message());
            }
        } catch (Exception e) {
            // Logs the full exception at debug level before wrapping it, so the root cause is kept
            // in the debug log as well as in the cause chain.
            logger.debug(e);
            throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, e);
        }
    }

    /**
     * Creates basedir when it is missing or otherwise requires it to be writable; used by
     * configurePortalSiteContent before it starts unzipping.
     */
    private void ensureBaseDir(File baseDirFile) {
        if (!baseDirFile.exists()) {
            baseDirFile.mkdir();
        } else if (!FileUtil.canWrite(basedir))
            throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
        if (basedir == null || basedir.isEmpty())
            throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decode(9306, 2903)).message());
    }

    @Override
    public void configureInitialPortalContent() {
        // Same as the overloaded version without overwriting, so an existing non-empty folder is
        // left as it is.
        configureInitialPortalContent(false);
    }

    /**
     * Unzips one archive into a target folder and returns null; an archive that does not exist is
     * skipped, so a missing template counts as success.
     */
    private class UnzipTask<T> implements Callable<T> {
        private String source;
        private String target;

        private UnzipTask(String source, String target) {
            this.source = source;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T call() throws Exception {
            if (new File(source).exists()) {
                ZipUtil.unzip(source, target);
            }
            return null;
        }
    }

    /**
     * Unzips every archive in templateFiles into basedir at the same time, one task per archive,
     * and waits for all of them.
     */
    @Override
    public void configurePortalSiteContent() {
        // One thread per template archive, so every archive is unpacked at the same time.
        ExecutorService executor = Executors.newFixedThreadPool(templateFiles.size());
        @SuppressWarnings("unchecked")
        CompletionService<Boolean> completionService = new ExecutorCompletionService<Boolean>(executor);
        File baseDirFile = new File(basedir);

        // Runs before any task is submitted, so the target folder exists when the unzip tasks
        // start.
        ensureBaseDir(baseDirFile);
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean success = false;
                return success;
            }
        };
        try {
            for (String template : templateFiles) {
                String location = PathFinder.getTemplateDir() + File.separator + template;
                // The target is the absolute form of basedir, so each task writes to the same
                // folder however the process working directory is set.
                completionService.submit(new UnzipTask<Boolean>(location, baseDirFile.getAbsolutePath()));
            }
            // take() returns tasks in the order they finish, and get() rethrows a task's failure
            // wrapped in ExecutionException, which the catch below turns into
            // UNABLE_TO_UNZIP_PORTAL_CONTENT; the loop runs once per submitted task so none is
            // left unchecked.
            for (int i = 0; i < templateFiles.size(); i++) {
                completionService.take().get();
            }
        } catch (Exception e) {
            logger.debug(e);
            throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, e);
        } finally {
            // Lets the pool threads end once the tasks are done; without this each call would
            // leave its pool running.
            executor.shutdown();
        }
    }

    /**
     * Configures the initial content and updates the gateway configuration files for the content directory.
     */
    @Override
    public void configureSharingAPI() {
        // Seeds the content folder first, without overwriting, so the gateway settings below point
        // at a folder that already holds content.
        try {
            configureInitialPortalContent();
            EnhancedProperties p = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
            File contentDir = new File(basedir);
            p.setProperty(decode(9333, 29625), decode(9325, 6545));
            // Sets the gateway property for the content location to the absolute path of basedir;
            // the three properties that follow are set to empty strings before save() writes the
            // file.
            p.setProperty(decode(9242, 637), contentDir.getAbsolutePath());
            p.setProperty(decode(9295, -5278), "");
            p.setProperty(decode(9317, 3715), "");
            p.setProperty(decode(9311, -5598), "");
            p.save();
            String _portalXml = PathFinder.getGWConfigPortalXmlFilePath();
            String portalXmlText = FileUtil.readFileAsString(_portalXml);
            // String.replace swaps every literal occurrence of the decoded text, not just the
            // first, and the file is written back only after both replacements.
            portalXmlText = portalXmlText.replace(decode(9243, 5819), decode(9235, 16198));
            portalXmlText = portalXmlText.replace(decode(9318, 10066), decode(9340, -30955));
            FileUtil.writeStringToFile(_portalXml, portalXmlText, true);

            // Second file to edit, found under the portal home directory through three decoded
            // segments; both of its replacements put in the same decoded value.
            _portalXml = PathFinder.getPortalHomeDir() + File.separator + decode(9307, -8487) + File.separator
                         + decode(9281, -16392) + File.separatorChar + decode(9343, 29445);
            portalXmlText = FileUtil.readFileAsString(_portalXml);
            portalXmlText = portalXmlText.replace(decode(9239, -4789),
                                                  decode(9340, -30955));
            portalXmlText = portalXmlText.replace(decode(9334, -27047),
                                                  decode(9340, -30955));
            FileUtil.writeStringToFile(_portalXml, portalXmlText, true);
        } catch (Exception e) {
            logger.debug(e);
            // Any failure from seeding, saving properties or editing either file is logged as
            // SEVERE with its message and rethrown as PortalException, so a partial update may
            // remain on disk.
            logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_REGISTER_PORTAL_DIR.params(decode(9306, 2903),
                                                                                       e.getLocalizedMessage()));
            throw new PortalException(e);
        }
    }

    /**
     * Copies the archived portal config from the config directory into the content directory.
     */
    @Override
    public void storeArchivedPortalConfig() {
        try {
            // Source file in the portal config directory; when it is absent the method does
            // nothing and reports no error.
            String contentPortalSiteConfigJsonPath = PathFinder.getConfigDir() + File.separator
                                                     + decode(9339, 26061);
            File configJson = new File(contentPortalSiteConfigJsonPath);
            if (configJson.exists()) {
                String portalConfigDir = basedir + File.separator + decode(9288, -23601) + File.separator
                                         + decode(9246, -24561);
                // The destination is the same file that getPortalConfigProperties reads and
                // savePortalConfigProperties writes.
                FileUtil.copyFile(configJson.getAbsolutePath(), portalConfigDir + File.separator
                                                                + decode(9320, 25291), true);
            }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    /**
     * Removes two files from a decoded folder under the content folder when they exist; the second
     * one is the file getPortalHAConfigProperties reads.
     */
    @Override
    public void deleteHAConfigFiles() throws Exception {
        String portalConfigDir = basedir + File.separator + decode(9288, -23601) + File.separator
                                 + decode(9310, 6289);
        String contentNodesConfigPath = portalConfigDir + File.separator + decode(9232, 18460);
        File nodesConfig = new File(contentNodesConfigPath);
        try {
            if (nodesConfig.exists()) {
                // The boolean returned by delete() is ignored, so a file that cannot be removed
                // does not stop the method or raise an error.
                nodesConfig.delete();
            }
        } catch (Exception e) {
            // Rethrows the caught exception unchanged, so it reaches the caller as-is.
            throw e;
        }
        String contentPortalHAConfigPath = portalConfigDir + File.separator + decode(9238, -22697);
        File portalHAConfig = new File(contentPortalHAConfigPath);
        try {
            if (portalHAConfig.exists()) {
                portalHAConfig.delete();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reads the properties file that storeArchivedPortalConfig copies in; returns null when the
     * file is missing or cannot be read, with only the message logged at debug level.
     */
    @Override
    public java.util.Properties getPortalConfigProperties() {
        String portalConfigDir = basedir + File.separator + decode(9288, -23601) + File.separator
                                 + decode(9246, -24561) + File.separator + decode(9320, 25291);
        try {
            return ConfigUtil.readPropertiesFromPropertiesFile(portalConfigDir);
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public void savePortalConfigProperties(java.util.Properties properties) {
        String portalConfigDir = basedir + File.separator + decode(9288, -23601) + File.separator
                                 + decode(9246, -24561) + File.separator + decode(9320, 25291);
        try {
            properties.store(new FileWriter(portalConfigDir), decode(9241, -3392));
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
        }
    }

    @Override
    public EnhancedProperties getNodesProperties() {
        try {
            String nodesPropertiesPath = basedir + File.separator + decode(9309, -13427) + File.separator
                                         + decode(9332, -14618) + File.separator + decode(9236, -27885);
            EnhancedProperties p = null;
            if (new File(nodesPropertiesPath).exists()) {
                p = new EnhancedProperties(nodesPropertiesPath);
            }
            return p;
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public void saveNodesProperties(EnhancedProperties properties) {
        try {
            if (properties.getFile() == null) {
                String nodesPropertiesPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                             + decode(9310, 6289) + File.separator + decode(9232, 18460);
                properties.setFile(new File(nodesPropertiesPath));
            }
            properties.save();
        } catch (ConfigurationException e) {
            logger.debug(e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject getPropertiesJson() throws Exception {
        JSONObject jsonObject = null;
        String propertiesjsonPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                    + decode(9246, -24561) + File.separator + decode(9283, -11152);
        if (new File(propertiesjsonPath).exists()) {
            jsonObject = new JSONObject(FileUtil.readFileAsString(propertiesjsonPath));
            return jsonObject;
        }
        return null;
    }

    @Override
    public void SavePropertiesJson(JSONObject propertiesJson) throws Exception {
        String filePath = basedir + File.separator + decode(9288, -23601) + File.separator + decode(9326, -25492)
                          + File.separator + decode(9331, -31293);
        FileUtil.writeStringToFile(filePath, propertiesJson.toString(), true);
    }

    /**
     * Rewrites the helper service URL in the properties file and in the account settings with the new base URL.
     * @param sbaseURL new server baseurl
     */
    @Override
    public void updateHelperServices(String sbaseURL) throws Exception{
        String propertiesjsonPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                    + decode(9246, -24561) + File.separator + decode(9283, -11152);
        if (new File(propertiesjsonPath).exists()) {
            // Reads the same file that getPropertiesJson reads.
            JSONObject propertiesObj = new JSONObject(FileUtil.readFileAsString(propertiesjsonPath));
            if (propertiesObj.has(decode(9335, -15620))) {
                JSONObject jsonObject = propertiesObj.getJSONObject(decode(9280, 14954));
                if (jsonObject != null && jsonObject.has(decode(9233, 32346))) {
                    JSONObject serviceObj = jsonObject.getJSONObject(decode(9328, -26107));
                    if (serviceObj != null) {
                        String oldS = decode(9285, 21715);
                        String surl = serviceObj.getString(decode(9300, 25444));
                        if (surl == null || surl.endsWith(oldS)) {
                            String newurl = decode(9286, -2261) + sbaseURL + oldS;
                            serviceObj.put(decode(9240, -8707), newurl);
                            jsonObject.put(decode(9328, -26107), serviceObj);
                            propertiesObj.put(decode(9280, 14954), jsonObject);
                            FileUtil.writeStringToFile(propertiesjsonPath, propertiesObj.toString(), true);
                        }
                    }
                }
            }
        }
        // Account file path, in which one segment is taken from AdminProperties under a decoded
        // key; getAccountSettings and SaveAccountSettings use the same path.
        String accountPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                    + decode(9324, -25199) + File.separator + AdminProperties.get(decode(9297, 18673)) + File.separator + decode(9316, -19528);
        if (new File(accountPath).exists()) {
                JSONObject accountObj = new JSONObject(FileUtil.readFileAsString(accountPath));
                if (accountObj.has(decode(9280, 14954))) {
                    JSONObject innerAccountObj = accountObj.getJSONObject(decode(9280, 14954));
                    if (innerAccountObj != null && innerAccountObj.has(decode(9328, -26107))) {
                        JSONObject serviceObj = innerAccountObj.getJSONObject(decode(9328, -26107));
                        if (serviceObj != null) {
                            String oldS = decode(9299, -19318);
                            String surl = serviceObj.getString(decode(9240, -8707));
                            if (surl == null || surl.endsWith(oldS)) {
                                // Built like the first rewrite, from this block's own decoded
                                // prefix and suffix, and stored under the same nested keys.
                                String newurl = decode(9341, -19218) + sbaseURL + oldS;
                                serviceObj.put(decode(9240, -8707), newurl);
                                innerAccountObj.put(decode(9328, -26107), serviceObj);
                                accountObj.put(decode(9280, 14954), innerAccountObj);
                                FileUtil.writeStringToFile(accountPath, accountObj.toString(), true);
                            }
                        }
                    }
                }
        }
    }
    /**
     * Helps on updating item urls.
     *
     * @param baseUrl The new base url.
     * @param patterns The urls strings that need to be replaced inside the items.
     *
     * @throws Exception
     */
    @SuppressWarnings("resource")
    @Override
    public void updateItemUrls(String baseUrl, Map<String, String> patterns) throws Exception {
        // Convenience form that always allows the reindex; the three-argument version can still
        // skip it based on the local machine's role.
        updateItemUrls(baseUrl, patterns, false);
    }

    /**
     * Builds a map from each content file under basedir to its tokenized copy, rewrites URLs in
     * them on a thread pool, and may then reindex template items. Errors while reading the list
     * files reach the caller; errors after that are logged as a warning and not thrown.
     */
    @Override
    public void updateItemUrls(String baseUrl, Map<String, String> patterns, boolean skipReIndex)
        throws Exception {
        Map<String, String> fileMap = new HashMap<String, String>();
        // Each listed file names further files; map each of them to its tokenized copy
        BufferedReader fbr = new BufferedReader(new FileReader(PathFinder.getTemplateDir() + File.separator
                                                               + decode(9315, 3972)));
        String fileEntry;
        // Each line of the top-level list file is a path, relative to the template directory, of a
        // second list whose lines are relative content paths.
        while ((fileEntry = fbr.readLine()) != null) {
            fileEntry = fileEntry.replace("", File.separator);
            BufferedReader br = new BufferedReader(new FileReader(PathFinder.getTemplateDir() + File.separator
                                                                  + fileEntry));
            String site;
            while ((site = br.readLine()) != null) {
                site = site.replace("", File.separator);
                // The key joins basedir directly to the line with no separator added, and the
                // value is the same relative path under the tokenized-files directory. A path
                // listed twice yields one map entry, so no file is handed to two threads.
                fileMap.put(basedir + site, PathFinder.getTokenizedFilesDir(false) + File.separator + site);
            }
            br.close();
        }
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);
        try {
            List<String> listOfItemPaths = new ArrayList<String>(fileMap.keySet());
            int count = listOfItemPaths.size();
            // Slice size is count / threadCount rounded up. With 25 paths and 10 threads that is 2
            // plus 1, so 3: slices [0,3) through [21,24), then i = 8 gives [24,27) clamped to
            // [24,25), and i = 9 starts at 27 and stops the loop, so 9 tasks are submitted.
            int itemsPerThread = count / threadCount;
            int extraItems = count % threadCount;
            if (extraItems > 0) {
                itemsPerThread = itemsPerThread + 1;
            }
            int submitted = 0;
            for (int i = 0; i < threadCount; i++) {
                int start = i * itemsPerThread;
                int end = (i + 1) * itemsPerThread;
                // Stops when the earlier slices already cover all paths; with no paths at all, i =
                // 0 stops here and nothing is submitted.
                if (start >= listOfItemPaths.size()) {
                    break;
                }
                // The last thread's slice, or any slice running past the end, is clamped to the
                // list size so no index goes out of range.
                if ((i + 1 == threadCount) || (end > listOfItemPaths.size())) {
                    end = listOfItemPaths.size();
                }
                // subList returns views over one shared list, so the slices must not be changed
                // while the tasks run.
                completionService.submit(new URLUpdaterCallable(listOfItemPaths.subList(start, end), fileMap,
                                                                patterns, logger));
                submitted++;
            }
            // Waits only for tasks actually submitted; each get() rethrows a task failure, which
            // the catch below logs as a warning.
            for (int i = 0; i < submitted; i++) {
                completionService.take().get();
            }
            SiteManager instance = SiteManager.getInstance();
            // The reindex runs only on a configured site, after all URL tasks have finished.
            if (instance.isSiteConfigured()) {
                PortalMachineManager pm = instance.getPortalMachineManager();
                if (pm != null) {
                    // machines with this role skip the reindex
                    PortalMachine pmachine = pm.getPortalMachine(IPUtil.getFQLocalHost());
                    // A local machine whose role matches the decoded value, ignoring case, forces
                    // skipReIndex to true even when the caller passed false.
                    if (pmachine != null && StringUtils.equalsIgnoreCase(pmachine.getRole(), decode(9323, -10120))){
                        skipReIndex = true;
                        logger.debug(decode(9330, -31486));
                    }
                }
                if (!skipReIndex) reindexTemplates();
            }

        } catch (Exception e) {
            logger.debug(e);
            logger.log(Level.WARNING, AdminLogCode.ERROR_AT_CHECK_UPDATE_URL,
                       new String[] { e.getLocalizedMessage() });
        } finally {
            executor.shutdown();
        }
    }    
 

    /**
     * Reindexes, in FILE_MODE, each item listed one per line in a list file in the template
     * directory; missing items are skipped, and the first reindex failure stops the loop and
     * reaches the caller.
     */
    private void reindexTemplates() throws Exception{
        Map<String,String> itemMap = new HashMap<String,String>();
        BufferedReader br = new BufferedReader(new FileReader(PathFinder.getTemplateDir()+ File.separator + decode(9290, -22274)));
        String item;
        while((item = br.readLine()) !=null) {
            File itemPath = new File(PathFinder.getTemplateDir()+ File.separator + item);
            SiteManager instance = SiteManager.getInstance();
            try {    
                if (itemPath.exists()) instance.getSystemManager().reindex(IndexOptions.FILE_MODE, null, itemPath.toString(), false);
            } catch (Exception e) {
                throw e;
            }
        }

    }

    @Override
    public void validateSharedContent() throws Exception {
        try {
            if (!basedir.isEmpty()) {
                if (new File(basedir).exists()) {
                    if (FileUtil.canWrite(basedir)) {
                        String itemsPath = basedir + File.separator + decode(9288, -23601);
                        if (!new File(itemsPath).exists() || !new File(itemsPath).isDirectory()) {
                            throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ITEMS_FOLDER);
                        }
                    } else {
                        throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_WRITE_ACCESS);
                    }

                } else {
                    throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_NOT_EXISTS);
                }
            } else {
                throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_EMPTY);
            }
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * When the product config file exists, passes it with a decoded value and the canonical parent
     * of basedir to ConfigUtil.updateProductConfiguration; when the file does not exist nothing
     * happens.
     */
    @Override
    public void updateProductConfiguration() throws Exception {
        String productFolderPath = null;
        InputStream productStream = null;
        java.io.File productFile = null;
        java.io.File contentDir = null;
        try {
            productFolderPath = PathFinder.getConfigDir() + File.separatorChar + decode(9244, 29439);
            productFile = new java.io.File(productFolderPath);
            if (productFile.exists()) {
                productStream = new FileInputStream(productFile);
                contentDir = new File(basedir).getParentFile();
                // getParentFile returns null when basedir has no parent part, for example the
                // relative name "data"; that case fails with a decoded message followed by
                // basedir.
                if (contentDir == null)
                    throw new PortalException(decode(9291, -15616) + basedir);
                ConfigUtil.updateProductConfiguration(productStream, productFile.getCanonicalPath(),
                                                      decode(9319, 14290),
                                                      contentDir.getCanonicalPath());
            }
        } finally {
            // Closes the stream whether or not the update succeeded; an error while closing is
            // ignored so it cannot hide the original exception.
            try {
                if (productStream != null)
                    productStream.close();
            } catch (Exception e) {
                //do nothing
            }

        }
    }

    @Override
    public boolean validateContentStore() {
        try {
            ConfigUtil.validateDir(decode(9306, 2903), basedir);
            ConfigUtil.validateContentDir(basedir);
        } catch (Exception e) {
            logger.log(Level.SEVERE, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
            return false;
        }
        return true;
    }

    @Override
    public void savePortalHAConfigProperties(EnhancedProperties properties) {
        try {
            if (properties.getFile() == null) {
                String jsonPropertiesPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                            + decode(9310, 6289) + File.separator + decode(9304, -11056);
                properties.setFile(new File(jsonPropertiesPath));
            }
            properties.save();
        } catch (ConfigurationException e) {
            logger.debug(e.getLocalizedMessage());
        }

    }

    @Override
    public EnhancedProperties getPortalHAConfigProperties() {
        try {
            String configPropertiesPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                          + decode(9310, 6289) + File.separator + decode(9238, -22697);
            EnhancedProperties p = null;
            if (new File(configPropertiesPath).exists()) {
                p = new EnhancedProperties(configPropertiesPath);
            }
            return p;
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public JSONObject getSiteKeyJson() {
        String contentKeyJsonPath;
        java.io.File contentKeyJsonFile;
        JSONObject dssObj = null;
        try {
            contentKeyJsonPath = basedir + File.separator + decode(9303, -7335);
            contentKeyJsonFile = new java.io.File(contentKeyJsonPath);
            if (contentKeyJsonFile.exists()) {
                dssObj = new JSONObject(FileUtil.readFileAsString(contentKeyJsonPath));
            }
        } catch (Exception e) {
            LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false),
                                               PathLocator.getDefaultStatsDir()).debug(decode(9247, 11194) + e.getLocalizedMessage());
        }
        return dssObj;
    }

    /**
     * No error checking and no problem if the site key is not stored.
     * @param siteConfig
     */    
    @Override
    public void storeSiteKeyToContent(SiteConfig siteConfig) {
        // The file written here is the same one backupContentStore includes when it copies a full
        // backup.
        try {
            FileUtil.writeStringToFile(basedir + File.separator + decode(9312, 32287), siteConfig.toString(), true);
        } catch (Exception e) {
            LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false),
                                               PathLocator.getDefaultStatsDir()).debug(decode(9292, -24276) + e.getLocalizedMessage());
        }
    }

    @Override
    public void exportContentStore(ContentStore destContentStore, String prefix, List<String> updatedItemIds,
                                   BackupRestoreMode mode, AdminResponse response) throws Exception {
        // Only another FileSystemContentStore can receive the copy, because its basedir is read
        // directly as the destination folder.
        if (!(destContentStore instanceof FileSystemContentStore)) {
            throw new Exception(decode(9321, -31807));
        }
        Set<Path> includeFiles = new HashSet<Path>();
        String localDataDir = "";
        FileSystemContentStore destFSContentStore = (FileSystemContentStore)destContentStore;
        localDataDir = ConfigUtil.normalizeFilePath(basedir, "");
        // always included
        includeFiles.add(Paths.get(localDataDir + File.separator + decode(9288, -23601) + File.separator
                                   + decode(9246, -24561)));
        includeFiles.add(Paths.get(localDataDir + File.separator + decode(9288, -23601) + File.separator
                                   + decode(9329, -23626)));
        includeFiles.add(Paths.get(localDataDir + File.separator + decode(9288, -23601) + File.separator
                                   + decode(9324, -25199)));
        String haConfig = localDataDir + File.separator + decode(9288, -23601) + File.separator
                          + decode(9310, 6289);
        if (new File(haConfig).exists()) {
            includeFiles.add(Paths.get(haConfig));
        }
        String extraDir = localDataDir + File.separator + decode(9288, -23601) + File.separator
                            + decode(9302, 8728);
        if (new File(extraDir).exists()) {
            includeFiles.add(Paths.get(extraDir));
        }

        String emptyItems = "";
        // Item ids that are not found are joined with a decoded separator; ids a, b and c with b
        // and c missing give b, then the separator, then c.
        for (String item : updatedItemIds) {
            String itemPath = localDataDir + File.separator + decode(9288, -23601) + File.separator + item;
            if (new File(itemPath).exists()) {
                includeFiles.add(Paths.get(itemPath));
            } else {
                logger.log(Level.VERBOSE, AdminLogCode.PATH_NOT_FOUND.params(itemPath));
                if (StringUtils.isEmpty(emptyItems)) emptyItems = item;
                else emptyItems += decode(9313, 4812) + item;
            }
        }
        if (StringUtils.isNotEmpty(emptyItems)) {
            logger.log(Level.WARNING, AdminLogCode.CONTENT_ITEM_NOT_FOUND_LIST.params(emptyItems));
            response.addMessage(AdminLogCode.CONTENT_ITEM_NOT_FOUND.message());
            response.setStatus(ResponseStatus.warnings);
        }

        String destLocalDataDir = ConfigUtil.normalizeFilePath(destFSContentStore.basedir, "");
        // Only paths in includeFiles are copied, minus the excluded files list; the destination
        // folder is validated afterwards, and a validation failure reaches the caller.
        ConfigUtil.copyDir(localDataDir, destLocalDataDir, true, includeFiles,
                           Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
        ConfigUtil.validateContentDir(destLocalDataDir);
    }

    @Override
    public JSONObject preImportConfiguration(String backupPath, String objectStore, BackupRestoreMode mode,
                                             String contentStoreJson) throws ImportSiteException {
        JSONObject contentStoreProperties = new JSONObject();
        if (mode == BackupRestoreMode.FULL) {
            // The new name is basedir with the current time in milliseconds appended directly;
            // basedir "/data/content" at time 12345 becomes "/data/content12345".
            String newBasePath = new File(basedir).getPath() + System.currentTimeMillis();
            //rename previous base content
            try {
                FileUtil.renameTo(basedir, newBasePath);
            }catch(Exception e) {
                // A failed rename is only logged at debug level, and the new path is still
                // returned in the properties even though nothing was moved.
                logger.log(Level.DEBUG, AdminLogCode.RENAME_DIR_FAILED.params(basedir));

            }
            contentStoreProperties.put(decode(9342, 3732), decode(9237, -22686));
            contentStoreProperties.put(decode(9338, 14881), decode(9282, 29644));
            contentStoreProperties.put(decode(9296, -6127), newBasePath);
        }
        return contentStoreProperties;
    }

    @Override
    public void importContentStore(String contentImportPath, String contentStoreJson) {
        try {
            logger.log(Level.VERBOSE, CommonLogCode.NO_CODE,
                       new String[] { decode(9284, 31757) });
            try {
                ConfigUtil.copyDir(contentImportPath, basedir, true, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
                logger.log(Level.VERBOSE, CommonLogCode.NO_CODE,
                           new String[] { decode(9301, -9590) });
                ConfigUtil.validateContentDir(basedir);
            } catch (Exception e) {
                //retry
                ConfigUtil.copyDir(contentImportPath, basedir, true);
                ConfigUtil.validateContentDir(basedir);
            }
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
            logger.log(Level.SEVERE, AdminLogCode.COPY_CONTENT_FAILED, e);
            throw new PortalException(AdminLogCode.COPY_CONTENT_FAILED.message(), e);
        }
    }

    @Override
    public boolean isDirUpdateRequired(String backupPath) {
        try {
            String zipFileSiteKey = ConfigUtil.getContentStoreJson(backupPath);
            FileSystemContentStore zipFileDataStore = (FileSystemContentStore)ConfigUtil
                                                                                .validateAndCreateStore(decode(9306, 2903),
                                                                                                        zipFileSiteKey);
            return !(FileUtil.isSameDir(new File(basedir), new File(zipFileDataStore.basedir)));
        } catch (Exception e) {
            logger.log(Level.WARNING, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
            return true;
        }
    }

    @Override
    public String getDBStagingLocation() throws Exception {
        try {
            // The staging folder is a decoded subfolder of basedir, created when missing and
            // validated before its path is returned.
            if (basedir != null && !basedir.isEmpty()) {
                String dbExportFolder = basedir + File.separator + decode(9293, -14835);
                if (!new File(dbExportFolder).exists())
                    new File(dbExportFolder).mkdir();
                ConfigUtil.validateDir(decode(9218, 26634), dbExportFolder);
                return dbExportFolder;
            } else {
                throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decode(9306, 2903)).message());
            }
        } catch (Exception e) {
            // Every failure, including the empty-path case, is rethrown as a PortalException
            // holding only the original message.
            throw new PortalException(e.getLocalizedMessage());
        }
    }

    @Override
    public String getContent(String path) throws Exception {
        try {
            String portalContentPath = resolveContentPath(path);
            if (new File(portalContentPath).exists()) {
                return FileUtil.readFileAsString(portalContentPath);
            }
        } catch (Exception e) {
            logger.log(Level.DEBUG, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
        }
        return null;
    }

    @Override
    public String backupContentStore(String backupDir, String srcContentStoreJson, boolean isBackupRequired) throws Exception {
        String newBasePath = backupDir + File.separator + decode(9306, 2903);
        Set<Path> includeFiles = new HashSet<Path>();
        if (isBackupRequired) {
            Path backupItems = Paths.get(basedir + File.separator + decode(9288, -23601));
            Path backupDirItems = Paths.get(newBasePath + File.separator + decode(9288, -23601));
            // copy only when there is no earlier backup or it holds fewer entries
            if (!backupDirItems.toFile().exists() || backupItems.toFile().list().length > backupDirItems.toFile().list().length){
                Path backupSiteKey = Paths.get(basedir + File.separator + decode(9312, 32287));
                if (backupSiteKey.toFile().exists()) includeFiles.add(backupSiteKey);
                if (backupItems.toFile().exists()) {
                    includeFiles.add(backupItems);
                }
                // When neither the site key nor the content subfolder exists, the whole folder is
                // copied with only the excluded files left out.
                if (includeFiles.size()>0){
                    ConfigUtil.copyDir(basedir, newBasePath, true, includeFiles, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));             
                } else {
                    ConfigUtil.copyDir(basedir, newBasePath, true, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
                }
            } else {
                return newBasePath;
            }
            
        } else {
            String path = File.separator + decode(9288, -23601) + File.separator + decode(9324, -25199);
            includeFiles.add(Paths.get(basedir + path));
            path = File.separator + decode(9288, -23601) + File.separator + decode(9246, -24561);
            includeFiles.add(Paths.get(basedir + path));
            path = File.separator + decode(9288, -23601) + File.separator + decode(9314, -21478);
            includeFiles.add(Paths.get(basedir + path));
            ConfigUtil.copyDir(basedir, newBasePath, true, includeFiles, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
        }
        return newBasePath;
    }

    @Override
    public JSONObject getUpgradeBackupPropertiesJson(String contentBackupLocation) throws Exception {
        String portalContentPath = contentBackupLocation + File.separator + decode(9288, -23601) + File.separator
                                   + decode(9246, -24561) + File.separator + decode(9283, -11152);

        if (new File(portalContentPath).exists()) {
            return new JSONObject(FileUtil.readFileAsString(portalContentPath));
        }
        return null;
    }

    @Override
    public JSONObject getAccountSettings() throws Exception {
        String accountPath = basedir + File.separator + decode(9288, -23601) + File.separator
                                    + decode(9324, -25199) + File.separator + AdminProperties.get(decode(9297, 18673)) + File.separator + decode(9316, -19528);
        if (new File(accountPath).exists()) {
            return  new JSONObject(FileUtil.readFileAsString(accountPath));           
        }
        return null;
    } 
    
   @Override
   public void SaveAccountSettings(JSONObject accountSettingsJson) throws Exception {
        String accountPath = basedir + File.separator + decode(9288, -23601) + File.separator
        + decode(9324, -25199) + File.separator + AdminProperties.get(decode(9297, 18673)) + File.separator + decode(9316, -19528);
        FileUtil.writeStringToFile(accountPath, accountSettingsJson.toString(), true);
   }

   @Override
   public JSONObject getUpgradeBackupAccountSettings(String contentBackupLocation) throws Exception {
    String accountConfigPath = contentBackupLocation + File.separator + decode(9288, -23601) + File.separator
                            + decode(9336, 29237) + File.separator + AdminProperties.get(decode(9327, 22733)) + File.separator + decode(9337, 32486);
        if (new File(accountConfigPath).exists()) {
        return  new JSONObject(FileUtil.readFileAsString(accountConfigPath));           
        }
        return null;
    }

    @Override
    public void putContent(String path, String content) throws Exception {
        try {
            String contentFilePath = resolveContentPath(path);
            java.io.File portalContentFile = new java.io.File(contentFilePath);
            if (portalContentFile.exists() && portalContentFile.isDirectory()) {
                throw new PortalException(decode(9245, 12427) + path
                                          + decode(9298, -11215));
            } else if (!new File(portalContentFile.getParent()).exists()) {
                new File(portalContentFile.getParent()).mkdirs();
            }

            FileUtil.writeStringToFile(portalContentFile.getPath(), content, true);
        } catch (Exception e) {
            logger.log(Level.DEBUG, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
            throw e;
        }
    }

    @Override
    public JSONObject getContentStoreJson() throws Exception {
        return contentStoreJson;
    }

    @Override
    public void setContentStoreJson(JSONObject contentStoreJson) throws Exception {
        this.contentStoreJson = contentStoreJson;
    }

    @Override
    public IObjectStore getObjectStore() {
        return null;
    }

    @Override
    public void putDBStaging(String srcDBStaging) throws Exception {
        String dbStagingLocation = getDBStagingLocation();
        //delete files from dbStagingLocation
        ConfigUtil.cleanDir(dbStagingLocation);
        ConfigUtil.copyDir(srcDBStaging, dbStagingLocation,true);

    }

    @Override
    public void restoreDBFromStaging(String dbDir) throws Exception {
        String dbStagingLocation = getDBStagingLocation();
        java.io.File file = new java.io.File(dbStagingLocation);
        // Copies only when staging is an existing, non-empty directory; otherwise it throws with a
        // decoded message so the restore never runs from empty staging.
        if(file.exists() && file.isDirectory() && file.listFiles().length!=0)
            ConfigUtil.copyDir(dbStagingLocation, dbDir, true);
        else
            throw new PortalException(decode(9234, 10986));
    }

    @Override
    public void rollbackContentStore(String backupKeyPrefix, JSONObject backupContentStoreJson) throws ImportSiteException, Exception {
        // The backup content path is read from the backup JSON under a decoded key; when that
        // value is empty nothing is restored.
        String backupContentPath = backupContentStoreJson.optString(decode(9287, 798));
        if (!StringUtils.isEmpty(backupContentPath)) {
            importContentStore(backupContentPath, backupContentStoreJson.toString());
        }
    }

    /**
     * Joins the caller's path to the content subfolder and rejects any result that normalizes to a
     * location outside it. For example, "../x" normalizes to a sibling of the subfolder and is
     * refused. Path.startsWith compares whole name elements, so a sibling folder whose name merely
     * begins with the same text does not pass. The joined string is returned in its original,
     * unnormalized form.
     */
    private String resolveContentPath(String path) {
        String itemsDirPath = basedir + File.separator + decode(9288, -23601);
        String contentFilePath = itemsDirPath + File.separator + path;
        Path itemsDir = Paths.get(itemsDirPath).toAbsolutePath().normalize();
        Path contentFile = Paths.get(contentFilePath).toAbsolutePath().normalize();
        if (!contentFile.startsWith(itemsDir)) {
            throw new PortalException(AdminLogCode.PATH_NOT_FOUND.params(path).message());
        }
        return contentFilePath;
    }

    /**
     * Reverses the packing of one chunk by XORing each char with phaseKey XOR CHUNK_KEYS[k % 7],
     * so the key pattern repeats every seven chars; the result is interned before it is stored in
     * the table.
     */
    private static String unpackChunk(String chunk, int phaseKey) {
        char[] chars = chunk.toCharArray();
        int k = 0;
        do {
            chars[k] = (char) (chars[k] ^ (phaseKey ^ CHUNK_KEYS[k % 7]));
            k++;
        } while (k < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns table entry id XOR 0x2452, decoding it on first use and caching the result in
     * decodedStrings.
     */
    private static String decode(int id, int seed) {
        int index = (id ^ 0x2452) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The first encoded char's low byte selects the value from KEY_TABLE that is
            // subtracted from both seed bytes.
            int key = KEY_TABLE[chars[0] & 0xff];
            // The seed's low byte feeds the even positions and its second byte feeds the odd ones,
            // each reduced by key modulo 256; a seed of 0x1234 uses 0x34 for even positions and
            // 0x12 for odd ones.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use separate rolling keys fed by the decoded chars
            for (int k = 0; k < chars.length; k++) {
                if (k % 2 == 0) {
                    chars[k] = (char) (chars[k] ^ evenKey);
                    // The next key is the current one rotated right by three bits within a byte,
                    // XORed with the char just decoded and masked to 8 bits; a key of 0x01 rotates
                    // to 0x20 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
                } else {
                    chars[k] = (char) (chars[k] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
                }
            }
            // Cached here so each entry is decoded once; later calls with the same id return this
            // same string whatever seed they pass.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
