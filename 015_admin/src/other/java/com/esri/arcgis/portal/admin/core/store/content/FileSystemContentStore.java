/*
 * Keeps a portal's content as a directory tree rooted at basedir. It unzips template archives into
 * that tree, points gateway and portal config files at it, and reads and writes property and JSON
 * files in fixed subfolders. It also rewrites URLs in listed files on a thread pool and copies the
 * tree for export, import, backup and database staging. Every path segment, key and message comes
 * from decode, which lazily rebuilds entries of the tables filled by the static initializer and
 * caches them. basedir is set once by the constructor and read by almost every method;
 * contentStoreJson is only stored and returned.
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
import java.io.IOException;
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
import java.util.concurrent.Future;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

public class FileSystemContentStore implements ContentStore{

	/**
	 * Built from the default log, etc and stats directories; getSiteKeyJson and
	 * storeSiteKeyToContent build their own logger instead of using this one.
	 */
	private Logger logger =  LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),PathLocator.getEtcDir(false),PathLocator.getDefaultStatsDir());
	/**
	 * Also the number of slices updateItemUrls cuts its file list into, not only the size of the
	 * field pool.
	 */
	private int threadCount = 10;
	/**
	 * updateItemUrls and configurePortalSiteContent each build local pools and completion services
	 * with these same names, which shadow these fields inside those methods.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(threadCount);
	CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);

	/**
	 * Null until setContentStoreJson is called; getContentStoreJson hands back this same
	 * reference.
	 */
	JSONObject contentStoreJson = null;

	// masks applied to the encoded string blocks, by character index modulo 7
	private static final int[] PART_MASKS = {64, 23, 66, 81, 1, 9, 124};

	// key offsets used by decode, indexed by the low byte of the first character
	private static final int[] KEY_TABLE = {
		230, 253, 153, 146, 26, 198, 122, 73, 50, 18,
		177, 115, 188, 142, 196, 105, 63, 189, 41, 181,
		151, 226, 44, 129, 89, 29, 38, 58, 103, 172,
		8, 236, 114, 13, 66, 243, 141, 93, 64, 244,
		161, 138, 148, 45, 222, 109, 173, 251, 160, 71,
		118, 171, 0, 135, 95, 127, 216, 87, 55, 254,
		81, 98, 252, 69, 3, 76, 180, 223, 10, 125,
		108, 51, 5, 30, 144, 199, 194, 80, 250, 242,
		46, 49, 22, 224, 111, 36, 42, 179, 39, 2,
		33, 52, 206, 75, 157, 212, 83, 204, 203, 193,
		248, 186, 234, 155, 20, 210, 53, 14, 235, 139,
		57, 213, 232, 169, 150, 134, 174, 130, 90, 136,
		119, 40, 43, 197, 239, 245, 68, 143, 190, 24,
		106, 1, 91, 178, 34, 78, 167, 65, 209, 225,
		117, 96, 192, 59, 92, 99, 158, 23, 166, 31,
		77, 240, 140, 56, 228, 126, 94, 200, 21, 201,
		147, 70, 168, 221, 255, 116, 27, 176, 47, 175,
		112, 191, 219, 159, 162, 128, 215, 182, 4, 165,
		79, 184, 183, 238, 247, 11, 100, 15, 37, 195,
		104, 97, 124, 85, 163, 32, 152, 101, 164, 6,
		9, 208, 227, 156, 207, 187, 102, 220, 25, 202,
		241, 110, 84, 132, 217, 218, 121, 86, 137, 120,
		72, 60, 214, 35, 48, 61, 67, 233, 131, 12,
		7, 123, 154, 185, 231, 133, 54, 74, 62, 249,
		16, 237, 145, 88, 211, 28, 205, 229, 170, 82,
		19, 149, 113, 17, 246, 107
	};

	/**
	 * Filled once by the static initializer with the unmasked parts, in the order they were read;
	 * decode reads a slot by its computed index.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings: a slot stays null until decode first handles that index,
	 * then holds the decoded, interned string.
	 */
	private static final String[] decodedStrings;
	/**
	 * Assigned after both tables exist, since decode reads them.
	 */
	private static final String DEFAULT_NAME;
	/**
	 * A fixed-size list from Arrays.asList; configurePortalSiteContent sizes both its thread pool
	 * and its take loop by this list.
	 */
	private static List<String> siteZipFiles;

	static {
		// Sized to match decodedStrings, so any index decode computes falls in the same range for
		// both tables.
		String[] table = new String[81];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first part's length is given here; every later part's length is read from the
		// character that follows the part before it.
		int partLength = 30;
		int position = -1;
		// Each block has its own unmask key; the second block switches to a new length and key
		// below.
		int partKey = 21;
		boolean secondPart = false;
		// each block is a sequence of length-prefixed parts
		while (true) {
			// Starting from -1 puts the first part at 0, and for later parts steps past the length
			// character read on the previous pass.
			position++;
			table[count++] = unmask(data.substring(position, position + partLength), partKey);
			position += partLength;
			if (position < dataLength) {
				// A character used as a number: its code gives the length of the next part.
				partLength = data.charAt(position);
				continue;
			}
			// The first time a block runs out, the loop moves on to the second block; the second
			// time, it stops.
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			partLength = 38;
			position = -1;
			partKey = 123;
		}
		// These assignments must come before the decode calls below, or decode would read unset
		// tables.
		encodedStrings = table;
		decodedStrings = new String[81];
		DEFAULT_NAME = decode(-22589, 14279);
		siteZipFiles = Arrays.asList(decode(-22579, -20299), decode(-22622, -3162));
	}

	String basedir = null;
	
	/**
	 * The path is stored as given; the methods that need it check for empty, existence or write
	 * access themselves.
	 */
	public FileSystemContentStore(String basedir){		
		this.basedir = basedir;
	}
   
	/**
	 * Unzips the template content archive into basedir when the directory is missing, empty, or
	 * overWrite is set. If none of these holds, it only checks write access. Every exception,
	 * including the PortalExceptions thrown here, is rewrapped as UNABLE_TO_UNZIP_PORTAL_CONTENT.
	 */
	@Override
	public void configureInitialPortalContent(boolean overWrite)
	{
		
		try{
			boolean unzip = false;
			// Checked first, so a null or empty path never reaches the File constructor.
			if(StringUtils.isEmpty(basedir)){
				throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decode(-22614, 13611))
						.message());
			}
			File file = new File(basedir);
			// Short-circuit order matters: list() only runs when the directory exists. For
			// example, an existing folder holding one file with overWrite false keeps unzip false.
			if ((!file.exists())||(file.list().length==0) || overWrite){
				unzip = true;
				if(!file.exists()){
					// mkdir creates only the last path level, so the parent must already exist.
					file.mkdir();
				}
			}
			// Runs whether or not unzipping was chosen, so an unwritable existing store fails
			// here.
			if(!FileUtil.canWrite(basedir)){
				throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
			}

			if(unzip){
				logger.log(Level.INFO,AdminLogCode.UNZIPPING_TEMPLATE_CONTENT);
				String zipFile = PathFinder.getTemplateDir()+File.separator + decode(-22614, 13611) + decode(-22619, -31388); 
				// A missing archive is skipped without error, leaving the directory as it is.
				if(new File(zipFile).exists()){
					ZipUtil.unzip(zipFile,basedir);
				}
			}			
		}catch(Exception e){
			logger.debug(e);
			throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT,e);
		}
	}
	/**
	 * Creates dir with a single mkdir when absent; write access is checked only when it already
	 * existed. The empty-path check comes last, after the directory work.
	 */
	private void ensureDirectory(File dir) {
		if(!dir.exists()){
			dir.mkdir();
		}else if(!FileUtil.canWrite(basedir)){
			throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
		}
		if(basedir == null || basedir.isEmpty()){
			throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decode(-22614, 13611))
				.message());
		}
	}

	/**
	 * Never overwrites: content is unzipped only into a missing or empty directory.
	 */
	@Override
	public void configureInitialPortalContent()
	{
		configureInitialPortalContent(false);
	}
	/**
	 * Unzips one archive into a destination, skipping a source that does not exist; it returns
	 * null, and V exists only to fit the completion service's typing.
	 */
	private class UnzipTask<V> implements Callable<V> {

			private String source;
			private String destination;
			
			private UnzipTask(String source, String destination) {
				super();
				this.source = source;
				this.destination = destination;
			}

			@Override
			public V call() throws Exception {
				if(new File(source).exists()){
					ZipUtil.unzip(source,destination);
				}
				return null;
			}			
		}

	/**
	 * Unzips every site archive into basedir at the same time, one thread per archive, then waits
	 * for all of them before returning.
	 */
	@Override
	public void configurePortalSiteContent()
	{
		ExecutorService executor = Executors.newFixedThreadPool(siteZipFiles.size());
		CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);
		File dir = new File(basedir);
		// Runs before any task is submitted, so each task has a destination directory to unzip
		// into.
		ensureDirectory(dir);
		Callable<Boolean> evaluation = new Callable<Boolean>() {
			
			@Override
			public Boolean call() throws Exception {				
				return false;
			}
		};
		try
		{
			for (String zipFile: siteZipFiles){
				String zipFilePath = PathFinder.getTemplateDir()+File.separator + zipFile; 
				completionService.submit(new UnzipTask(zipFilePath, dir.getAbsolutePath()));
			}
			// Takes exactly as many futures as were submitted; take blocks until the next task
			// finishes.
			for(int i = 0; i < siteZipFiles.size(); i++){
				Future<Void> resultFuture = completionService.take(); //should come in the order of completion
				// get rethrows a task's failure as an ExecutionException, which the catch below
				// wraps in a PortalException.
				resultFuture.get();				
			}
		}catch(Exception e){
			logger.debug(e);
			throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT,e);
		}finally {
			// Runs on success or failure; shutdown stops new submissions but does not wait for
			// running tasks.
			executor.shutdown();
		}
		
	}
	/**
	 * Ensures content exists without overwriting it, then sets five gateway properties (one to
	 * basedir's absolute path). It then does two text replacements in the gateway portal XML and
	 * two in a portal XML under portal home. Any failure is logged as severe and rethrown; files
	 * already saved are not restored.
	 */
	@Override
	public void configureSharingAPI(){
		// make sure directory exists
		try{
			configureInitialPortalContent();
			// update the gw configuration
			String gwConfigPropFile = PathFinder.getGwConfigPropertiesFilePath();
			EnhancedProperties gwProps = new EnhancedProperties(gwConfigPropFile);
			
			File file = new File(basedir);
			gwProps.setProperty(decode(-22606, 4543), decode(-22649, 14458));
			// The absolute form keeps the stored path independent of the process working
			// directory.
			gwProps.setProperty(decode(-22638, 14102), (String)file.getAbsolutePath());
			gwProps.setProperty(decode(-22605, -808), "");
			gwProps.setProperty(decode(-22599, 2680), "");
			gwProps.setProperty(decode(-22656, 18076), "");
			// Saved before the XML edits, so a later failure leaves these properties already
			// changed.
			gwProps.save();
			
			String gwConfigFile = PathFinder.getGWConfigPortalXmlFilePath();		
			String content = FileUtil.readFileAsString(gwConfigFile);
			// String.replace changes every occurrence; if the target text is absent, the file is
			// written back unchanged.
			content = content.replace(decode(-22604, -25839), decode(-22654, -30600));			
			content = content.replace(decode(-22620, 23831), decode(-22626, -8560));		
			FileUtil.writeStringToFile(gwConfigFile, content, true);

			String portalXMLFilePath = PathFinder.getPortalHomeDir()+File.separator + decode(-22634, 4020)+File.separator + decode(-22573, 3026)+File.separatorChar + decode(-22578, 23733); 
			content = FileUtil.readFileAsString(portalXMLFilePath);
			content = content.replace(decode(-22646, -10231), decode(-22626, -8560));
			content = content.replace(decode(-22616, 21989), decode(-22626, -8560));
			FileUtil.writeStringToFile(portalXMLFilePath, content, true);
		}catch (Exception e) {
			logger.debug(e);
			logger.log(Level.SEVERE,
					AdminLogCode.FAILED_TO_REGISTER_PORTAL_DIR.params(decode(-22614, 13611),e.getLocalizedMessage()));
			throw new PortalException(e);
		}		
	}

	/**
	 * Copies one config file from the config directory into a backup folder in the content store,
	 * and only when the source exists; copy errors are wrapped in a PortalException.
	 */
	@Override
	public void storeArchivedPortalConfig() {
		try {
			File file = new File(PathFinder.getConfigDir() +File.separator+decode(-22628, 32521));
			if(file.exists()){
				String destBackupFile = basedir+File.separator + decode(-22600, 21324)+File.separator+decode(-22637, 21847);
				FileUtil.copyFile(file.getAbsolutePath(),destBackupFile+File.separator+decode(-22591, 9270), true);
			}
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}
	/**
	 * Deletes up to two files from one backup folder; a missing file is skipped and the result of
	 * delete is not checked.
	 */
	@Override
	public void deleteHAConfigFiles() throws Exception {
		String destBackupFile = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22645, -2126);
		String gwConfigFile = destBackupFile + File.separator + decode(-22612, -23162);
		File f = new File(gwConfigFile);
		if (f.exists()){
			f.delete();
		}
		gwConfigFile = destBackupFile + File.separator + decode(-22595, 12841);
		f = new File(gwConfigFile);
		if (f.exists()){
			f.delete();
		}
	}
	/**
	 * Returns null when the file cannot be read, after a debug log, so callers must handle null
	 * rather than an exception.
	 */
	@Override
	public Properties getPortalConfigProperties() {
		String storedPortalConfigPropertyFile = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22644, -16447) + File.separator + decode(-22591, 9270);
		Properties props = null;
		try {
			props = ConfigUtil.readPropertiesFromPropertiesFile(storedPortalConfigPropertyFile);
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
		return props;
	}
	/**
	 * Writes the properties with a decoded header comment; failures are only logged at debug level
	 * and never reach the caller.
	 */
	@Override
	public void savePortalConfigProperties(Properties properties)  {
		String storedPortalConfigPropertyFile = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22644, -16447) + File.separator + decode(-22591, 9270);		
		try {
			properties.store(new FileWriter(storedPortalConfigPropertyFile), decode(-22635, 25993));
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
	}
	/**
	 * Returns null both when the file is missing and when loading fails.
	 */
	@Override
	public EnhancedProperties getNodesProperties(){
		try {
			String nodesConfigPropertyFile = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22645, -2126) + File.separator + decode(-22612, -23162);
			EnhancedProperties props = null;
			if(new File(nodesConfigPropertyFile).exists()){
				props = new EnhancedProperties(nodesConfigPropertyFile);
			}
			return props;
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
		return null;
	}
	/**
	 * Saves to the file the properties were loaded from; otherwise it first binds them to a file
	 * in the same backup folder. A ConfigurationException is only logged.
	 */
	@Override
	public void saveNodesProperties(EnhancedProperties properties) {
		try {
			// Properties returned by getNodesProperties already carry their file, so they take
			// this branch.
			if(properties.getFile()!=null){
				properties.save();
			}else{
				String nodesConfigPropertyFile = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22645, -2126) + File.separator + decode(-22617, 3348);
				properties.setFile(new File(nodesConfigPropertyFile));
				properties.save();
			}
		} catch (ConfigurationException e) {			
			logger.debug(e.getLocalizedMessage());
		}		
	}
	/**
	 * Returns null when the file is missing; a read or JSON parse error propagates to the caller.
	 */
	@Override
	public JSONObject getPropertiesJson() throws Exception {
		// get the path
		String upgradeBackupProperties = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22644, -16447) + File.separator + decode(-22618, 27607);
		if(new File(upgradeBackupProperties).exists()){
			return new JSONObject(FileUtil.readFileAsString(upgradeBackupProperties));
		}
		return null;
	}
	/**
	 * Writes to the same path getPropertiesJson reads, so the two form a round trip.
	 */
	@Override
	public void SavePropertiesJson(JSONObject propertiesJSON) throws Exception {
		String upgradeBackupAccountSettings = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22644, -16447) + File.separator + decode(-22618, 27607);
		FileUtil.writeStringToFile(upgradeBackupAccountSettings, propertiesJSON.toString(), true);
	}

	/**
	 * Edits two JSON files, each only if it exists. In each one a nested search-service URL is
	 * rewritten to prefix + host + suffix when the stored value is null or already ends with that
	 * suffix. For example, a value ending in the suffix becomes prefix + host + suffix, while a
	 * value with another ending is left alone.
	 */
	@Override
	public void updateHelperServices(String host) throws Exception {
		String upgradeBackupProperties = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22644, -16447) + File.separator + decode(-22597, -32570);
		if(new File(upgradeBackupProperties).exists()){
			JSONObject propsJSON = new JSONObject(FileUtil.readFileAsString(upgradeBackupProperties));
	        if (propsJSON.has(decode(-22613, -32342)))
	        {
	        	JSONObject portalObj = propsJSON.getJSONObject(decode(-22611, -29186));
	            if (portalObj != null && portalObj.has(decode(-22586, -18606))) {
	            
	            	JSONObject searchServiceObj = portalObj.getJSONObject(decode(-22602, -4769));
	            	if (searchServiceObj != null) {
	            		String replaceStr = decode(-22640, 19545);
	            		String searchServiceString = searchServiceObj.getString(decode(-22585, 27772));
	            		// The file is written only when this condition holds, so an unmatched
	            		// value leaves the file untouched.
	            		if (searchServiceString == null || searchServiceString.endsWith(replaceStr)) {
	            			String portalURL = decode(-22647, 5888) + host + replaceStr;
	            			searchServiceObj.put(decode(-22609, 20017), portalURL);
	            			// The changed nested objects are put back level by level before the
	            			// whole document is serialized.
	            			portalObj.put(decode(-22602, -4769), searchServiceObj);
	            			propsJSON.put(decode(-22611, -29186), portalObj);
	            			FileUtil.writeStringToFile(upgradeBackupProperties, propsJSON.toString(), true);	            			
	            		}
	            	}
	            }
	        }	        
		}
		
		// One folder in this path comes from AdminProperties under a decoded key; this is the same
		// path SaveAccountSettings writes.
		String upgradeBackupAccountSettings = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22583, 12220) + File.separator + AdminProperties.get(decode(-22631, 1905)) + File.separator + decode(-22587, -18691);
		if(new File(upgradeBackupAccountSettings).exists()){
			JSONObject accPropsJSON = new JSONObject(FileUtil.readFileAsString(upgradeBackupAccountSettings));
	        if (accPropsJSON.has(decode(-22611, -29186)))
	        {
	        	JSONObject portalObj = accPropsJSON.getJSONObject(decode(-22611, -29186));
	            if (portalObj != null && portalObj.has(decode(-22602, -4769)))
	            {
	            	JSONObject searchServiceObj = portalObj.getJSONObject(decode(-22602, -4769));
	            	if (searchServiceObj != null) {
	            		// This file uses its own suffix and prefix, separate from the first
	            		// file's.
	            		String replaceStr = decode(-22590, -22049);
	            		String searchServiceString = searchServiceObj.getString(decode(-22609, 20017));
	            		if (searchServiceString == null || searchServiceString.endsWith(replaceStr)) {
	            			String portalURL = decode(-22650, -14408) + host + replaceStr;
	            			searchServiceObj.put(decode(-22609, 20017), portalURL);
	            			portalObj.put(decode(-22602, -4769), searchServiceObj);
	            			accPropsJSON.put(decode(-22611, -29186), portalObj);
	            			FileUtil.writeStringToFile(upgradeBackupAccountSettings, accPropsJSON.toString(), true);	            			
	            		}
	            	}
	            }
	        }
		}
	}
	/**
	 * Delegates with skipReIndex false; reindexing can still be skipped below for a matching
	 * machine role.
	 */
	@Override
	public void updateItemUrls(String host, Map<String,String> urlPatternsToReplace) throws Exception {		
		updateItemUrls(host,urlPatternsToReplace,false);
	}
	/**
	 * Reads a list file in the template directory. Each of its lines names another list file,
	 * whose lines are relative paths. Each path maps a destination under basedir to its source in
	 * the tokenized-files directory. The keys are split into slices for parallel URL rewriting,
	 * and a site may then reindex its templates. Reading the list files happens before the try, so
	 * those I/O errors reach the caller; later errors are only logged.
	 */
	@Override
	public void updateItemUrls(String host, Map<String,String> urlPatternsToReplace,boolean skipReIndex) throws Exception {
		Map<String,String> absFiles = new HashMap<String,String>();
		String templatePath = PathFinder.getTemplateDir();
		
		BufferedReader br = new BufferedReader(new FileReader(templatePath+File.separator+decode(-22607, 16508)));
		String line=null;
		while((line=br.readLine())!= null){
			line = line.replace("", File.separator);
			BufferedReader reader = new BufferedReader(new FileReader(templatePath+File.separator+line));
			String line1=null;
			while((line1=reader.readLine())!=null){
				line1 = line1.replace("", File.separator);
				String tokenizedFilePath = PathFinder.getTokenizedFilesDir(false)+File.separator+line1;
				// No separator is inserted between basedir and the line, so the line's own leading
				// characters decide how the path joins.
				String dest = basedir+line1;
				// A HashMap key: a destination listed twice keeps the source seen last.
				absFiles.put(dest, tokenizedFilePath);
			}
			reader.close();
		}
		
		ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);
		
		try
		{
			List<String> absFilesKeys = new ArrayList<String>(absFiles.keySet());
			// range is the ceiling of size/threadCount. With 25 files and 10 threads, range is 3,
			// giving slices [0,3) to [21,24), then [24,25) once clipped; the slice starting at 27
			// is skipped, so 9 tasks run. With 0 files, every slice is skipped.
			int range = absFilesKeys.size()/threadCount;  
			int rem = absFilesKeys.size()%threadCount;  
			
			if(rem > 0){
				range = range+1;
			}	
			int submitted = 0;
			for(int i=0; i < threadCount; i++){
				int sIdx = i * range;  
				int eIdx = (i + 1) * range;  
				//if sIdx > size to be evaluated, then skip 
				if(sIdx >= absFilesKeys.size()){
					continue;
				}
				//if end index > total list size, then set it to maximum
				if(eIdx >= absFilesKeys.size() || (i+1 == threadCount)){
					eIdx = absFilesKeys.size();
				}
				// Each task gets its own subList view but shares the full absFiles map and the
				// pattern map.
				completionService.submit(new URLUpdaterCallable(absFilesKeys.subList(sIdx, eIdx), absFiles, urlPatternsToReplace, logger));							
				submitted++;
			}
			
			// Counts only real submissions, so take never waits for a slice that was skipped.
			for (int i = 0;   i < submitted;   i++){	
				completionService.take().get();
			}
			// in site mode re-index the templates unless skipped
			if(SiteManager.getInstance().isSiteConfigured()){
				PortalMachineManager pmm = SiteManager.getInstance().getPortalMachineManager();
				if(pmm != null){
					PortalMachine localMachine = pmm.getPortalMachine(IPUtil.getFQLocalHost());
					if(localMachine != null){
						// A local machine whose role matches forces skipReIndex to true even when
						// the caller passed false.
						if(StringUtils.equalsIgnoreCase(localMachine.getRole(), decode(-22577, 31684))){							
							skipReIndex = true;
							logger.debug(decode(-22593, -26092));
						}
					}
				}
				try {
					if (!skipReIndex) {
						reindexTemplates();
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}catch(Exception e){
			// URL rewrite and reindex failures end here as a warning; the caller does not see
			// them.
			logger.debug(e);
			logger.log(Level.WARNING,AdminLogCode.ERROR_AT_CHECK_UPDATE_URL,e.getLocalizedMessage());
		}finally{
			executor.shutdown();
		}
	}
	/**
	 * Reads a list of template-relative paths and reindexes each existing file in file mode, one
	 * at a time; missing entries are skipped.
	 */
	private void reindexTemplates() throws Exception {
		Map<String,String> absFiles = new HashMap<String,String>();
		String templatePath = PathFinder.getTemplateDir();
		BufferedReader br = new BufferedReader(new FileReader(templatePath+File.separator+decode(-22596, -10462)));
		String line=null;
		while((line=br.readLine())!= null){
			File file = new File(templatePath+File.separator+line);
			SiteManager siteManager = SiteManager.getInstance();	
			if(file.exists()){
				siteManager.getSystemManager().reindex(IndexOptions.FILE_MODE, null, file.toString(), false);
			}
		}
	}

	/**
	 * Checks run in this order and the first failure decides the error code: empty path, missing
	 * folder, no write access, then a missing or non-directory items folder.
	 */
	@Override
	public void validateSharedContent() throws Exception{
		if(basedir.isEmpty()){
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_EMPTY);
		}

		if(!new File(basedir).exists()){
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_NOT_EXISTS);
		}
		if(!FileUtil.canWrite(basedir)){
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_WRITE_ACCESS);
		}
		String itemFolder = basedir + File.separator + decode(-22600, 21324);
		if(!(new File(itemFolder).exists() && new File(itemFolder).isDirectory())){
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ITEMS_FOLDER);
		}
	}
	/**
	 * Does nothing when the config file is absent. Otherwise it passes the open stream, the file's
	 * canonical path, a decoded value and the canonical parent of basedir to ConfigUtil. The
	 * stream is closed in finally and any close error is ignored.
	 */
	@Override
	public void updateProductConfiguration() throws Exception {
		InputStream portalConfigForUpgrade = null;
		try {
			File file = new File(PathFinder.getConfigDir()+ File.separatorChar + decode(-22651, 119));
			if (file.exists()) {
				portalConfigForUpgrade = new FileInputStream(file);
				File contentDir = new File(basedir);
				File parentContentDir = contentDir.getParentFile();
				// getParentFile is null for a filesystem root or a single-name relative path such
				// as "content", which cannot supply a parent directory.
				if (parentContentDir == null) {
					throw new PortalException(decode(-22636, -26656) + basedir);
				}
				ConfigUtil.updateProductConfiguration(portalConfigForUpgrade, file.getCanonicalPath(), decode(-22582, 29983), parentContentDir.getCanonicalPath());
			}
		} finally {
			try {
				if(portalConfigForUpgrade != null)
					portalConfigForUpgrade.close();
			} catch (Exception e) {
				//ignore...
			}

		}
	}
	/**
	 * Reports validity as a boolean: any validation exception is logged as severe and turned into
	 * false.
	 */
	@Override
	public boolean validateContentStore() {
		try {
			ConfigUtil.validateDir(decode(-22614, 13611),basedir);				
			ConfigUtil.validateContentDir(basedir);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, CommonLogCode.NO_CODE, e.getLocalizedMessage());
			return false;
		}
	}
	/**
	 * Same save rule as saveNodesProperties: the loaded file if known, otherwise a file in the
	 * backup folder.
	 */
	@Override
	public void savePortalHAConfigProperties(EnhancedProperties properties) {
		try {
			if (properties.getFile() != null) {
				properties.save();
			} else {
				String HAConfigPropertyFile = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22645, -2126) + File.separator + decode(-22595, 12841);
				properties.setFile(new File(HAConfigPropertyFile));
				properties.save();
			}
		} catch (ConfigurationException e) {
			logger.debug(e.getLocalizedMessage());
		}
	}
	/**
	 * Returns null when the file is missing or cannot be loaded.
	 */
	@Override
	public EnhancedProperties getPortalHAConfigProperties() {
		try {
			String HAConfigPropertyFile = basedir + File.separator + decode(-22623, 2267) + File.separator + decode(-22632, -30069) + File.separator + decode(-22627, 29423);
			EnhancedProperties props = null;
			if (new File(HAConfigPropertyFile).exists()) {
				props = new EnhancedProperties(HAConfigPropertyFile);
			}
			return props;
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
		return null;
	}
	/**
	 * Reads the JSON file directly under basedir that storeSiteKeyToContent writes; returns null
	 * when it is missing or unreadable.
	 */
	@Override
	public JSONObject getSiteKeyJson() {
		JSONObject siteKeyTimeSiteObjJson = null;
		try {
			// has this site key been stored in configs
			String objFilePath = basedir + File.separator + decode(-22652, 30973);
			if (new File(objFilePath).exists()) {
				siteKeyTimeSiteObjJson = new JSONObject(FileUtil.readFileAsString(objFilePath));
			}
		} catch (Exception e) {
			LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir()).debug(decode(-22630, -4863) + e.getLocalizedMessage());
		}
		return siteKeyTimeSiteObjJson;
	}


	/**
	 * Writes siteConfig.toString(); failures are only logged at debug level, so the caller cannot
	 * tell whether the write happened.
	 */
	@Override
	public void storeSiteKeyToContent(SiteConfig siteConfig) {
		try {
			FileUtil.writeStringToFile(basedir + File.separator + decode(-22652, 30973), siteConfig.toString(), true);
		} catch (Exception e) {
			LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir()).debug(decode(-22580, 30404) + e.getLocalizedMessage());
		}
	}

	


	/**
	 * Copies this store into another file-system store's basedir. The path set holds three fixed
	 * folders under the items folder, two more only when present, and each listed item that
	 * exists. Listed items that are missing are collected, logged, and turned into a warning on
	 * the response, but the copy still runs; the result is then validated.
	 */
	@Override
	public void exportContentStore(ContentStore contentStoreToExport, String tempFolder, List<String> contentItemsFullList,
			BackupRestoreMode mode, AdminResponse adminResponse) throws Exception {
		
		if(! (contentStoreToExport instanceof FileSystemContentStore)){
			throw new Exception(decode(-22603, -27151));
		}
		Set<Path> contentItemPaths = new HashSet<Path>();
		FileSystemContentStore exportFileSystemContentStore = (FileSystemContentStore)contentStoreToExport;
	
		// A normalized local copy that shadows the field; every path below is built from this
		// form.
		String basedir = ConfigUtil.normalizeFilePath(this.basedir,"");
	
		contentItemPaths.add(Paths.get(basedir+File.separator + decode(-22600, 21324)+File.separator+decode(-22644, -16447)));
		contentItemPaths.add(Paths.get(basedir+File.separator + decode(-22600, 21324)+File.separator+decode(-22641, -8645)));
		contentItemPaths.add(Paths.get(basedir+File.separator + decode(-22600, 21324)+File.separator+decode(-22583, 12220)));
		
		String f = basedir+File.separator + decode(-22600, 21324)+File.separator+decode(-22645, -2126);			
		if(new File(f).exists()){
			contentItemPaths.add(Paths.get(f));
		}
		
		f = basedir+File.separator + decode(-22600, 21324)+File.separator+decode(-22610, -27021);			
		if(new File(f).exists()){
			contentItemPaths.add(Paths.get(f));
		}	
		String items = "";
		
		for (String contentItemPath : contentItemsFullList){
			String f1 = basedir + File.separator + decode(-22600, 21324)+File.separator+contentItemPath;
			if(new File(f1).exists()){
				contentItemPaths.add(Paths.get(f1));				
			}else {
				logger.log(Level.VERBOSE, AdminLogCode.PATH_NOT_FOUND.params(f1));
				// The first missing item starts the text and later ones are joined by a decoded
				// separator, so missing a and b give "a", the separator, then "b".
				if(StringUtils.isEmpty(items)){
					items =  contentItemPath;
				}else {
					items = items + decode(-22643, 11951) + contentItemPath;
				}
			}									
		}
		if(StringUtils.isNotEmpty(items)){
			logger.log(Level.WARNING, AdminLogCode.CONTENT_ITEM_NOT_FOUND_LIST.params(items));
			adminResponse.addMessage(AdminLogCode.CONTENT_ITEM_NOT_FOUND.message());
			adminResponse.setStatus(ResponseStatus.warnings);
		}
		// The destination is the other store's basedir, normalized the same way as the source.
		String exportDestination = ConfigUtil.normalizeFilePath(exportFileSystemContentStore.basedir,"");
		ConfigUtil.copyDir(basedir, exportDestination,true, contentItemPaths,Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));				
		ConfigUtil.validateContentDir(exportDestination);
	}

	/**
	 * Only FULL mode does anything: basedir is renamed to its own path with the current
	 * milliseconds appended, so /data/content at 12345 becomes /data/content12345. The returned
	 * JSON records that location as its third entry; other modes return an empty object.
	 */
	@Override
	public JSONObject preImportConfiguration(String contentStoreSourcePath,String backupFolderPath,BackupRestoreMode mode,String runningContentStoreJsonString) throws ImportSiteException{
		JSONObject importRollBackJSONObject = new JSONObject();	
		if (mode == BackupRestoreMode.FULL) {
			String contentBackupLocation = new File(basedir).getPath() + System.currentTimeMillis();
			try {
				FileUtil.renameTo(basedir, contentBackupLocation);
			} catch (Exception e) {
				// A failed rename is only logged, and the JSON below still records the location as
				// if it had been moved.
				logger.log(Level.DEBUG, AdminLogCode.RENAME_DIR_FAILED.params(basedir));
			}
			importRollBackJSONObject.put(decode(-22592, -24804), decode(-22633, 8703));
			importRollBackJSONObject.put(decode(-22615, -11231), decode(-22598, -16711));
			importRollBackJSONObject.put(decode(-22625, 2686), contentBackupLocation);				
		}
		return importRollBackJSONObject;
	}
	
	/**
	 * Copies inputDir into basedir without the excluded files, then validates. If either step
	 * fails, it does a full copy and validates again. Only a failure of that fallback is logged as
	 * severe and thrown.
	 */
	@Override
	public void importContentStore(String inputDir,String inputDirJSONString) {
		try {				
			logger.log(Level.VERBOSE,CommonLogCode.NO_CODE,decode(-22653, -15034));
	
			try { //copy without the excluded files, fall back to a full copy on failure
				ConfigUtil.copyDir(inputDir,this.basedir,true,Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
				logger.log(Level.VERBOSE,CommonLogCode.NO_CODE,decode(-22629, 14946));
				ConfigUtil.validateContentDir(this.basedir);
			} catch (Exception e) {
					
				ConfigUtil.copyDir(inputDir,this.basedir,true);
				ConfigUtil.validateContentDir(this.basedir);
			}
			
		}catch(Exception e){
			logger.debug(e.getLocalizedMessage());
			logger.log(Level.SEVERE, AdminLogCode.COPY_CONTENT_FAILED, e);
			throw new PortalException(AdminLogCode.COPY_CONTENT_FAILED.message(), e);
		}		
	}
	
	/**
	 * Builds a store from the backup's content store JSON and compares its basedir with this
	 * one's. Any failure, including a store that is not file-system based, returns true.
	 */
	@Override
	public boolean isDirUpdateRequired(String backupDirPath){
		try {
			String contentStoreBackupFullPath = ConfigUtil.getContentStoreJson(backupDirPath);
			ContentStore backUpContentStore = ConfigUtil.validateAndCreateStore(decode(-22588, -26242), contentStoreBackupFullPath);
			File currentConfigFile = new File(this.basedir);					
			File backupConfigFile = new File(((FileSystemContentStore)backUpContentStore).basedir);
			return !(FileUtil.isSameDir(currentConfigFile, backupConfigFile));
		}catch(Exception e){
			logger.log(Level.WARNING,CommonLogCode.NO_CODE,e.getLocalizedMessage());
			return true;
		}
	}	

	/**
	 * Creates a staging subfolder under basedir with a single mkdir when it is absent, then
	 * validates it. Every failure is rethrown as a PortalException carrying only the message.
	 */
	@Override
	public String getDBStagingLocation() throws Exception {
		try {
			if (StringUtils.isEmpty(basedir)) {
				throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decode(-22614, 13611)).message());
			}
			String dbStaingFolder = basedir + File.separator + decode(-22601, -12344);
			if(!new File(dbStaingFolder).exists()){
				new File(dbStaingFolder).mkdir();
			}
			ConfigUtil.validateDir(decode(-22621, -9233), dbStaingFolder);
			return dbStaingFolder;
		} catch (Exception e) {
			throw new PortalException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Resolves path under the items folder. A path that leaves the folder throws, but the catch
	 * below logs it at debug and returns null, so the caller sees the same result as for a missing
	 * file.
	 */
	@Override
	public String getContent(String path) throws Exception {
		try {
			String objFilePath = basedir + File.separator + decode(-22600, 21324) + File.separator + path;
			if (!isInsideItemsFolder(objFilePath)) {
				throw new PortalException(AdminLogCode.PATH_NOT_FOUND.params(path).message());
			}
			if (new File(objFilePath).exists()) {
				return FileUtil.readFileAsString(objFilePath);
			}
		} catch (Exception e) {
			logger.log(Level.DEBUG,CommonLogCode.NO_CODE,e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * With rollBackupRequired, it copies only when the destination items folder is missing or the
	 * source has more entries. For example, 13 source entries against 12 copied ones triggers a
	 * copy, while 12 against 12 does not. Without it, three items subfolders form the path set.
	 * backupLocation is returned either way, even when nothing was copied.
	 */
	@Override
	public String backupContentStore(String backupPath, String backupDirJSONString, boolean rollBackupRequired) throws Exception
	{
		String backupLocation = backupPath + File.separator + decode(-22614, 13611);
		Set<Path> ignoredContentItem = new HashSet<>();	
		if (rollBackupRequired) {
			Path sourcePathObject = Paths.get(basedir+File.separator + decode(-22600, 21324));
			Path destPathObject = Paths.get(backupLocation+File.separator + decode(-22600, 21324));
								
			// Short-circuit order: the destination is listed only after its existence is
			// confirmed.
			if (!destPathObject.toFile().exists() || !(sourcePathObject.toFile().list().length <= destPathObject.toFile().list().length)) {				
				Path baseInfoPath = Paths.get(basedir + File.separator + decode(-22655, 13423));
				if (baseInfoPath.toFile().exists()) {
					ignoredContentItem.add(baseInfoPath);						
				}
			
				if (sourcePathObject.toFile().exists()) {
					ignoredContentItem.add(sourcePathObject);					
				}
										
				// Picks the copyDir overload with a path set only when at least one of the two
				// paths exists.
				if (ignoredContentItem.size() > 0) {
					ConfigUtil.copyDir(basedir, backupLocation, true, ignoredContentItem,Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
				} else {
					ConfigUtil.copyDir(basedir, backupLocation, true,Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
				}							
			}
			return backupLocation;
		}	
		
		String itemFolderObjXML = basedir +File.separator + decode(-22600, 21324)+File.separator+decode(-22583, 12220);
		ignoredContentItem.add(Paths.get(itemFolderObjXML));
	
		String portalConfigFolderObjXML = basedir +File.separator + decode(-22600, 21324)+File.separator+decode(-22644, -16447);
		ignoredContentItem.add(Paths.get(portalConfigFolderObjXML));
	
		String objFilePath = basedir +File.separator + decode(-22600, 21324)+File.separator+decode(-22584, -6183);
		ignoredContentItem.add(Paths.get(objFilePath));
	
		ConfigUtil.copyDir(basedir, backupLocation, true,ignoredContentItem,Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));			
		return backupLocation;
	}

	/**
	 * Same relative file as getPropertiesJson, but under the given backup location instead of
	 * basedir.
	 */
	@Override
	public JSONObject getUpgradeBackupPropertiesJson(String contentBackupLocation) throws Exception {
		String backupPropertiesFile = contentBackupLocation + File.separator
				+ decode(-22600, 21324) + File.separator + decode(-22644, -16447) + File.separator + decode(-22618, 27607);
				
		// 가져오기
		if (new File(backupPropertiesFile).exists()) {
			return new JSONObject(FileUtil.readFileAsString(backupPropertiesFile));
		}
		return null;
	}
	
	/**
	 * One folder comes from AdminProperties under a decoded key; returns null when the file is
	 * absent.
	 */
	@Override
	public JSONObject getAccountSettings() throws Exception {
		// get the Path
		String accountSettings = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22639, -13774) + File.separator +  AdminProperties.get(decode(-22624, -31256)) + File.separator + decode(-22581, -3563);
		if(new File(accountSettings).exists()){
			return new JSONObject(FileUtil.readFileAsString(accountSettings));
		}
		return null;
	}
	
	/**
	 * Writes the same file updateHelperServices edits second.
	 */
	@Override
	public void SaveAccountSettings(JSONObject accountSettingsJSON) throws Exception {
	
		String upgradeBackupAccountSettings = basedir + File.separator + decode(-22600, 21324) + File.separator + decode(-22583, 12220) + File.separator + AdminProperties.get(decode(-22631, 1905)) + File.separator + decode(-22587, -18691);
		FileUtil.writeStringToFile(upgradeBackupAccountSettings, accountSettingsJSON.toString(), true);
	
	}

	/**
	 * Same relative path as SaveAccountSettings, read from the given backup location instead of
	 * basedir.
	 */
	@Override
	public JSONObject getUpgradeBackupAccountSettings(String contentBackupLocation) throws Exception {
		String upgradeBackupAccountSettings = contentBackupLocation + File.separator + decode(-22600, 21324) + File.separator + decode(-22583, 12220) + File.separator +  AdminProperties.get(decode(-22631, 1905)) + File.separator + decode(-22587, -18691);
		if(new File(upgradeBackupAccountSettings).exists()){
			return new JSONObject(FileUtil.readFileAsString(upgradeBackupAccountSettings));
		}
		return null;
	}
	
	/**
	 * Unlike getContent, a path outside the items folder is rethrown to the caller after the debug
	 * log. It refuses to write over a directory and creates any missing parent folders first.
	 */
	@Override
	public void putContent(String path, String content) throws Exception {
		try {
			String filePath = basedir + File.separator + decode(-22600, 21324) + File.separator + path;
			if (!isInsideItemsFolder(filePath)) {
				throw new PortalException(AdminLogCode.PATH_NOT_FOUND.params(path).message());
			}
			File file = new File(filePath);
			if (file.exists() && file.isDirectory()) {
				throw new PortalException(decode(-22642, -18659) + path + decode(-22608, 17953));
			} else if (!new File(file.getParent()).exists()) {
				new File(file.getParent()).mkdirs();
			}
			FileUtil.writeStringToFile(file.getPath(), content, true);
		} catch (Exception e) {
			logger.log(Level.DEBUG,CommonLogCode.NO_CODE,e.getLocalizedMessage());
			throw e;
		}
	}

	
	/**
	 * Returns the reference stored by setContentStoreJson, or null before that.
	 */
	@Override
	public JSONObject getContentStoreJson() throws Exception {
		return contentStoreJson;
	}

	@Override
	public void setContentStoreJson(JSONObject contentStoreJson) throws Exception {
		this.contentStoreJson = contentStoreJson;
	}
	
	/**
	 * This store exposes no object store and always returns null.
	 */
	@Override
	public IObjectStore getObjectStore() {
		return null;
	}
	
	/**
	 * @param inputFolder folder whose content is copied to the staging location
	 * @throws Exception
	 */
	
	@Override
	public void putDBStaging(String inputFolder) throws Exception {		
		// Staging is emptied first, so no file from an earlier run mixes with the new copy.
		String dbStaging = getDBStagingLocation();			
		//Clean staging location		
		ConfigUtil.cleanDir(dbStaging);
		//Copy input folder content to staging location
		ConfigUtil.copyDir(inputFolder, dbStaging,true);
	}

	/**
	 * Copies staging to outputFolder only when it is a non-empty directory; an empty staging
	 * folder throws instead of copying nothing.
	 */
	@Override
	public void restoreDBFromStaging(String outputFolder) throws Exception {
		String dbStaging = getDBStagingLocation();			
		File file = new File(dbStaging);
		if (file.exists() && file.isDirectory() && (file.listFiles().length != 0)) {
			ConfigUtil.copyDir(dbStaging, outputFolder,true);
		} else {
			throw new PortalException(decode(-22648, -24906));
		}		
	}

	/**
	 * Reads a backup location from the JSON; an empty or absent value does nothing, otherwise that
	 * location is imported back into basedir.
	 */
	@Override
	public void rollbackContentStore(String destinationContentStoreSubDir, JSONObject runningContentStore) throws ImportSiteException, Exception{
		
		String contentBackupLocation = runningContentStore.optString(decode(-22594, -17945));
		
		if (!StringUtils.isEmpty(contentBackupLocation)) {		
			importContentStore(contentBackupLocation, runningContentStore.toString());
		}
	}

	// Checks that a file path resolves to a location within the content items folder.
	private boolean isInsideItemsFolder(String filePath) throws IOException {
		// Canonical forms resolve ".." and symbolic links, so "../x" lands outside and fails.
		// Path.startsWith compares whole name elements, so a sibling folder whose name only begins
		// with the items folder's name does not match.
		Path itemsFolder = new File(basedir + File.separator + decode(-22600, 21324)).getCanonicalFile().toPath();
		return new File(filePath).getCanonicalFile().toPath().startsWith(itemsFolder);
	}

	// Removes the per-block mask from one encoded part.
	private static String unmask(String part, int partKey) {
		// Each character is XORed with the block key combined with a mask picked by its index mod
		// 7; the result is interned.
		char[] chars = part.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] ^ (partKey ^ PART_MASKS[k % 7]));
		}
		return new String(chars).intern();
	}

	// Decodes an obfuscated string constant by id, caching the result.
	private static String decode(int id, int seed) {
		// Only the low 16 bits of the id, XORed with the constant, pick the table slot.
		int index = (id ^ 0xffffa783) & 0xffff;
		// After the first call for a slot, the cached string is returned and the seed is not used
		// again.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			// The low byte of the first encoded character picks a shift from KEY_TABLE.
			int shift = KEY_TABLE[chars[0] & 0xff];
			// The two starting keys come from the seed's low byte and second byte, each minus
			// shift and wrapped into 0..255. For example, a byte of 10 with a shift of 30 gives
			// -20 + 256 = 236.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys. After each character, its key is rotated
			// right three bits within eight bits and XORed with the decoded character. Each output
			// therefore depends on every earlier character of the same parity, so the loop must
			// run front to back.
			for (int k = 0; k < chars.length; k++) {
				if (k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
	
}
