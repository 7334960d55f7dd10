/*
 * Keeps a portal's content in a directory tree rooted at basedir, and every read or write builds
 * its file path under that root. Setup methods first unpack template archives or copy a template
 * folder into place, and configureSharingAPI then points gateway property, XML and web.xml
 * settings at the same root. Other methods read and write JSON, properties and text files under
 * fixed subpaths. They also back up, export, import and roll back the tree and stage database
 * files. Path pieces come from the static STRINGS table, built once in the static block before any
 * instance exists.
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
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * This implementation of {@link ContentStore} uses files and directories to maintain the content store
 */
public class FileSystemContentStore implements ContentStore {
    /**
     * Root of the content tree; package-private so exportContentStore and isDirUpdateRequired can
     * read it from another instance after casting it.
     */
    String basedir = null;
    /**
     * Names of the template archives that configurePortalSiteContent unpacks, one pool thread per
     * name.
     */
    private static List<String> templateNames;
    // decoded together with the string table but not used by this class
    private static final String SPARE_STRING;
    /**
     * Lookup table of decoded path segments, property keys, file names and messages; every index
     * the methods use must fall inside it.
     */
    private static final String[] STRINGS;
    /**
     * Shared by most instance methods; a few methods build a fresh logger of the same kind locally
     * instead.
     */
    private Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
            PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    /**
     * Fixed pool of threadCount threads created per instance; updateItemUrls and
     * configurePortalSiteContent each create and shut down their own pool rather than this one.
     */
    ExecutorService executor;
    CompletionService<Void> completionService;
    /**
     * Also decides how many chunks updateItemUrls splits its item list into, as well as the size
     * of its worker pool.
     */
    private int threadCount = 10;
    /**
     * Held only in memory by getContentStoreJson and setContentStoreJson; it stays null until a
     * setter call and is never read from or written to disk.
     */
    JSONObject storeJson = null;

    static {
        // The static block must run first, because STRINGS and templateNames are final or shared
        // and every instance method indexes into them.
        SPARE_STRING = decode("");
        // Each entry is decoded on its own, so an entry's position in this array is the index the
        // methods use.
        STRINGS = decodeAll(new String[] {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
        });
        // Arrays.asList returns a fixed-size list, so templateNames cannot grow or shrink at run
        // time.
        templateNames = Arrays.asList(decodeAll(new String[] { "", "" }));
    }

    /**
     * Returns a new array of the same length with entry i holding decode of input i, so the order
     * of the input is kept.
     */
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        return decoded;
    }

    // XORs each character with a mask chosen by its position
    private static String decode(String encoded) {
        // toCharArray gives a copy, so XORing in place leaves the caller's string untouched.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask repeats every five characters: positions 0, 5 and 10 use 63, position 1
            // uses 60, and position 7 gives 7 % 5 = 2 and so uses 120. XOR with the same mask
            // undoes itself, so applying decode twice returns the input.
            switch (index % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * This method constructs the instance of {@link FileSystemContentStore}
     *
     * @param basedir The base directory that manages the content contained in this content store
     */
    public FileSystemContentStore(String basedir) {
        // Ten threads, since threadCount is initialised to 10 before the constructor body runs.
        this.executor = Executors.newFixedThreadPool(threadCount);
        this.completionService = new ExecutorCompletionService<Void>(executor);
        this.basedir = basedir;
    }

    @Override
    public void configureInitialPortalContent(boolean overWrite) {
        // Set true when unpacking is needed: basedir did not exist, exists but is empty, or
        // overWrite is requested. A non-empty directory without overWrite is left alone.
        boolean businessContentCopied = false;
        try {
            if (basedir == null || basedir.isEmpty()) {
                // Validation happens inside the try, so this PortalException is re-wrapped below
                // as an unzip failure rather than reaching the caller as is.
                throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(STRINGS[95]).message());
            }
            File baseDirFile = new File(basedir);
            if (!baseDirFile.exists()) {
                // mkdir creates only the last path element; it returns false without throwing when
                // the parent is missing, and the write check that follows then decides.
                baseDirFile.mkdir();
                businessContentCopied = true;
            } else {
                if (baseDirFile.list().length == 0) {
                    businessContentCopied = true;
                } else if (overWrite) {
                    businessContentCopied = true;
                }
            }

            // Checked even when nothing will be unpacked, so an existing but read-only directory
            // still fails the call.
            if (!FileUtil.canWrite(basedir)) throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
            if (businessContentCopied) {
                logger.log(Level.INFO, AdminLogCode.UNZIPPING_TEMPLATE_CONTENT);
                String zipSource = PathFinder.getTemplateDir() + File.separator
                        + STRINGS[97] + STRINGS[96];
                //if compressed template file does not exist do not attempt to unzip
                if (new File(zipSource).exists()) {
                    // now uncompress and write the template content archive into the destination folder
                    ZipUtil.unzip(zipSource, new File(basedir).getParent());
                }
            }
        } catch (Exception e) {
            logger.debug(e);
            // Any failure, including the empty-path and write-access checks above, reaches the
            // caller as UNABLE_TO_UNZIP_PORTAL_CONTENT with the original as cause.
            throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, e);
        }
    }

    /**
     * Creates a missing directory, or requires write access to an existing one; the empty-path
     * check on the field runs afterwards.
     */
    private void ensureDirectory(File baseDirFile) {
        if (!baseDirFile.exists()) {
            baseDirFile.mkdir();
        } else if (!FileUtil.canWrite(basedir)) {
            throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
        }
        if (basedir == null || basedir.isEmpty()) {
            throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(STRINGS[29]).message());
        }
    }

    /**
     * This method configures the initial portal content
     */
    @Override
    public void configureInitialPortalContent() {
        File baseDirFile = new File(basedir);
        // Runs outside the try, so its PortalException reaches the caller unchanged, while
        // failures inside the try lose their cause.
        ensureDirectory(baseDirFile);
        try {
            // If mkdir failed and basedir is still not a directory, the method does nothing.
            if (baseDirFile.isDirectory()) {
                final String PORTAL_CONFIG_FILE = PathFinder.getConfigDir() + File.separator
                        + STRINGS[65];
                // The template location is read from a properties file in the config directory, so
                // it can differ from the fixed template directory used for the archive.
                PropertiesConfiguration pc = new PropertiesConfiguration(PORTAL_CONFIG_FILE);
                String parentDir = pc.getString(STRINGS[66]);
                String templatePath = parentDir + File.separator
                        + STRINGS[67];

                // unzip the template archive when the template directory is missing or empty,
                // otherwise copy the template directory into an empty content directory
                File templateDir = new File(templatePath);
                // Two exclusive paths: with no usable template folder, unpack the archive and
                // stop; otherwise copy the template folder, but only into an empty content
                // directory.
                if (!templateDir.exists() || templateDir.list().length == 0) {
                    logger.log(Level.INFO, AdminLogCode.UNZIPPING_TEMPLATE_CONTENT);
                    String zipSource = PathFinder.getTemplateDir() + File.separator
                            + STRINGS[64] + STRINGS[68];

                    //if compressed template file does not exist do not attempt to unzip
                    if (new File(zipSource).exists()) {
                        // now uncompress and write the template content archive into the destination folder
                        ZipUtil.unzip(zipSource, baseDirFile.getParent());
                    }
                    return;
                }

                // A content directory that already has entries is never overwritten from the
                // template folder.
                if (baseDirFile.exists() && baseDirFile.list().length == 0) {
                    logger.log(Level.INFO, AdminLogCode.COPYING_TEMPLATE_CONTENT);
                    FileUtil.copyDir(templatePath, baseDirFile.getAbsolutePath(), true);

                }
            }
        } catch (Exception e) {
            // Wrapped without the original exception, so the cause is not passed on to the caller.
            throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT);
        }
    }

    @Override
    public void configurePortalSiteContent() {
        //Create a fixed thread pool with one thread per template archive.
        ExecutorService executor2 = Executors.newFixedThreadPool(templateNames.size());
        // Results are taken through the completion service in finishing order, not submission
        // order.
        CompletionService<Void> completionService2 = new ExecutorCompletionService<Void>(executor2);
        // Not submitted or called anywhere in this method.
        Callable<Boolean> callable = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return false;
            }
        };

        File baseDirFile = new File(basedir);
        // Same checks as configureInitialPortalContent: the directory is created or must be
        // writable, and basedir must be non-empty.
        ensureDirectory(baseDirFile);
        try {
            for (String template : templateNames) {
                String zipSource = PathFinder.getTemplateDir() + File.separator + template;
                // Like the single-archive path, each archive is extracted into the parent of
                // basedir.
                Callable<Void> st = new UnzipCallable<Void>(zipSource, baseDirFile.getParent());
                completionService2.submit(st);
            }

            // Takes exactly one result per submitted task; get() rethrows a task's failure wrapped
            // in ExecutionException, which the catch below wraps again.
            for (int i = 0; i < templateNames.size(); i++) {
                // The first failed task ends the wait loop, and later tasks may still be running
                // when the pool is shut down.
                completionService2.take().get();
            }
        } catch (Exception e) {
            logger.debug(e);
            throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, e);
        }
        finally {
            //shutdown the executor service now.
            executor2.shutdown();
        }
    }

    /**
     * Inner class so it can be created from the enclosing instance; T is always Void in use, and
     * call returns null.
     */
    private class UnzipCallable<T> implements Callable<T> {
        private String path;
        private String destDir;

        private UnzipCallable(String path, String destDir) {
            this.path = path;
            this.destDir = destDir;
        }

        public T call() throws Exception {
            try {
                // A missing archive is skipped without error, so only extraction failures count as
                // task failures.
                if (new File(path).exists()) {
                    ZipUtil.unzip(path, destDir);
                }
                return null;
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * This method updates the Sharing API configuration to use this content directory.
     */
    @Override
    public void configureSharingAPI() {
        try {
            // Makes sure the content tree exists before settings are pointed at it; a failure
            // there is logged and rethrown as a PortalException below.
            configureInitialPortalContent();

            EnhancedProperties epap = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
            File baseDirFile = new File(basedir);
            epap.setProperty(STRINGS[51],
                    STRINGS[39]);
            // The content root is stored as an absolute path, so a relative basedir is resolved
            // against the working directory at this moment.
            epap.setProperty(STRINGS[38], baseDirFile.getAbsolutePath());
            // Three settings are cleared to empty values rather than removed, and nothing is
            // written until save() runs.
            epap.setProperty(STRINGS[36], "");
            epap.setProperty(STRINGS[37], "");
            epap.setProperty(STRINGS[35], "");
            epap.save();
            String portalxml = PathFinder.getGWConfigPortalXmlFilePath();
            String xmldata = FileUtil.readFileAsString(portalxml);
            // String.replace swaps every literal occurrence; if the search text is absent the file
            // is rewritten unchanged, so running this twice is harmless.
            xmldata = xmldata.replace(STRINGS[46],
                    STRINGS[41]);
            // Runs after the first replacement, so it also sees text that the first one produced.
            xmldata = xmldata.replace(STRINGS[40],
                    STRINGS[34]);
            FileUtil.writeStringToFile(portalxml, xmldata, true);

            // web.xml is located under the portal home directory by three fixed path segments
            // joined with the platform separator.
            String WEBXML = PathFinder.getPortalHomeDir() + File.separator
                    + STRINGS[45] + File.separator
                    + STRINGS[50] + File.separatorChar
                    + STRINGS[42];
            String webxmldata = FileUtil.readFileAsString(WEBXML);
            webxmldata = webxmldata.replace(STRINGS[44],
                    STRINGS[47]);
            webxmldata = webxmldata.replace(STRINGS[43],
                    STRINGS[48]);
            FileUtil.writeStringToFile(WEBXML, webxmldata, true);

        } catch (Exception e) {
            logger.debug(e);
            logger.log(Level.SEVERE,
                    AdminLogCode.FAILED_TO_REGISTER_PORTAL_DIR.params(STRINGS[49], e.getLocalizedMessage()));
            // Every failure is logged as SEVERE with its message and rethrown, so the caller
            // learns that registration stopped part-way.
            throw new PortalException(e);
        }
    }

    @Override
    public void storeArchivedPortalConfig() {
        try {
            File portal_config = new File(PathFinder.getConfigDir() + File.separator +
                    STRINGS[115]);
            // Copying happens only if the config file exists in the config directory; otherwise
            // the call does nothing.
            if (portal_config.exists()) {
                String portal_config_archive = basedir + File.separator + STRINGS[116] + File.separator + STRINGS[118];
                // The copy is written under a fixed archive subfolder of basedir, and the final
                // boolean is passed to FileUtil.copyFile on each call.
                FileUtil.copyFile(portal_config.getAbsolutePath(), portal_config_archive + File.separator + STRINGS[117], true);
            }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public void deleteHAConfigFiles() throws Exception {
        // Both files live in the same folder under basedir; each is deleted only if present.
        String portalHApath = basedir + File.separator + STRINGS[84] +
                File.separator + STRINGS[85];
        String apiFile = portalHApath + File.separator + STRINGS[83];
        File file = new File(apiFile);
        try {
            if (file.exists()) {
                // The boolean result of delete is ignored, so a file that could not be removed
                // does not cause an error.
                file.delete();
            }
        } catch (Exception e) {
            throw e;
        }
        String backupFile = portalHApath + File.separator + STRINGS[86];
        File file1 = new File(backupFile);
        try {
            if (file1.exists()) {
                file1.delete();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public Properties getPortalConfigProperties() {
        // Returns null when the file cannot be read; callers must handle null rather than an empty
        // Properties.
        Properties properties = null;
        String portalConfig = basedir + File.separator + STRINGS[77] +
                File.separator + STRINGS[78] +
                File.separator + STRINGS[79];
        try {
            properties = ConfigUtil.readPropertiesFromPropertiesFile(portalConfig);
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
        }
        return properties;
    }

    @Override
    public void savePortalConfigProperties(Properties properties) {
        // Same folder as getPortalConfigProperties but a separately indexed file name, with a
        // fixed header comment.
        String storeFile = basedir + File.separator + STRINGS[102] +
                File.separator + STRINGS[105] + File.separator +
                STRINGS[103];
        try {
            properties.store(new FileWriter(storeFile), STRINGS[104]);
        } catch (Exception e) {
            // Write failures are only logged at debug level; the caller is not told.
            logger.debug(e.getLocalizedMessage());
        }
    }

    @Override
    public EnhancedProperties getNodesProperties() {
        EnhancedProperties storedProperties = null;
        try {
            String storeFile = basedir + File.separator + STRINGS[80] +
                    File.separator + STRINGS[82] + File.separator +
                    STRINGS[81];
            // Returns null both when the file is absent and when loading fails.
            if (new File(storeFile).exists()) {
                storedProperties = new EnhancedProperties(storeFile);
            }
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
        }
        return storedProperties;
    }

    @Override
    public void saveNodesProperties(EnhancedProperties properties) {
        try {
            // Properties loaded by getNodesProperties already know their file and are saved in
            // place; new ones are first bound to the default path under basedir.
            if (properties.getFile() != null) {
                properties.save();
            } else {
                String storeFile = basedir + File.separator + STRINGS[74] +
                        File.separator + STRINGS[75] + File.separator +
                        STRINGS[76];
                properties.setFile(new File(storeFile));
                properties.save();
            }
        } catch (ConfigurationException e) {
            logger.debug(e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject getPropertiesJson() throws Exception {
        JSONObject object = null;
        String storeFile = basedir + File.separator + STRINGS[70] +
                File.separator + STRINGS[69] + File.separator +
                STRINGS[71];
        File file = new File(storeFile);
        // Null when absent, while malformed JSON throws to the caller, unlike the properties
        // getters.
        if (file.exists()) {
            object = new JSONObject(FileUtil.readFileAsString(storeFile));
        }
        return object;
    }

    @Override
    public void SavePropertiesJson(JSONObject propertiesJson) throws Exception {
        String storeFile = basedir + File.separator + STRINGS[21] +
                File.separator + STRINGS[22] + File.separator +
                STRINGS[20];

        // Overwrites the whole file with the serialised JSON.
        FileUtil.writeStringToFile(storeFile, propertiesJson.toString(), true);
    }


    @Override
    public void updateHelperServices(String sbaseURL) throws Exception {
        String storeFile = basedir + File.separator + STRINGS[127] +
                File.separator + STRINGS[142] + File.separator +
                STRINGS[140];
        File file = new File(storeFile);
        // Each of the two files is handled independently and only if it exists, so one missing
        // file does not stop the other from being updated.
        if (file.exists()) {
            JSONObject mainObject = null;
            JSONObject helperObject = null;
            JSONObject helperUtilFileObject = null;
            String helperServicePathStr = "";
            String untpdatedHelperServicePathStr = null;
            String allowedEndsWith = "";

            mainObject = new JSONObject(FileUtil.readFileAsString(storeFile));
            if (mainObject.has(STRINGS[136])) {
                helperObject = mainObject.getJSONObject(STRINGS[122]);
                if (helperObject != null && helperObject.has(STRINGS[128])) {
                    helperUtilFileObject = helperObject.getJSONObject(STRINGS[132]);

                    if (helperUtilFileObject != null) {
                        allowedEndsWith = STRINGS[133];
                        untpdatedHelperServicePathStr = helperUtilFileObject.getString(STRINGS[119]);
                        // The URL is rewritten when it is null or already ends with the expected
                        // suffix; a value with any other ending is left as the user set it. The
                        // new value is a fixed prefix, then sbaseURL, then that suffix.
                        if (untpdatedHelperServicePathStr == null || untpdatedHelperServicePathStr.endsWith(allowedEndsWith)) {
                            helperServicePathStr = STRINGS[144] + sbaseURL + allowedEndsWith;
                            helperUtilFileObject.put(STRINGS[137], helperServicePathStr);
                            helperObject.put(STRINGS[141], helperUtilFileObject);
                            mainObject.put(STRINGS[138], helperObject);
                            // The file is rewritten only when a change was made.
                            FileUtil.writeStringToFile(storeFile, mainObject.toString(), true);
                        }
                    }
                }
            }
        }
        String portalgWjsonFile = basedir + File.separator + STRINGS[125] +
                File.separator + STRINGS[131] + File.separator +
                AdminProperties.get(STRINGS[124]) + File.separator + STRINGS[139];
        File portalgWfile = new File(portalgWjsonFile);
        if (portalgWfile.exists()) {
            JSONObject mainObject = null;
            JSONObject helperObject = null;
            JSONObject helperUtilFileObject = null;
            String helperServicePathStr = "";
            String untpdatedHelperServicePathStr = null;
            String allowedEndsWith = "";

            mainObject = new JSONObject(FileUtil.readFileAsString(portalgWjsonFile));
            if (mainObject.has(STRINGS[123])) {
                helperObject = mainObject.getJSONObject(STRINGS[130]);
                if (helperObject != null && helperObject.has(STRINGS[145])) {
                    helperUtilFileObject = helperObject.getJSONObject(STRINGS[126]);

                    if (helperUtilFileObject != null) {
                        allowedEndsWith = STRINGS[134];
                        untpdatedHelperServicePathStr = helperUtilFileObject.getString(STRINGS[143]);
                        // Same rule as the first file, with its own prefix and suffix.
                        if (untpdatedHelperServicePathStr == null || untpdatedHelperServicePathStr.endsWith(allowedEndsWith)) {
                            helperServicePathStr = STRINGS[120] +
                                    sbaseURL + allowedEndsWith;
                            helperUtilFileObject.put(STRINGS[129], helperServicePathStr);
                            helperObject.put(STRINGS[121], helperUtilFileObject);
                            mainObject.put(STRINGS[135], helperObject);
                            FileUtil.writeStringToFile(portalgWjsonFile, mainObject.toString(), true);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void updateItemUrls(String baseUrl, Map<String, String> patterns) throws Exception {
        String line = null;
        Map<String, String> items = new HashMap<String, String>();
        // The list file holds one relative path per line; each becomes a pair mapping the file
        // under basedir to its copy under the tokenized-files directory.
        BufferedReader reader = new BufferedReader(new FileReader(PathFinder.getTemplateDir() + File.separator +
                STRINGS[113]));
        while ((line = reader.readLine()) != null) {
            line = line.replace("", File.separator);
            String item = basedir + line;
            String dest = PathFinder.getTokenizedFilesDir(false) + File.separator + line;
            // A HashMap, so repeated lines collapse into one entry and the key order is not fixed.
            items.put(item, dest);

        }
        // Reading errors before this close propagate to the caller; only the later work is caught.
        reader.close();

        //Create a fixed thread pool
        ExecutorService executor = Executors.newFixedThreadPool(this.threadCount);
        CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);
        try {
            List<String> itemKeys = new ArrayList<String>(items.keySet());
            // Ceiling division: with 25 items and 10 threads, 25 / 10 = 2, the remainder 5 raises
            // it to 3 items per chunk.
            int split = itemKeys.size() / this.threadCount;
            int mod = itemKeys.size() % this.threadCount;
            if (mod > 0) split++;

            int submitted = 0;
            // With 25 items and chunks of 3, chunks start at 0, 3, …, 24; chunk 8 ends at 27 and
            // is cut to 25, and chunk 9 starts at 27 and stops the loop, so 9 tasks run. With no
            // items the split is 0 and the loop stops at once.
            for (int i = 0; i < this.threadCount; i++) {
                int startIdx = i * split;
                int endIdx = (i + 1) * split;
                if (startIdx >= itemKeys.size()) {
                    break;
                }
                if (endIdx > itemKeys.size() || i + 1 == this.threadCount) {
                    endIdx = itemKeys.size();
                }
                // subList is a view of itemKeys, so the list must not change while tasks run; the
                // whole item map and patterns are shared by every task.
                Callable<Void> cThread = new URLUpdaterCallable(itemKeys.subList(startIdx, endIdx), items, patterns,
                        logger);
                completionService.submit(cThread);
                submitted++;

            }

            // Waits for exactly the number of tasks submitted, which can be fewer than
            // threadCount.
            for (int i = 0; i < submitted; i++) {
                completionService.take().get();

            }

            // Reindexing happens only after all URL updates are done and only on a configured
            // site.
            if (SiteManager.getInstance().isSiteConfigured()) {
                // skip the reindex when this machine has the configured role
                boolean skipReindex = false;
                PortalMachineManager pmm = SiteManager.getInstance().getPortalMachineManager();
                if (pmm != null) {
                    PortalMachine pm = pmm.getPortalMachine(IPUtil.getFQLocalHost());
                    // Compared ignoring case; a machine with no manager entry or another role
                    // still reindexes.
                    if (pm != null && StringUtils.equalsIgnoreCase(pm.getRole(),
                            STRINGS[114])) {
                        skipReindex = true;
                        logger.debug(STRINGS[112]);
                    }
                }

                if (!skipReindex) {
                    reindexTemplateContent();
                }
            }

        } catch (Exception e) {
            logger.debug(e);
            logger.log(Level.WARNING, AdminLogCode.ERROR_AT_CHECK_UPDATE_URL, e.getLocalizedMessage());
        } finally {
            executor.shutdown();
        }

    }

    private void reindexTemplateContent() {
        File templateContentFolder =
                new File(PathFinder.getTemplateDir() + File.separator + STRINGS[109]);
        SiteManager siteManager = SiteManager.getInstance();
        try {
            // Only the template content folder is reindexed, in file mode, and only if it exists.
            if (templateContentFolder.exists()) {
                siteManager.getSystemManager().
                        reindex(IndexOptions.FILE_MODE, null, templateContentFolder.toString(), false);
            }
        } catch (PortalException pe) {
            throw pe;
        }
    }


    @Override
    public void validateSharedContent() throws Exception {

        // The checks run in a fixed order, so the caller gets the first failing reason: empty
        // path, missing folder, no write access, then a missing items subfolder.
        if (this.basedir.isEmpty()) {
            throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_EMPTY);
        }

        if (!new File(this.basedir).exists()) {
            throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_NOT_EXISTS);
        }

        if (!FileUtil.canWrite(this.basedir)) {
            throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_WRITE_ACCESS);
        }

        String portalContent = this.basedir + File.separator + STRINGS[110];
        // The subfolder must exist and be a directory; a plain file with that name fails too.
        if (!new File(portalContent).exists() || !new File(portalContent).isDirectory()) {
            throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ITEMS_FOLDER);
        }
    }

    @Override
    public void updateProductConfiguration() throws Exception {

        InputStream is = null;
        try {
            File key = new File(PathFinder.getConfigDir() + File.separatorChar
                    + STRINGS[92]);
            // Without the key file in the config directory, the method does nothing.
            if (key.exists()) {
                is = new FileInputStream(key);


                File cDir = new File(basedir).getParentFile();
                // The content root's parent directory is required, because the product
                // configuration is updated against it.
                if (cDir == null) {
                    throw new PortalException(STRINGS[93] + basedir);
                }
                ConfigUtil.updateProductConfiguration(is,
                        key.getCanonicalPath(),
                        STRINGS[94],
                        cDir.getCanonicalPath());
            }
        } finally {
            // The stream is closed whatever happens, and close errors are ignored so they cannot
            // hide an earlier exception.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public boolean validateContentStore() {
        // Starts true and becomes false if validateSharedContent throws or basedir is an existing
        // but empty directory.
        boolean b_validate = true;
        File localContentDir = new File(basedir);
        try {
            validateSharedContent();
        } catch (Exception e) {
            Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
                    PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
            logger.log(Level.SEVERE, AdminLogCode.SITE_INITIALIZED_BUT_CONTENT_NOT_ACCESSIBLE);
            b_validate = false;
        }
        // Checked even after validation passed, so an empty but writable content folder with an
        // items subfolder check passed still fails here only if it has no entries.
        if (localContentDir.isDirectory() && localContentDir.list().length == 0) {
            b_validate = false;
        }
        if (!b_validate) {
            Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
                    PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
            logger.log(Level.SEVERE, AdminLogCode.SITE_INITIALIZED_BUT_CONTENT_NOT_ACCESSIBLE);
        }
        return b_validate;
    }

    @Override
    public void savePortalHAConfigProperties(EnhancedProperties properties) {
        try {
            // Same save-in-place or bind-to-default rule as saveNodesProperties, with the HA
            // file's own path.
            if (properties.getFile() != null) {
                properties.save();
            } else {
                String storeFile = basedir + File.separator + STRINGS[60] +
                        File.separator + STRINGS[61] + File.separator +
                        STRINGS[62];
                properties.setFile(new File(storeFile));
                properties.save();
            }
        } catch (ConfigurationException e) {
            logger.debug(e.getLocalizedMessage());
        }
    }

    @Override
    public EnhancedProperties getPortalHAConfigProperties() {
        EnhancedProperties storedProperties = null;
        try {
            String storeFile = basedir + File.separator + STRINGS[87] +
                    File.separator + STRINGS[89] + File.separator +
                    STRINGS[88];
            // Null when the file is absent or cannot be loaded.
            if (new File(storeFile).exists()) {
                storedProperties = new EnhancedProperties(storeFile);
            }
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage());
        }
        return storedProperties;
    }

    @Override
    public JSONObject getSiteKeyJson() {
        JSONObject json = null;
        // The site key file sits directly under basedir.
        String keyfile = basedir + File.separator + STRINGS[72];
        File sitekey = new File(keyfile);
        try {
            // Null when the file is absent or its JSON fails to parse; the failure is logged at
            // debug only.
            if (sitekey.exists()) {
                json = new JSONObject(FileUtil.readFileAsString(keyfile));
            }
        } catch (Exception exception) {
            Logger l = LoggerFactory.getPortalAdminLogger(
                    PathLocator.getDefaultLogHomeDir(),
                    PathLocator.getEtcDir(false),
                    PathLocator.getDefaultStatsDir());
            l.debug(STRINGS[73] + exception.getLocalizedMessage());
        }
        return json;
    }

    @Override
    public void storeSiteKeyToContent(SiteConfig siteConfig) {
        try {
            String keyfile = basedir + File.separator + STRINGS[28];
            // Serialises the config with toString and overwrites the file; a failure is logged at
            // debug and not reported to the caller.
            FileUtil.writeStringToFile(keyfile, siteConfig.toString(), true);
        } catch (Exception e) {
            Logger l = LoggerFactory.getPortalAdminLogger(
                    PathLocator.getDefaultLogHomeDir(),
                    PathLocator.getEtcDir(false),
                    PathLocator.getDefaultStatsDir());
            l.debug(STRINGS[27] + e.getLocalizedMessage());

        }
    }

    @Override
    public void exportContentStore(ContentStore destContentStore, String prefix, List<String> updatedItemIds, BackupRestoreMode mode, AdminResponse response) throws Exception {
        // Only a file-system destination is accepted, because the copy needs the destination's
        // basedir.
        if (!(destContentStore instanceof FileSystemContentStore))
            throw new Exception(STRINGS[7]);
        // A set, so an item id listed twice is copied once; the set is the list of paths the copy
        // is limited to.
        Set<Path> source = new HashSet<Path>();
        String fromContentDir = ConfigUtil.normalizeFilePath(basedir, "");

        // Three fixed subfolders are always included, even if they do not exist.
        source.add(Paths.get(fromContentDir + File.separator + ""
                + STRINGS[13] + File.separator + ""
                + STRINGS[16]));
        source.add(Paths.get(fromContentDir + File.separator + ""
                + STRINGS[10] + File.separator + ""
                + STRINGS[15]));
        source.add(Paths.get(fromContentDir + File.separator + ""
                + STRINGS[17] + File.separator + ""
                + STRINGS[11]));
        String modulesDir = fromContentDir + File.separator + ""
                + STRINGS[9] + File.separator + ""
                + STRINGS[19];
        // These two subfolders are included only when present.
        if ((new File(modulesDir)).exists())
            source.add(Paths.get(modulesDir));
        String messagesDir = fromContentDir + File.separator + ""
                + STRINGS[18] + File.separator + ""
                + STRINGS[14];
        if ((new File(messagesDir)).exists())
            source.add(Paths.get(messagesDir));

        String s_missingItems = "";
        for (String itemid : updatedItemIds) {
            String contentItem = fromContentDir + File.separator + ""
                    + STRINGS[8] + File.separator + itemid;
            if (new File(contentItem).exists()) {
                source.add(Paths.get(contentItem));
            } else {
                logger.log(Level.VERBOSE, AdminLogCode.PATH_NOT_FOUND.params(contentItem));
                // Missing ids are joined with a fixed separator string, so two missing ids a and b
                // give a, then the separator, then b.
                if (StringUtils.isEmpty(s_missingItems))
                    s_missingItems = itemid;
                else
                    s_missingItems += STRINGS[12] + itemid;
            }
        }
        // Missing items do not stop the export; the response gets one general message and a
        // warnings status, and the id list goes only to the log.
        if (StringUtils.isNotEmpty(s_missingItems)) {
            logger.log(Level.WARNING, AdminLogCode.CONTENT_ITEM_NOT_FOUND_LIST.params(s_missingItems));
            response.addMessage(AdminLogCode.CONTENT_ITEM_NOT_FOUND.message());
            response.setStatus(ResponseStatus.warnings);
        }
        String toDirString = ConfigUtil.normalizeFilePath(((FileSystemContentStore) destContentStore).basedir, "");
        // Copies from the whole source tree limited to the chosen paths, leaving out the excluded
        // backup file names, then checks the result.
        ConfigUtil.copyDir(fromContentDir, toDirString, true, source, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
        ConfigUtil.validateContentDir(toDirString);

    }

    @Override
    public JSONObject preImportConfiguration(String backupPath, String objectStore, BackupRestoreMode mode, String contentStoreJson) throws ImportSiteException {
        JSONObject json = new JSONObject();
        // Only a full restore moves the existing content aside; other modes return an empty JSON
        // object.
        if (mode == BackupRestoreMode.FULL) {
            // The current time in milliseconds is appended with no separator, so a root at content
            // with time 12345 becomes content12345.
            String BaseDir = new File(basedir).getPath() + System.currentTimeMillis();
            try {
                // A failed rename is only logged, and the returned JSON still names the new path.
                FileUtil.renameTo(basedir, BaseDir);
            } catch (Exception e) {
                logger.log(Level.DEBUG, AdminLogCode.RENAME_DIR_FAILED.params(basedir));
            }
            json.put(STRINGS[146], STRINGS[148]);
            json.put(STRINGS[147], STRINGS[150]);
            json.put(STRINGS[149], BaseDir);
        }
        return json;
    }


    @Override
    public void importContentStore(String contentImportPath, String contentStoreJson) {
        try {
            logger.log(Level.VERBOSE, CommonLogCode.NO_CODE, STRINGS[90]);
            // First tries the copy with the excluded-files list; on any failure it copies again
            // without exclusions and validates again.
            try {
                ConfigUtil.copyDir(contentImportPath, basedir, true, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
                logger.log(Level.VERBOSE, CommonLogCode.NO_CODE, STRINGS[91]);
                ConfigUtil.validateContentDir(basedir);
            } catch (Exception e) {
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
        boolean b_is = true;
        try {
            String newcs = ConfigUtil.getContentStoreJson(backupPath);
            // Builds a store from the backup's store JSON so its root can be compared with this
            // one.
            ContentStore cs_new = ConfigUtil.validateAndCreateStore(STRINGS[63], newcs);

            // The cast assumes the backup also used a file-system store; any failure, the cast
            // included, leaves the answer true.
            boolean b_s = FileUtil.isSameDir(new File(basedir),
                    new File(((FileSystemContentStore) cs_new).basedir));
            // An update is required only when the two roots are different directories.
            b_is = !b_s;
        } catch (Exception e) {
            logger.log(Level.WARNING, CommonLogCode.NO_CODE, e.getLocalizedMessage());
        }
        return b_is;
    }

    @Override
    public String getDBStagingLocation() throws Exception {
        String dbStagingDir = null;
        try {
            if (basedir == null || basedir.isEmpty()) {
                throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(STRINGS[100]).message());
            }
            // The staging folder is a fixed child of basedir; mkdir creates only that last level.
            dbStagingDir = basedir + File.separator + STRINGS[98];
            if (!(new File(dbStagingDir).exists())) {
                (new File(dbStagingDir)).mkdir();
            }
            ConfigUtil.validateDir(STRINGS[99], dbStagingDir);
        } catch (Exception e) {
            // Any failure is rethrown as a PortalException with only the message kept.
            throw new PortalException(e.getLocalizedMessage());
        }
        return dbStagingDir;
    }

    /**
     * Returns the content of the given file in the content store, or null when it does not exist or cannot be read
     */
    @Override
    public String getContent(String path) throws Exception {
        String str = null;
        try {
            // resolveWithin keeps the caller's relative path inside the content subfolder; a path
            // that escapes it throws and the method returns null.
            String absoluteFilePath = resolveWithin(basedir + File.separator + STRINGS[101], path).toString();
            if (new File(absoluteFilePath).exists()) {
                str = FileUtil.readFileAsString(absoluteFilePath);
            }
        } catch (Exception e) {
            logger.log(Level.DEBUG, CommonLogCode.NO_CODE, e.getLocalizedMessage());
        }
        return str;
    }

    @Override
    public String backupContentStore(String backupDir, String srcContentStoreJson, boolean isBackupRequired) throws Exception {
        // The backup always goes into a fixed subfolder of backupDir, and that path is returned.
        String destDir = backupDir + File.separator + STRINGS[58];
        // With a full backup the whole root is copied; without it only three fixed subtrees are
        // copied, each to the same relative place in destDir.
        if (isBackupRequired) {
            String sharingDir = basedir + File.separator + STRINGS[52];
            if (!(new File(sharingDir)).exists() || (new File(sharingDir)).list().length == 0) {
                // copyIfAbsent skips a destination that already has entries, so repeated calls
                // copy the root only once.
                copyIfAbsent(basedir, destDir, true);
            }
            copyIfAbsent(basedir, destDir, true);
            return destDir;
        }

        String path = File.separator + STRINGS[59] + File.separator + STRINGS[53];
        copyIfAbsent(basedir + path, destDir + path, true);

        path = File.separator + STRINGS[56] + File.separator + STRINGS[54];
        copyIfAbsent(basedir + path, destDir + path, true);

        path = File.separator + STRINGS[57] + File.separator + STRINGS[55];
        copyIfAbsent(basedir + path, destDir + path, true);

        return destDir;
    }

    private void copyIfAbsent(String from, String to, boolean shouldOverwrite) throws Exception {
        // A destination that exists and already has entries is left untouched; otherwise the whole
        // source tree is copied over it.
        if (new File(to).exists() && new File(to).list().length != 0) {
            return;
        }
        ConfigUtil.copyDir(from, to, true);
    }

    @Override
    public JSONObject getUpgradeBackupPropertiesJson(String contentBackupLocation) throws Exception {
        JSONObject upgradeBackupPropertiesJson = null;
        // Reads from the given backup location, not from basedir; null when the file is absent.
        String upgradeBackupPropertiesJsonFile = contentBackupLocation
                + File.separator + STRINGS[107]
                + File.separator + STRINGS[108]
                + File.separator + STRINGS[106];
        if (new File(upgradeBackupPropertiesJsonFile).exists()) {
            upgradeBackupPropertiesJson = new JSONObject(FileUtil.readFileAsString(upgradeBackupPropertiesJsonFile));
        }
        return upgradeBackupPropertiesJson;
    }

    @Override
    public JSONObject getAccountSettings() throws Exception {
        JSONObject accountSettingsJson = null;
        // Part of the path comes from AdminProperties, so the file location follows that
        // property's current value.
        String accountsettingsJsonFile = basedir + File.separator
                + STRINGS[1] + File.separator
                + STRINGS[0] + File.separator
                + AdminProperties.get(STRINGS[3]) + File.separator
                + STRINGS[2];
        if (new File(accountsettingsJsonFile).exists()) {
            accountSettingsJson = new JSONObject(FileUtil.readFileAsString(accountsettingsJsonFile));
        }
        return accountSettingsJson;
    }

    @Override
    public void SaveAccountSettings(JSONObject accountSettingsJson) throws Exception {
        // Mirrors the path built in getAccountSettings with its own indexes and overwrites the
        // whole file.
        String storeFile = basedir + File.separator + STRINGS[24] +
                File.separator + STRINGS[23] + File.separator +
                AdminProperties.get(STRINGS[26]) + File.separator +
                STRINGS[25];
        FileUtil.writeStringToFile(storeFile, accountSettingsJson.toString(), true);
    }

    @Override
    public JSONObject getUpgradeBackupAccountSettings(String contentBackupLocation) throws Exception {
        JSONObject accountSettingsJson = null;
        // Same layout as getAccountSettings but rooted at the backup location; null when absent.
        String accountsettingsJsonFile = contentBackupLocation
                + File.separator + STRINGS[31]
                + File.separator + STRINGS[33]
                + File.separator + AdminProperties.get(STRINGS[32])
                + File.separator + STRINGS[30];
        if (new File(accountsettingsJsonFile).exists()) {
            accountSettingsJson = new JSONObject(FileUtil.readFileAsString(accountsettingsJsonFile));
        }
        return accountSettingsJson;
    }

    @Override
    public void putContent(String path, String content) throws Exception {
        try {
            // The target is resolved inside the content subfolder, so paths such as ../x are
            // rejected before anything is written.
            String storeFile = resolveWithin(basedir + File.separator + STRINGS[5], path).toString();
            File file = new File(storeFile);
            // An existing directory at the target is refused instead of being replaced.
            if (file.exists() && file.isDirectory()) {
                throw new PortalException(STRINGS[4] + path +
                        STRINGS[6]);
            }
            // Missing parent folders are created in full with mkdirs.
            if (!new File(file.getParent()).exists()) {
                (new File(file.getParent())).mkdirs();
            }

            FileUtil.writeStringToFile(file.getPath(), content, true);
        } catch (Exception e) {
            logger.log(Level.DEBUG, CommonLogCode.NO_CODE, e.getLocalizedMessage());
            // Failures are logged at debug and rethrown unchanged.
            throw e;
        }
    }

    /**
     * Both paths are made absolute and normalised, so .. steps are removed before the check. With
     * dir d, path ../x becomes a sibling of d and is rejected, while /x becomes d//x, which
     * normalises to d/x on Unix and is allowed.
     */
    private static Path resolveWithin(String dir, String path) {
        Path base = Paths.get(dir).toAbsolutePath().normalize();
        Path resolved = Paths.get(dir + File.separator + path).toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so a sibling such as d2 does not count as
        // inside d.
        if (!resolved.startsWith(base)) {
            throw new PortalException("Path is outside the content directory: " + path);
        }
        return resolved;
    }

    @Override
    public JSONObject getContentStoreJson() throws Exception {
        return storeJson;
    }

    @Override
    public void setContentStoreJson(JSONObject contentStoreJson) throws Exception {
        this.storeJson = contentStoreJson;
    }

    /**
     * A file-system store has no object store, so this always returns null.
     */
    @Override
    public IObjectStore getObjectStore() {
        return null;
    }

    @Override
    public void putDBStaging(String srcDBStaging) throws Exception {
        // getDBStagingLocation also creates and validates the staging folder.
        String dbStagingLocation2 = getDBStagingLocation();
        // The staging folder is emptied first, so no files from an earlier run stay next to the
        // new copy.
        ConfigUtil.cleanDir(dbStagingLocation2);
        ConfigUtil.copyDir(srcDBStaging, dbStagingLocation2, true);
    }

    @Override
    public void restoreDBFromStaging(String dbDir) throws Exception {
        String contentDir = getDBStagingLocation();
        File sdir = new File(contentDir);
        try {
            // A missing, non-directory or empty staging folder fails before anything is copied
            // into dbDir.
            if (!sdir.exists() || !sdir.isDirectory() || sdir.listFiles().length == 0) {
                throw new PortalException(STRINGS[111]);
            }
            ConfigUtil.copyDir(contentDir, dbDir, true);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void rollbackContentStore(String backupKeyPrefix, JSONObject backupContentStoreJson) throws ImportSiteException, Exception {
        // optString gives an empty value when the key is missing, and then nothing is restored.
        String dirLocation = backupContentStoreJson.optString(STRINGS[151]);
        if (!StringUtils.isEmpty(dirLocation)) {
            String sourceConfigJson = backupContentStoreJson.toString();
            // Rolls back by importing the saved directory over basedir, so it has the same
            // fallback and failure behaviour as importContentStore.
            importContentStore(dirLocation, sourceConfigJson);
        }
    }
}
