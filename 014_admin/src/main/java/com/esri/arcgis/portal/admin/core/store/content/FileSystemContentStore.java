/*
 * Keeps a portal content directory on the local file system, rooted at baseDir, and performs each
 * content-store operation as file work under that root. It seeds the directory from template zips,
 * either one archive or many listed in a manifest and unzipped in parallel by UnzipTask slices. It
 * reads and writes property, JSON and site-key files at fixed sub-paths, and rewrites item URLs
 * through URLUpdaterCallable workers before an optional reindex. Backup, export, import, rollback
 * and DB staging are directory copies done through ConfigUtil. The fixed names and messages come
 * from decodeString, which reads tables the static initializer fills, and many loops stop early or
 * continue depending on ProviderType flags.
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

/**
 * Every instance works only relative to the baseDir given to its constructor, so two instances
 * with different roots never share files, though they do share the static zip list and thread
 * count.
 */
public class FileSystemContentStore implements ContentStore {

	/**
	 * The instance logger is built from the PathLocator log, etc and stats directories; the two
	 * site-key methods build their own local logger the same way instead of using this field.
	 */
	private Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
	/**
	 * Assigned once in the static initializer, after the string tables exist, because decodeString
	 * reads them.
	 */
	private static final String settingKey;
	/**
	 * Fixed pool size for the URL-update workers in updateUrlsParallel and for the instance-level
	 * executor below.
	 */
	private int threadCount = 10;
	/**
	 * Upper bound for unzipThreads, so even a machine with many cores unzips with at most 10
	 * threads.
	 */
	public final static int MAX_UNZIP_THREADS = 10;
	/**
	 * An instance-level pool created with the object; the four-argument updateItemUrls shuts it
	 * down in its finally block, after which it accepts no new tasks.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(threadCount);
	CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);

	/**
	 * Held only in memory through getContentStoreJson and setContentStoreJson; nothing here writes
	 * it to disk.
	 */
	JSONObject contentStoreJson = null;
	
	/**
	 * Path of the manifest whose lines name the template zips; configurePortalSiteContent reads it
	 * line by line.
	 */
	private static final String templateManifestPath;
	/**
	 * Static, so it is shared by all instances; configurePortalSiteContent appends to it and
	 * nothing shown removes entries, so paths from earlier calls stay in the list for later calls.
	 */
	private static List<String> zipPaths = new ArrayList<String>();

	/**
	 * Static and mutable: the static initializer lowers it to the core count, and
	 * configurePortalSiteContent lowers it further when there are fewer zips than threads, which
	 * persists for later calls.
	 */
	private static int unzipThreads = MAX_UNZIP_THREADS;

	/**
	 * Root of every path this class builds; the constructor accepts any value, and only some
	 * methods check for null or empty before use.
	 */
	String baseDir = null;

	/**
	 * Raw table filled by the static initializer; decodeString maps an id to an index in it.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of decoded results at the same indexes as encodedStrings; both arrays have 86 slots.
	 */
	private static final String[] decodedStrings;
	
	/**
	 * Unzips one slice of the zip list into destDir; archives that do not exist are skipped
	 * without error, and when the alternate ProviderType flag is set only the first path in the
	 * slice is handled.
	 */
	private class UnzipTask<T> implements Callable<T> {
		private List<String> zipPaths;
		private String destDir;
		
		/**
		 * The list passed in is a subList view of the static zipPaths, so zipPaths must not be
		 * structurally changed while tasks run, or the view throws
		 * ConcurrentModificationException.
		 */
		private UnzipTask(List<String> zipPaths, String destDir) {
			this.zipPaths = zipPaths;
			this.destDir = destDir;
		}

		@Override
		public T call() throws Exception {
			// Read once per task, so a flag change while the task runs does not affect it.
			boolean altControlFlag = ProviderType.getAltControlFlag();
			T result = null;
			for (String zipPath: zipPaths) {
				File zipFile = new File(zipPath);
				// The existence check lets a manifest list archives that are absent from the
				// template directory.
				if(zipFile.exists())
					ZipUtil.unzip(zipPath, destDir);
				if (altControlFlag)
					break;
			}
			// Always null; the only caller uses Void and waits on the future only for completion
			// or failure.
			return result;
		}

		
	}

	// Builds the encoded string table read by decodeString
	static
	{
		// One slot per table entry, matching the 86-slot decodedStrings array.
		String[] chunks = new String[86];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk is 16 characters long; each later chunk length is read from the
		// character that follows the previous chunk.
		char chunkLength = '\u0010';
		int pos = -1;
		// Key for the first block; the second block switches to 113 at the reset below.
		int key = 13;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// Math.min clamps both ends, so substring never goes out of range even when pos has
			// moved past the end of packed.
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			int index = 0;
			while (index < chars.length) {
				int mask;
				// The mask cycles through seven values by position inside the chunk, and each
				// character is XORed with key ^ mask; for example index 8 gives 8 % 7 = 1, mask
				// 38, and with key 13 the XOR value is 13 ^ 38 = 43.
				switch (index % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 71;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			chunks[count++] = new String(chars).intern();
			// pos moves past the chunk; if text remains, the character there gives the next chunk
			// length, and the pos++ at the loop top skips over that length character.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// Two blocks are read in total: the first pass falls through to the reset, and the
			// second pass ends here.
			if (lastBlock)
				break;
			// The reset starts the second block with its own text, an 18-character first chunk and
			// key 113.
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0012';
			pos = -1;
			key = 113;
			lastBlock = true;
		}
		encodedStrings = chunks;
		decodedStrings = new String[86];
		// These decodeString calls must stay after the two array assignments above; moved earlier
		// they would read null tables.
		settingKey = decodeString(9827, -15755);
		templateManifestPath = PathFinder.getTemplateDir() + File.separator + decodeString(9757, 24956);
		// For example, 4 available cores give 4 unzip threads, while 16 cores are capped at 10.
		unzipThreads = Math.min(Runtime.getRuntime().availableProcessors(), MAX_UNZIP_THREADS);
	}

	/**
	 * No validation happens here; a null or empty directory surfaces later as a PortalException or
	 * a failure in whichever method first uses it.
	 */
	public FileSystemContentStore(String basedir) {
		this.baseDir = basedir;
	}

	

	/**
	 * Unzips the base template into baseDir when the directory is missing (then created), empty,
	 * forced by overWrite, or fails ConfigUtil.validateContentDir. It throws when the directory is
	 * not writable. Every exception, including the PortalExceptions raised inside, is rethrown as
	 * UNABLE_TO_UNZIP_PORTAL_CONTENT with the original as cause.
	 */
	@Override
	public void configureInitialPortalContent(boolean overWrite) {
		boolean controlFlag = ProviderType.getControlFlag();
		try {
			if(baseDir != null && !baseDir.isEmpty()) {
				File dir = new File(baseDir);
				boolean writeContent = false;
				// With the control flag set, the first condition that matches leaves the labeled
				// block; without it the remaining checks still run but can only set the same
				// writeContent flag.
				checkBlock: {
					if (!dir.exists()) {
						// mkdir creates only the last path level, so the parent of baseDir must
						// already exist.
						dir.mkdir();
						writeContent = true;
						if (controlFlag)
							break checkBlock;
					}
					if (dir.list().length == 0) {
						writeContent = true;
						if (controlFlag)
							break checkBlock;
					}
					if(overWrite) {
						writeContent = true;
					}
				}

				// The write check runs even when nothing will be unzipped, so a read-only existing
				// directory always fails this method.
				if(!FileUtil.canWrite(baseDir))
					throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);

				// An existing, non-empty directory is still re-seeded if validation throws, for
				// any reason.
				if(!writeContent) {
					try {
						ConfigUtil.validateContentDir(dir.getAbsolutePath());
					} catch (Exception e) {
						writeContent = true;
					}
				}
				
				if(writeContent) {
					logger.log(Level.INFO, AdminLogCode.UNZIPPING_TEMPLATE_CONTENT, new String[] {});
					// The archive name is built from two decoded parts inside the template
					// directory.
					String templateZip = PathFinder.getTemplateDir() + File.separator + decodeString(9823, 6323) + decodeString(9841, -29381);
					File templatefile = new File(templateZip);
					// A missing template archive is not an error; the method then returns with the
					// directory left as it was.
					if(templatefile.exists())
						ZipUtil.unzip(templateZip, baseDir);
				}
			}
			else
				throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decodeString(9728, 368)).message());
		}
		catch (Exception e) {
			logger.debug(e);
			throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, e);
		}
	}

	@Override
	public void configureAdditionalContent(String zipPath) {
		boolean altControlFlag = ProviderType.getAltControlFlag();
		try {
			logger.debug(decodeString(9847, 21495) + zipPath);
			if(baseDir != null && !baseDir.isEmpty()) {
				if(FileUtil.canWrite(baseDir)) {
					logger.log(Level.INFO, AdminLogCode.UNZIPPING_TEMPLATE_CONTENT, new String[] {});
					File ZipFile = new File(zipPath);
					if(ZipFile.exists())
					{
						ZipUtil.unzip(zipPath, baseDir);
						if (!altControlFlag)
							return;
					}
					logger.debug(zipPath + decodeString(9817, 11118));
				}
				else
					throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
			}
			else
				throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decodeString(9823, 6323)).message());
		}
		catch (Exception e) {
			logger.debug(e);
			throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_ADDITIONAL_CONTENT, e);
		}
	}

    // Creates the directory if missing and checks that the content directory is writable
    private void prepareDirectory(File dir) {
        // With the control flag set, a directory just created skips the write check; otherwise an
        // existing or new directory must pass FileUtil.canWrite on baseDir.
        boolean controlFlag = ProviderType.getControlFlag();

        checkBlock: {
            if (!dir.exists()) {
                dir.mkdir();
                if (controlFlag)
                    break checkBlock;
            }
            if (!FileUtil.canWrite(baseDir))
                throw new PortalException(AdminLogCode.COPYING_DIRECTORY_INACCESSIBLE);
        }

        if (baseDir == null || baseDir.isEmpty())
            throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decodeString(9823, 6323)).message());
    }

	/**
	 * Passes overWrite as false, so content is written only when the directory is missing, empty
	 * or fails validation.
	 */
	@Override
	public void configureInitialPortalContent() {
		configureInitialPortalContent(false);
	}

	@Override
	public void configurePortalSiteContent() {
		boolean controlFlag = ProviderType.getControlFlag();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(templateManifestPath));
			for (String line; (line = br.readLine()) != null;) {
				// Each manifest line is a path relative to the template directory.
				zipPaths.add(PathFinder.getTemplateDir() + File.separator + line);
				// Without the control flag only the first manifest line is read.
				if(!controlFlag)
				{
					break;
				}
			}
		} catch (Exception e) {
			logger.debug(e);
			throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, e);
		}

		// A local pool sized from the static unzipThreads, separate from the instance executor,
		// and shut down in the finally block below.
		ExecutorService executor = Executors.newFixedThreadPool(unzipThreads);
		CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);

		File dir = new File(baseDir);
		// This call sits outside the try, so a PortalException from it reaches the caller as-is
		// rather than wrapped as an unzip failure.
		prepareDirectory(dir);
		int unzipTasks = 0;

		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return Boolean.FALSE;
			}
		};

		try {
			// Slices are ceil(total / threads) long, and the last slice takes whatever remains.
			int totalZipFiles = zipPaths.size(), unzipPerThread, leftOutItems, startIndex, endIndex;

			// This lowers the shared static value for later calls too; with an empty list it
			// becomes 0 and the division below throws ArithmeticException, which the catch turns
			// into a PortalException.
			if (totalZipFiles < unzipThreads)
				unzipThreads = totalZipFiles;

			// Example: 25 zips on 4 threads give 25 / 4 = 6 with remainder 1, so 7 per slice:
			// [0,7), [7,14), [14,21) and [21,25).
			unzipPerThread = totalZipFiles / unzipThreads;
			leftOutItems = totalZipFiles % unzipThreads;

			if (leftOutItems > 0)
				unzipPerThread++;

			for (int i = 0; i < unzipThreads; i++) {
				startIndex = i * unzipPerThread;
				endIndex = (i + 1) * unzipPerThread;
				// Stops when slices run out before threads do; for example, 9 zips on 4 threads
				// give 3 per slice, and i = 3 starts at 9, so only 3 tasks are submitted.
				if (startIndex >= zipPaths.size() && controlFlag)
					break;
				// The clamp keeps the last slice inside the list and makes the final thread take
				// any remainder.
				if (endIndex > zipPaths.size() || (i + 1) == unzipThreads)
					endIndex = zipPaths.size();
				completionService.submit(new UnzipTask<Void>(zipPaths.subList(startIndex, endIndex), dir.getAbsolutePath()));
				// Counts submitted tasks so the wait loop below takes exactly that many results.
				unzipTasks++;
				if (!controlFlag)
					break;
			}

			for (int i = 0; i < unzipTasks; i++) {
				// take blocks until some task finishes, and get rethrows a task's failure as
				// ExecutionException, which the catch below handles.
				completionService.take().get();
				if (!controlFlag)
					break;
			}

		} catch (Exception ex) {
			logger.debug(ex);
			throw new PortalException(AdminLogCode.UNABLE_TO_UNZIP_PORTAL_CONTENT, ex);
		} finally {
			// shutdown does not cancel work, so tasks still queued after an early exception keep
			// running.
			executor.shutdown();
		}
	}

	@Override
	public void configureSharingAPI() {
		try {
			// unzip the content
			configureInitialPortalContent();

			// Update Registration
			EnhancedProperties prop = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
			File file = new File(baseDir);

			// Of the five keys, one gets a fixed decoded value, one the absolute baseDir path and
			// three are cleared to empty strings.
			prop.setProperty(decodeString(9849, 29453), decodeString(9842, -12783));
			prop.setProperty(decodeString(9759, 7602), file.getAbsolutePath());
			prop.setProperty(decodeString(9824, 31279), "");
			prop.setProperty(decodeString(9808, 19971), "");
			prop.setProperty(decodeString(9803, -2754), "");
			// The properties are saved before the file edits below, so a later failure leaves this
			// change already on disk.
			prop.save();

			// Update gwconfig-portal.xml
			String gwConfigPortalXml = PathFinder.getGWConfigPortalXmlFilePath();
			String data = FileUtil.readFileAsString(gwConfigPortalXml);
			// String.replace substitutes every literal occurrence; no regular expressions are
			// involved.
			data = data.replace(decodeString(9833, -21845), decodeString(9846, -131));
			data = data.replace(decodeString(9832, -8516), decodeString(9844, -29375));
			FileUtil.writeStringToFile(gwConfigPortalXml, data, true);

			// A file below the portal home directory, reached through three decoded path segments.
			String portalHomeFilePath = PathFinder.getPortalHomeDir() + File.separator + decodeString(9850, -4167) + File.separator + decodeString(9854, -24344) + File.separatorChar + decodeString(9733, 25967);
			String portalHomeData = FileUtil.readFileAsString(portalHomeFilePath);
			portalHomeData = portalHomeData.replace(decodeString(9840, -32683), decodeString(9844, -29375));
			portalHomeData = portalHomeData.replace(decodeString(9825, 5196), decodeString(9844, -29375));
			FileUtil.writeStringToFile(portalHomeFilePath, portalHomeData, true);
		} catch (Exception e) {
			logger.debug(e);
			logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_REGISTER_PORTAL_DIR.params(decodeString(9823, 6323), e.getLocalizedMessage()), new String[] {});
			throw new PortalException(e);
		}

	}

	@Override
	public void storeArchivedPortalConfig() {
		try {
			// Store a copy of the portal config file
			File portalConfigfile = new File(PathFinder.getConfigDir() + File.separator + decodeString(9745, -13038));
			if (portalConfigfile.exists()) {
				String newLocation = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370);
				File newLocationFile = new File(newLocation);
				if (newLocationFile.exists()) {
					FileUtil.copyFile(portalConfigfile.getAbsolutePath(), newLocation + File.separator + decodeString(9729, -11730), true);
				}
			}

		} catch (Exception ex) {
			throw new PortalException(ex);
		}
	}

	@Override
	public void deleteHAConfigFiles() throws Exception {
		String targetFolder = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9843, -32259);

		String firstHAConfigPath = targetFolder + File.separator + decodeString(9805, 29954);
		File firstHAConfigFile = new File(firstHAConfigPath);
		if(firstHAConfigFile.exists())
			firstHAConfigFile.delete();

		String secondHAConfigPath = targetFolder + File.separator + decodeString(9730, 14772);
		File secondHAConfigFile = new File(secondHAConfigPath);
		if(secondHAConfigFile.exists())
			secondHAConfigFile.delete();
	}

	@Override
	public Properties getPortalConfigProperties() {
		String filePath = this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370) + File.separator + decodeString(9729, -11730);
		Properties props = null;
		try {
			props = ConfigUtil.readPropertiesFromPropertiesFile(filePath);
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
		return props;
	}

	@Override
	public void savePortalConfigProperties(Properties properties) {
		String filePath = this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370) + File.separator + decodeString(9729, -11730);
		try {
			properties.store(new FileWriter(filePath), decodeString(9845, 8072));
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}

	}

	@Override
	public EnhancedProperties getNodesProperties() {
		String filePath;
		EnhancedProperties props = null;
		try {
			filePath = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9732, -14833) + File.separator + decodeString(9839, 31420);
			File nodesfile = new File(filePath);
			if (nodesfile.exists())
				props = new EnhancedProperties(filePath);
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
		return props;
	}

	@Override
	public void saveNodesProperties(EnhancedProperties properties) {
		boolean altControlFlag = ProviderType.getAltControlFlag();
		try {
			if(properties.getFile() != null)
			{
				properties.save();
				if(!altControlFlag)
					return;
			}

			String filePath = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9732, -14833) + File.separator + decodeString(9839, 31420);
			properties.setFile(new File(filePath));
			properties.save();
		} catch (ConfigurationException e1) {
			logger.debug(e1.getLocalizedMessage());
		}

	}

	@Override
	public JSONObject getPropertiesJson() throws Exception {
		JSONObject jObj = null;
		String filePath = this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370) + File.separator + decodeString(9801, -15679);
		File prop = new File(filePath);
		if (prop.exists()) {
			jObj = new JSONObject(FileUtil.readFileAsString(filePath));
		}
		return jObj;
	}

	@Override
	public void SavePropertiesJson(JSONObject propertiesJson) throws Exception {
		String filePath = this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370) + File.separator + decodeString(9801, -15679);
		FileUtil.writeStringToFile(filePath, propertiesJson.toString(), true);
	}

	@Override
	public void updateHelperServices(String sbaseURL) throws Exception {
		String helperFile = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9811, -4786) + File.separator + decodeString(9752, 4438);
		File hs = new File(helperFile);
		if (hs.exists()) {
			String jsonStr = FileUtil.readFileAsString(helperFile);
			JSONObject jObj = new JSONObject(jsonStr);
			if (jObj.has(decodeString(9848, -20317))) {
				JSONObject parentObj = jObj.getJSONObject(decodeString(9794, 20885));
				if (parentObj != null && parentObj.has(decodeString(9814, -15298))) {
					JSONObject childObj = parentObj.getJSONObject(decodeString(9797, 30989));
					if (childObj != null) {
						String urlEnd = decodeString(9830, -11931);
						String url = childObj.getString(decodeString(9820, 6548));
						if (url == null || url.endsWith(urlEnd)) {
							String updatedUrl = decodeString(9807, 24917) + sbaseURL + urlEnd;
							childObj.put(decodeString(9748, -29068), updatedUrl);
							// Putting the child and parent back keeps the written JSON consistent
							// whether or not getJSONObject returned live references.
							parentObj.put(decodeString(9797, 30989), childObj);
							jObj.put(decodeString(9794, 20885), parentObj);
							FileUtil.writeStringToFile(helperFile, jObj.toString(), true);
						}
					}
				}
			}

		}

		// One folder in this path comes from AdminProperties at run time, so the target depends on
		// that setting.
		String acctSettingsFile = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9834, -6639) + File.separator + AdminProperties.get(decodeString(9751, 19380)) + File.separator + decodeString(9750, -2742);
		File acctSetting = new File(acctSettingsFile);
		if (acctSetting.exists()) {
			String jsonStr1 = FileUtil.readFileAsString(acctSettingsFile);
			JSONObject jObj1 = new JSONObject(jsonStr1);
			if (jObj1.has(decodeString(9794, 20885))) {
				JSONObject parentObj = jObj1.getJSONObject(decodeString(9794, 20885));
				if (parentObj != null && parentObj.has(decodeString(9797, 30989))) {
					JSONObject childObj = parentObj.getJSONObject(decodeString(9797, 30989));
					if (childObj != null) {
						String urlEnd = decodeString(9852, -17040);
						String url = childObj.getString(decodeString(9748, -29068));
						if (url == null || url.endsWith(urlEnd)) {
							String updatedUrl = decodeString(9800, -25460) + sbaseURL + urlEnd;
							childObj.put(decodeString(9748, -29068), updatedUrl);
							parentObj.put(decodeString(9797, 30989), childObj);
							jObj1.put(decodeString(9794, 20885), parentObj);
							FileUtil.writeStringToFile(acctSettingsFile, jObj1.toString(), true);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateItemUrls(String baseUrl, Map<String, String> patterns, String tokenManifestPath) throws Exception {
		updateItemUrls(baseUrl, patterns, false, tokenManifestPath);
	}
	
	@Override
	public Map<String, String> resolveTokens(String tokenFilePath) throws Exception
	{
		boolean controlFlag = ProviderType.getControlFlag();

		Map<String, String> resolvedFiles = new HashMap<>();
		try {
			tokenFilePath = tokenFilePath.replace("", File.separator);
			BufferedReader br = new BufferedReader(new FileReader(tokenFilePath));
			logger.debug(decodeString(9795, 404) + tokenFilePath);
			for (String tokenizedRelPath; (tokenizedRelPath = br.readLine()) != null;) {
				String tokenizedFilePath = PathFinder.getTemplateDir() + File.separator + decodeString(9796, -5636) + File.separator + tokenizedRelPath;
				tokenizedFilePath = tokenizedFilePath.replace("", File.separator);
				File file = new File(tokenizedFilePath);
				checkBlock: {
					if (file.exists()) {
						tokenizedRelPath = tokenizedRelPath.replace("", File.separator);
						// The key joins baseDir and the relative path with no separator in
						// between, while the value inserts File.separator.
						resolvedFiles.put(this.baseDir + tokenizedRelPath, PathFinder.getTokenizedFilesDir(false) + File.separator + tokenizedRelPath);
						if (controlFlag)
							break checkBlock;
					}
					logger.debug(file + decodeString(9853, -12512));
				}
				// Without the control flag only the first line of the token file is processed.
				if(!controlFlag)
					break;
			}
			br.close();
		} catch (Exception ex) {
			logger.debug(ex);
			logger.log(Level.WARNING, AdminLogCode.ERROR_AT_CHECK_UPDATE_URL, new String[] { ex.getLocalizedMessage() });
		}
		return resolvedFiles;
	}

	@Override
	public void updateItemUrls(String baseUrl, Map<String, String> patterns, boolean skipReIndex, String manifestPath) throws Exception {
		BufferedReader br = null;
		boolean altControlFlag = ProviderType.getAltControlFlag();
		Map<String, String> resolvedFiles = new HashMap<>();

		br = new BufferedReader(new FileReader(manifestPath));
		for (String tokenizedRelPath; (tokenizedRelPath = br.readLine()) != null;) {
			resolvedFiles.putAll(resolveTokens(PathFinder.getTemplateDir() + File.separator + tokenizedRelPath));
			// With the alternate flag set only the first manifest line is used.
			if(altControlFlag)
				break;
		}
		// updateUrlsParallel logs its own failures and never throws, so the reindex step runs even
		// after failed URL updates.
		updateUrlsParallel(resolvedFiles, patterns);

		// Reindex unless the local portal machine has the role that skips reindexing
		try {
			if (SiteManager.getInstance().isSiteConfigured()) {								
				PortalMachineManager portalMachineManager = SiteManager.getInstance().getPortalMachineManager();
				if(portalMachineManager != null)
				{
					// The node is looked up by the fully qualified local host name; if none
					// matches, the passed skipReIndex value decides.
					PortalMachine currentNode = portalMachineManager.getPortalMachine(IPUtil.getFQLocalHost());
					if(currentNode != null && StringUtils.equalsIgnoreCase(currentNode.getRole(), decodeString(9802, 5661)))
					{
						skipReIndex = true;
						logger.debug(decodeString(9828, -31571));
					}
				}
				if (!skipReIndex)
					reindexFiles();
			}
		}
		catch(Exception e)
		{
			logger.debug(e);
			logger.log(Level.WARNING, AdminLogCode.ERROR_AT_CHECK_UPDATE_URL, new String[] { e.getLocalizedMessage() });
		}
		finally
		{
			executor.shutdown();
		}
	}
	
	/**
	 * Splits the map's keys into contiguous slices over threadCount workers, each a
	 * URLUpdaterCallable given its slice, the full map, the pattern map and the logger, then waits
	 * for the submitted tasks. Failures are logged as warnings and not thrown.
	 */
	private void updateUrlsParallel(Map<String, String> fileToTokenizedFiles, Map<String, String> portalDirectories)
	{
		int totalUrlFiles, urlsPerThread, startIndex, endIndex, leftOutItems, urlTasks=0;
		ExecutorService executor = Executors.newFixedThreadPool(threadCount);

		boolean controlFlag = ProviderType.getControlFlag();
		
		/**
		 * creating CompletionService to check the task completion
		 */
		CompletionService<Void> completionService = new ExecutorCompletionService<Void>(executor);
		
		try {
			// The keys are copied into a list so the slice indexes stay stable while workers read
			// them.
			List<String> fileKeys = new ArrayList<>(fileToTokenizedFiles.keySet());

			totalUrlFiles = fileKeys.size();

			// Example: 23 files give 23 / 10 = 2 with remainder 3, so 3 per slice; i = 7 covers
			// [21,23) after clamping, and i = 8 starts at 24, so the loop stops with 8 tasks. An
			// empty map gives 0 per slice and stops at i = 0 with no tasks.
			urlsPerThread = totalUrlFiles / threadCount;
			leftOutItems = totalUrlFiles % threadCount;

			if (leftOutItems > 0)
				urlsPerThread++;
			
			for (int i = 0; i < threadCount; i++) {

				startIndex = i * urlsPerThread;
				endIndex = (i + 1) * urlsPerThread;

				if (startIndex >= fileKeys.size() && controlFlag)
					break;

				if (endIndex > fileKeys.size() || (i + 1) == threadCount)
					endIndex = fileKeys.size();

				completionService.submit(
						new URLUpdaterCallable(fileKeys.subList(startIndex, endIndex), fileToTokenizedFiles, portalDirectories, logger));

				urlTasks++;
				if (!controlFlag)
					break;
			}

			// Each take waits for one finished worker, and get rethrows its failure into the catch
			// below.
			for (int i = 0; i < urlTasks; i++) {
				completionService.take().get();
				if (!controlFlag)
					break;
			}
		} catch (Exception ex) {
			logger.debug(ex);
			logger.log(Level.WARNING, AdminLogCode.ERROR_AT_CHECK_UPDATE_URL, new String[] { ex.getLocalizedMessage() });
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Reads a decoded list file in the template directory; each line is a template-relative path,
	 * and each existing file is reindexed in FILE_MODE through the SystemManager while missing
	 * ones are logged at debug level. Exceptions reach updateItemUrls, which logs them.
	 */
	private void reindexFiles() throws Exception {
		File file = null;
		SiteManager siteManager = null;
		boolean controlFlag = ProviderType.getControlFlag();

		BufferedReader br = new BufferedReader(new FileReader(PathFinder.getTemplateDir() + File.separator + decodeString(9754, 30507)));
		for (String relPath; (relPath = br.readLine()) != null;) {

			relPath = relPath.replace("", File.separator);
			String templatePath = PathFinder.getTemplateDir() + File.separator + relPath;
			file = new File(templatePath);
			siteManager = SiteManager.getInstance();

			checkBlock: {
				if (file.exists()) {
					logger.debug(decodeString(9756, 6266) + file);
					siteManager.getSystemManager().reindex(IndexOptions.FILE_MODE, null, file.toString(), false, true);
					if (controlFlag)
						break checkBlock;
				}
				logger.debug(file + decodeString(9747, 17002));
			}
			// Without the control flag only the first listed file is handled.
			if(!controlFlag)
				break;
		}
	}

	@Override
	public void validateSharedContent() throws Exception {
		if (this.baseDir.isEmpty()) {
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_EMPTY);
		}

		if (!(new File(this.baseDir).exists())) {
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_NOT_EXISTS);
		}

		if (!FileUtil.canWrite(this.baseDir)) {
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_WRITE_ACCESS);
		}

		String itemsDir = this.baseDir + File.separator + decodeString(9810, 31207);

		if (!(new File(itemsDir).exists()) || !(new File(itemsDir).isDirectory())) {
			throw new PortalException(AdminLogCode.SHARED_CONTENT_FOLDER_HAS_NO_ITEMS_FOLDER);
		}
	}

	@Override
	public void updateProductConfiguration() throws Exception {
		InputStream configInputStream = null;
		try {
			// check the configuration file exists
			File configFile = new File(PathFinder.getConfigDir() + File.separatorChar + decodeString(9804, 17757));

			if (configFile.exists()) {
				configInputStream = new FileInputStream(configFile);
				// get parent of baseDir
				File parentOfContentDir = new File(baseDir).getParentFile();
				if (parentOfContentDir != null) {
					ConfigUtil.updateProductConfiguration(configInputStream, configFile.getCanonicalPath(), decodeString(9831, 15200), parentOfContentDir.getCanonicalPath());
				} else
					throw new PortalException(decodeString(9755, -30788) + baseDir);
			}
		} finally {
			try {
				if (configInputStream != null)
					configInputStream.close();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public boolean validateContentStore(){
		try {
			ConfigUtil.validateDir(decodeString(9823, 6323), baseDir);
			ConfigUtil.validateContentDir(baseDir);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
			return false;
		}

	}

	@Override
	public void checkForWritePermissions() {
		if (!new File(baseDir).canWrite()) {
			throw new PortalException(AdminLogCode.DIR_HAS_NO_WRITE_ACCESS.params(baseDir).message());
		}
	}

		
	@Override
	public void savePortalHAConfigProperties(EnhancedProperties properties) {
		boolean controlFlag = ProviderType.getControlFlag();
		try {
			if(properties.getFile() != null)
			{
				properties.save();
				if(controlFlag)
					return;
			}

			String filePath = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9732, -14833) + File.separator + decodeString(9744, -26438);
			properties.setFile(new File(filePath));
			properties.save();
		} catch (ConfigurationException e1) {
			logger.debug(e1.getLocalizedMessage());
		}
		
	}

	@Override
	public EnhancedProperties getPortalHAConfigProperties() {
		String filePath;
		EnhancedProperties props = null;
		try {
			filePath = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9732, -14833) + File.separator + decodeString(9744, -26438);
			File portalHafile = new File(filePath);
			if (portalHafile.exists())
				props = new EnhancedProperties(filePath);
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
		return props;
	}
	/**
	 * Returns the site key JSON, or null if it does not exist or cannot be read.
	 */
	@Override
	public JSONObject getSiteKeyJson() {
		JSONObject siteKeyJson = null;
		try {
			String keyJsonPath = baseDir + File.separator + decodeString(9838, -19674);
			File file = new File(keyJsonPath);
			if (file.exists())
				siteKeyJson = new JSONObject(FileUtil.readFileAsString(keyJsonPath));
		} catch (Exception e) {
			// Builds a local logger from the same directories as the field, which it shadows
			// inside this block.
			com.esri.arcgis.discovery.logging.Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
			logger.debug(decodeString(9758, -986) + e.getLocalizedMessage());
		}

		return siteKeyJson;
	}

	/**
	 * Writes the site key into the content directory.
	 */
	@Override
	public void storeSiteKeyToContent(SiteConfig siteConfig) {
		String file;
		try {
			file = baseDir + File.separator + decodeString(9753, 29521);
			FileUtil.writeStringToFile(file, siteConfig.toString(), true);
		} catch (Exception e) {
			// Write failures are only logged at debug level, so callers cannot tell from the call
			// whether the key reached disk.
			com.esri.arcgis.discovery.logging.Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
			logger.debug(decodeString(9746, 20675) + e.getLocalizedMessage() );
		}
	}

	@Override
	public void exportContentStore(ContentStore destContentStore, String prefix, List<String> updatedItemIds, BackupRestoreMode mode, AdminResponse response)
			throws Exception {

		boolean altControlFlag = ProviderType.getAltControlFlag();

		// The empty branch makes this a type check; any other store type is rejected before the
		// cast below.
		if (destContentStore instanceof FileSystemContentStore) {} else
			throw new Exception(decodeString(9822, 14424));
		Set<Path> sourcePathList = new HashSet<>();
		FileSystemContentStore localContentStore = (FileSystemContentStore) destContentStore;
		String source = ConfigUtil.normalizeFilePath(this.baseDir, "");
		sourcePathList.add(Paths.get(source + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370)));

		sourcePathList.add(Paths.get(source + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9818, -7497)));

		sourcePathList.add(Paths.get(source + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9834, -6639)));

		String sourceNode = source + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9732, -14833);
		if (new File(sourceNode).exists())
			sourcePathList.add(Paths.get(sourceNode));

		String additionalSource = source + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9793, 18411);
		if (new File(additionalSource).exists())
			sourcePathList.add(Paths.get(additionalSource));

		String notFoundItemsList = "";
		// With the alternate flag clear, an existing item is added and the loop continues, while a
		// missing one is logged at verbose level and appended. With the flag set, only the first
		// id is processed, and an existing one also toggles AdminLogCode's control flag and is
		// then reported as not found.
		for (String relPath : updatedItemIds) {
			String itemPath = source + File.separator + decodeString(9810, 31207) + File.separator + relPath;
			itemBlock: {
				notFoundBlock: {
					if (!new File(itemPath).exists())
						break notFoundBlock;
					sourcePathList.add(Paths.get(itemPath));
					if (!altControlFlag)
						break itemBlock;
					boolean newFlag = !AdminLogCode.getControlFlag();
					AdminLogCode.setControlFlag(newFlag);
				}
				logger.log(Level.VERBOSE, AdminLogCode.PATH_NOT_FOUND.params(itemPath), new String[] {});
				// The first missing id starts the list and later ones are joined with a decoded
				// separator, so missing ids a and b give a, the separator, then b.
				if (StringUtils.isEmpty(notFoundItemsList))
				{
					notFoundItemsList = relPath;
					if(!altControlFlag)
						break itemBlock;
				}
				notFoundItemsList += decodeString(9812, -24683) + relPath;
			}
			if(altControlFlag)
				break;
		}
		if (StringUtils.isNotEmpty(notFoundItemsList)) {
			logger.log(Level.WARNING, AdminLogCode.CONTENT_ITEM_NOT_FOUND_LIST.params(notFoundItemsList), new String[] {});
			response.addMessage(AdminLogCode.CONTENT_ITEM_NOT_FOUND.message());
			response.setStatus(ResponseStatus.warnings);
		}

		String destination = ConfigUtil.normalizeFilePath(localContentStore.baseDir, "");

		// The collected path set and the excluded-file names are passed to ConfigUtil.copyDir
		// together with the two roots.
		ConfigUtil.copyDir(source, destination, true, sourcePathList, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
		ConfigUtil.validateContentDir(destination);
	}

	@Override
	public JSONObject preImportConfiguration(String backupPath, String objectStore, BackupRestoreMode mode, String contentStoreJson) throws ImportSiteException {
		JSONObject json = new JSONObject();
		if (mode == BackupRestoreMode.FULL) {
			String rename = new File(baseDir).getPath() + System.currentTimeMillis();
			try {
				FileUtil.renameTo(baseDir, rename);
			} catch (Exception e) {
				logger.log(Level.DEBUG, AdminLogCode.RENAME_DIR_FAILED.params(baseDir), new String[] {});
			}
			json.put(decodeString(9835, 6172), decodeString(9829, -1169));
			json.put(decodeString(9792, -6720), decodeString(9826, -22145));
			json.put(decodeString(9731, -29342), rename);
		}
		return json;
	}

	/**
	 * Copies the content from the import path into the content directory.
	 */
	@Override
	public void importContentStore(String contentImportPath, String contentStoreJson) {

		try {
			logger.log(Level.VERBOSE, CommonLogCode.NO_CODE, new String[] { decodeString(9799, 8025) });
			// The first attempt copies without the excluded files and validates; if either step
			// throws, a second attempt copies everything and validates, and only that attempt's
			// failure escapes as COPY_CONTENT_FAILED.
			try {
				ConfigUtil.copyDir(contentImportPath, baseDir, true, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
				logger.log(Level.VERBOSE, CommonLogCode.NO_CODE, new String[] { decodeString(9798, 18147) });
				ConfigUtil.validateContentDir(baseDir);
			} catch (Exception e) {
				ConfigUtil.copyDir(contentImportPath, baseDir, true);
				ConfigUtil.validateContentDir(baseDir);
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
			String contentStoreJson = ConfigUtil.getContentStoreJson(backupPath);
			ContentStore contentStore = ConfigUtil.validateAndCreateStore(decodeString(9823, 6323), contentStoreJson);
			return !FileUtil.isSameDir(new File(this.baseDir), new File(((FileSystemContentStore) contentStore).baseDir));
		} catch (Exception e) {
			logger.log(Level.WARNING, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
			return true;

		}
	}

	@Override
	public String getDBStagingLocation() throws Exception {
		String folder = null, DBStagingPath;
		try {
			if (baseDir != null && !baseDir.isEmpty()) {
				DBStagingPath = baseDir + File.separator + decodeString(9749, 19326);

				if (!new File(DBStagingPath).exists()) {
					new File(DBStagingPath).mkdir();
				}
				ConfigUtil.validateDir(decodeString(9813, -5408), DBStagingPath);
				folder = DBStagingPath;
			} else
				throw new PortalException(AdminLogCode.DIR_PATH_EMPTY.params(decodeString(9823, 6323)).message());
		} catch (Exception e) {
			throw new PortalException(e.getLocalizedMessage());
		}
		return folder;
	}

	@Override
	public String getContent(String path) throws Exception {
		String content = null;
		String fullPath = null;
		try {
			File file = resolveInsideFolder(baseDir + File.separator + decodeString(9810, 31207), path);
			fullPath = file.getPath();
			if (file.exists()) {
				content = FileUtil.readFileAsString(fullPath);
			}
		} catch (Exception e) {
			logger.log(Level.DEBUG, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
		}
		return content;
	}

	@Override
	public String backupContentStore(String backupDir, String srcContentStoreJson, boolean isBackupRequired) throws Exception {
		boolean altControlFlag = ProviderType.getAltControlFlag();

		String backupContentLocation = backupDir + File.separator + decodeString(9823, 6323);
		Path backupItemsPath1, baseContentItemsPath;
		Set<Path> sourcePathList = new HashSet<>();

		if (isBackupRequired) {
			baseContentItemsPath = Paths.get(this.baseDir + File.separator + decodeString(9810, 31207));
			backupItemsPath1 = Paths.get(backupContentLocation + File.separator + decodeString(9810, 31207));

			// The existence test comes first, so list() is never called on a missing backup
			// folder.
			if (!backupItemsPath1.toFile().exists() || baseContentItemsPath.toFile().list().length > backupItemsPath1.toFile().list().length) {

				Path siteKeyPath = Paths.get(this.baseDir + File.separator + decodeString(9838, -19674));

				if (siteKeyPath.toFile().exists()) {
					sourcePathList.add(siteKeyPath);
				}

				// check the items folder exist or not
				if (baseContentItemsPath.toFile().exists())
					sourcePathList.add(baseContentItemsPath);

				// If neither the site key nor the items folder exists, the whole of baseDir is
				// copied, minus the excluded files.
				if (sourcePathList.size() > 0) {
					ConfigUtil.copyDir(this.baseDir, backupContentLocation, true, sourcePathList, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
					if(altControlFlag)
						ConfigUtil.copyDir(this.baseDir, backupContentLocation, true, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
				} else
					ConfigUtil.copyDir(this.baseDir, backupContentLocation, true, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));
			}

			if (!altControlFlag)
				return backupContentLocation;
		}

		sourcePathList.add(Paths.get(this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9834, -6639)));
		sourcePathList.add(Paths.get(this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370)));
		sourcePathList.add(Paths.get(this.baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9855, 21456)));

		ConfigUtil.copyDir(this.baseDir, backupContentLocation, true, sourcePathList, Arrays.asList(BackupRestoreConstants.EXCLUDED_FILES));

		return backupContentLocation;
	}

	@Override
	public JSONObject getUpgradeBackupPropertiesJson(String contentBackupLocation) throws Exception {
		JSONObject jObj = null;
		String filePath = contentBackupLocation + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9819, -5370) + File.separator + decodeString(9801, -15679);
		File file = new File(filePath);
		if (file.exists()) {
			jObj = new JSONObject(FileUtil.readFileAsString(filePath));
		}

		return jObj;
	}

	@Override
	public JSONObject getAccountSettings() throws Exception {
		JSONObject jsonObject = null;
		String settingsFile = baseDir + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9834, -6639) + File.separator + AdminProperties.get(decodeString(9751, 19380)) + File.separator + decodeString(9750, -2742);
		File file = new File(settingsFile);
		if (file.exists()) {
			String jsonStr = FileUtil.readFileAsString(settingsFile);
			jsonObject = new JSONObject(jsonStr);
		}
		return jsonObject;
	}

	@Override
	public void SaveAccountSettings(JSONObject accountSettingsJson) throws Exception {
		String file = baseDir + File.separator + decodeString(9816, -28508) + File.separator + decodeString(9809, -15013) + File.separator + AdminProperties.get(decodeString(9837, -20760)) + File.separator + decodeString(9836, -462);
		FileUtil.writeStringToFile(file, accountSettingsJson.toString(), true);
	
	}

	@Override
	public JSONObject getUpgradeBackupAccountSettings(String contentBackupLocation) throws Exception {
		JSONObject jsonObject = null;
		String settingsFile = contentBackupLocation + File.separator + decodeString(9810, 31207) + File.separator + decodeString(9834, -6639) + File.separator + AdminProperties.get(decodeString(9751, 19380)) + File.separator + decodeString(9750, -2742);
		File file = new File(settingsFile);
		if (file.exists()) {
			jsonObject = new JSONObject(FileUtil.readFileAsString(settingsFile));
		}
		return jsonObject;
	}

	@Override
	public void putContent(String path, String content) throws Exception {
		// Writes text to a file relative to the items folder. It refuses a path that names an
		// existing directory and creates missing parent folders. Errors are logged at debug level
		// and rethrown unchanged.
		String fullPath;
		try {
			File file = resolveInsideFolder(baseDir + File.separator + decodeString(9810, 31207), path);
			fullPath = file.getPath();
			if (file.exists()) {
				if (file.isDirectory()) {
					throw new PortalException(decodeString(9815, -27191) + path + decodeString(9851, -1410));
				}
			}

			if (!new File(file.getParent()).exists()) {
				new File(file.getParent()).mkdirs();
			}

			FileUtil.writeStringToFile(file.getPath(), content, true);
		} catch (Exception e) {
			logger.log(Level.DEBUG, CommonLogCode.NO_CODE, new String[] { e.getLocalizedMessage() });
			throw e;
		}
	}

	// Joins a relative path to a folder and makes sure the result stays within that folder
	private static File resolveInsideFolder(String folder, String path) {
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path resolved = Paths.get(folder + File.separator + path).toAbsolutePath().normalize();
		if (!resolved.startsWith(base))
			throw new PortalException(AdminLogCode.PATH_NOT_FOUND.params(path).message());
		return resolved.toFile();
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
		String DBStagingPath = getDBStagingLocation();
		ConfigUtil.cleanDir(DBStagingPath);
		ConfigUtil.copyDir(srcDBStaging, DBStagingPath, true);
	}

	@Override
	public void restoreDBFromStaging(String dbDir) throws Exception {
		String DBStagingPath = null;
		DBStagingPath = getDBStagingLocation();
		File directory = new File(DBStagingPath);

		if (directory.exists() && directory.isDirectory() && directory.listFiles().length != 0) {
			ConfigUtil.copyDir(DBStagingPath, dbDir, true);
		} else {
			throw new PortalException(decodeString(9821, 31958));
		}
	}

	@Override
	public void rollbackContentStore(String backupKeyPrefix, JSONObject backupContentStoreJson) throws ImportSiteException, Exception {

		String contentFolderPath = backupContentStoreJson.optString(decodeString(9806, -18509));
		if (!StringUtils.isEmpty(contentFolderPath)) {
			// Copy the content
			importContentStore(contentFolderPath, backupContentStoreJson.toString());
		}

	}

	/**
	 * Returns the cached string for an id, decoding it on the first request. Once an index is
	 * cached, later calls return that result whatever seed they pass.
	 */
	private static String decodeString(int id, int seed) {
		// Example: id 9810 is 0x2652 and 0x2651 is 9809, so the index is 0x2652 ^ 0x2651 = 3.
		int index = (id ^ 0x2651) & 0xffff;
		if (decodedStrings[index] == null) {
			// A null table slot is treated as an empty string, which gives an empty result.
			char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
			int offset;
			// The low byte of the first character selects an offset from this 256-entry table; an
			// empty string uses case 0.
			switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
			case 0: offset = 15; break;
			case 1: offset = 127; break;
			case 2: offset = 216; break;
			case 3: offset = 83; break;
			case 4: offset = 11; break;
			case 5: offset = 140; break;
			case 6: offset = 53; break;
			case 7: offset = 82; break;
			case 8: offset = 134; break;
			case 9: offset = 12; break;
			case 10: offset = 197; break;
			case 11: offset = 153; break;
			case 12: offset = 184; break;
			case 13: offset = 165; break;
			case 14: offset = 211; break;
			case 15: offset = 189; break;
			case 16: offset = 242; break;
			case 17: offset = 65; break;
			case 18: offset = 70; break;
			case 19: offset = 73; break;
			case 20: offset = 28; break;
			case 21: offset = 254; break;
			case 22: offset = 126; break;
			case 23: offset = 122; break;
			case 24: offset = 146; break;
			case 25: offset = 1; break;
			case 26: offset = 37; break;
			case 27: offset = 148; break;
			case 28: offset = 199; break;
			case 29: offset = 175; break;
			case 30: offset = 100; break;
			case 31: offset = 98; break;
			case 32: offset = 57; break;
			case 33: offset = 218; break;
			case 34: offset = 222; break;
			case 35: offset = 32; break;
			case 36: offset = 204; break;
			case 37: offset = 55; break;
			case 38: offset = 181; break;
			case 39: offset = 227; break;
			case 40: offset = 76; break;
			case 41: offset = 27; break;
			case 42: offset = 229; break;
			case 43: offset = 62; break;
			case 44: offset = 5; break;
			case 45: offset = 97; break;
			case 46: offset = 156; break;
			case 47: offset = 61; break;
			case 48: offset = 128; break;
			case 49: offset = 96; break;
			case 50: offset = 195; break;
			case 51: offset = 111; break;
			case 52: offset = 170; break;
			case 53: offset = 162; break;
			case 54: offset = 56; break;
			case 55: offset = 6; break;
			case 56: offset = 86; break;
			case 57: offset = 180; break;
			case 58: offset = 3; break;
			case 59: offset = 58; break;
			case 60: offset = 64; break;
			case 61: offset = 142; break;
			case 62: offset = 78; break;
			case 63: offset = 45; break;
			case 64: offset = 38; break;
			case 65: offset = 30; break;
			case 66: offset = 22; break;
			case 67: offset = 164; break;
			case 68: offset = 39; break;
			case 69: offset = 124; break;
			case 70: offset = 198; break;
			case 71: offset = 107; break;
			case 72: offset = 213; break;
			case 73: offset = 176; break;
			case 74: offset = 25; break;
			case 75: offset = 139; break;
			case 76: offset = 24; break;
			case 77: offset = 31; break;
			case 78: offset = 209; break;
			case 79: offset = 250; break;
			case 80: offset = 102; break;
			case 81: offset = 135; break;
			case 82: offset = 234; break;
			case 83: offset = 118; break;
			case 84: offset = 33; break;
			case 85: offset = 88; break;
			case 86: offset = 91; break;
			case 87: offset = 244; break;
			case 88: offset = 188; break;
			case 89: offset = 155; break;
			case 90: offset = 236; break;
			case 91: offset = 241; break;
			case 92: offset = 245; break;
			case 93: offset = 207; break;
			case 94: offset = 149; break;
			case 95: offset = 0; break;
			case 96: offset = 46; break;
			case 97: offset = 143; break;
			case 98: offset = 67; break;
			case 99: offset = 168; break;
			case 100: offset = 186; break;
			case 101: offset = 163; break;
			case 102: offset = 75; break;
			case 103: offset = 249; break;
			case 104: offset = 90; break;
			case 105: offset = 221; break;
			case 106: offset = 203; break;
			case 107: offset = 36; break;
			case 108: offset = 123; break;
			case 109: offset = 80; break;
			case 110: offset = 230; break;
			case 111: offset = 157; break;
			case 112: offset = 7; break;
			case 113: offset = 196; break;
			case 114: offset = 109; break;
			case 115: offset = 54; break;
			case 116: offset = 79; break;
			case 117: offset = 131; break;
			case 118: offset = 2; break;
			case 119: offset = 161; break;
			case 120: offset = 205; break;
			case 121: offset = 132; break;
			case 122: offset = 220; break;
			case 123: offset = 243; break;
			case 124: offset = 72; break;
			case 125: offset = 68; break;
			case 126: offset = 60; break;
			case 127: offset = 158; break;
			case 128: offset = 183; break;
			case 129: offset = 151; break;
			case 130: offset = 212; break;
			case 131: offset = 69; break;
			case 132: offset = 120; break;
			case 133: offset = 159; break;
			case 134: offset = 144; break;
			case 135: offset = 174; break;
			case 136: offset = 42; break;
			case 137: offset = 226; break;
			case 138: offset = 121; break;
			case 139: offset = 116; break;
			case 140: offset = 231; break;
			case 141: offset = 43; break;
			case 142: offset = 10; break;
			case 143: offset = 110; break;
			case 144: offset = 51; break;
			case 145: offset = 13; break;
			case 146: offset = 130; break;
			case 147: offset = 150; break;
			case 148: offset = 106; break;
			case 149: offset = 117; break;
			case 150: offset = 14; break;
			case 151: offset = 48; break;
			case 152: offset = 119; break;
			case 153: offset = 169; break;
			case 154: offset = 4; break;
			case 155: offset = 93; break;
			case 156: offset = 252; break;
			case 157: offset = 219; break;
			case 158: offset = 66; break;
			case 159: offset = 232; break;
			case 160: offset = 108; break;
			case 161: offset = 223; break;
			case 162: offset = 152; break;
			case 163: offset = 85; break;
			case 164: offset = 138; break;
			case 165: offset = 20; break;
			case 166: offset = 235; break;
			case 167: offset = 238; break;
			case 168: offset = 233; break;
			case 169: offset = 112; break;
			case 170: offset = 18; break;
			case 171: offset = 113; break;
			case 172: offset = 194; break;
			case 173: offset = 26; break;
			case 174: offset = 115; break;
			case 175: offset = 81; break;
			case 176: offset = 160; break;
			case 177: offset = 225; break;
			case 178: offset = 89; break;
			case 179: offset = 99; break;
			case 180: offset = 147; break;
			case 181: offset = 248; break;
			case 182: offset = 179; break;
			case 183: offset = 63; break;
			case 184: offset = 87; break;
			case 185: offset = 21; break;
			case 186: offset = 246; break;
			case 187: offset = 192; break;
			case 188: offset = 253; break;
			case 189: offset = 103; break;
			case 190: offset = 17; break;
			case 191: offset = 173; break;
			case 192: offset = 193; break;
			case 193: offset = 47; break;
			case 194: offset = 202; break;
			case 195: offset = 95; break;
			case 196: offset = 50; break;
			case 197: offset = 59; break;
			case 198: offset = 104; break;
			case 199: offset = 114; break;
			case 200: offset = 177; break;
			case 201: offset = 182; break;
			case 202: offset = 23; break;
			case 203: offset = 185; break;
			case 204: offset = 187; break;
			case 205: offset = 136; break;
			case 206: offset = 237; break;
			case 207: offset = 166; break;
			case 208: offset = 133; break;
			case 209: offset = 77; break;
			case 210: offset = 141; break;
			case 211: offset = 74; break;
			case 212: offset = 171; break;
			case 213: offset = 137; break;
			case 214: offset = 239; break;
			case 215: offset = 40; break;
			case 216: offset = 145; break;
			case 217: offset = 210; break;
			case 218: offset = 172; break;
			case 219: offset = 34; break;
			case 220: offset = 84; break;
			case 221: offset = 228; break;
			case 222: offset = 224; break;
			case 223: offset = 9; break;
			case 224: offset = 16; break;
			case 225: offset = 44; break;
			case 226: offset = 167; break;
			case 227: offset = 125; break;
			case 228: offset = 8; break;
			case 229: offset = 71; break;
			case 230: offset = 41; break;
			case 231: offset = 94; break;
			case 232: offset = 52; break;
			case 233: offset = 255; break;
			case 234: offset = 247; break;
			case 235: offset = 240; break;
			case 236: offset = 178; break;
			case 237: offset = 129; break;
			case 238: offset = 190; break;
			case 239: offset = 49; break;
			case 240: offset = 154; break;
			case 241: offset = 29; break;
			case 242: offset = 105; break;
			case 243: offset = 214; break;
			case 244: offset = 217; break;
			case 245: offset = 191; break;
			case 246: offset = 251; break;
			case 247: offset = 200; break;
			case 248: offset = 101; break;
			case 249: offset = 19; break;
			case 250: offset = 206; break;
			case 251: offset = 208; break;
			case 252: offset = 35; break;
			case 253: offset = 92; break;
			case 254: offset = 215; break;
			default: offset = 201; break;
			}
			// The low and high bytes of the seed each have the offset subtracted. Seed 31207 gives
			// bytes 231 and 121, and a negative seed such as -15755 is first masked to 49781,
			// giving 117 and 194.
			int evenKey = (seed & 0xff) - offset;
			// The wrap keeps the key within 0 to 255; for example, 117 - 140 = -23 becomes 233.
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions use evenKey and odd positions use oddKey. After each character, that
			// key is rotated right by 3 within 8 bits, so 1 becomes 32, and XORed with the
			// character just produced.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interned and cached, so repeated calls return the same String instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
