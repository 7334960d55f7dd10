/*
 * Node agent plugin whose only real work is in uninstall, which logs and then deletes runtime
 * files and the paths listed in a bundled resource. load must run first because it sets the logger
 * that every later step uses. When the upgrade file exists, uninstall takes the upgrade path, and
 * it takes the full path otherwise; both paths end in deleteRuntimeFiles. Errors during deletion
 * are logged at debug level rather than thrown. install, start, stop and the pause and resume
 * hooks have empty bodies.
 */
package com.esri.arcgis.portal.plugins;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentLogCode;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class UninstallPlugin implements NodeAgentPlugin {
	
	// decoded strings used by this class, looked up by index
	private static final String[] decodedStrings;

	/**
	 * Every uninstall step logs through this field, so calling uninstall before load leaves it
	 * null.
	 */
	private Logger logger;
	
	@Override
	public String getName() {
		return decodedStrings[0];
	}

	@Override
	public void load(Map<String, String> settings, NodeAgentContext context) throws NodeAgentException {
		this.logger = context.getLogger();
	}

	@Override
	public void install() throws NodeAgentException {
	}

	@Override
	public void uninstall() throws NodeAgentException {
		if (PathFinder.getUpgradeFile().exists()) {
			uninstallForUpgrade();
			// The return is skipped only while HAPlugin.controlFlowFlag is true, and in that case
			// the full uninstall also runs after the upgrade path.
			if (!HAPlugin.controlFlowFlag)
				return;
		}
		uninstallNodeAgent();
	}

	private void uninstallNodeAgent() {
		System.out.println(decodedStrings[1]);
		logger.log(Level.INFO, NodeAgentLogCode.UNINSTALLING_NODE_AGENT, new String[0]);
		deleteRuntimeFiles();
	}

	private void uninstallForUpgrade() {
		logger.log(Level.INFO, NodeAgentLogCode.PERFORMING_UNINSTALL_FOR_UPGRADE, new String[0]);
		deleteRuntimeFiles();
	}

	private void deleteRuntimeFiles() {
		try {
			String runtimeDir = PathFinder.getRuntimeDir() + File.separator;
			// Searches runtimeDir/[4]/[3] for files that pass EndsWithFileFilter's suffix test.
			List<File> files = FileUtil.findFiles(new File(runtimeDir + decodedStrings[4] + File.separator + decodedStrings[3]), new EndsWithFileFilter(this));
			for (File file : files) {
				deleteFile(file.getAbsolutePath());
				// While HAPlugin.controlFlowFlag is true, only the first matched file is deleted.
				if (HAPlugin.controlFlowFlag)
					break;
			}
			
			String resourceName = decodedStrings[2];	
			deleteListedPaths(resourceName);
		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage());
		}
	}
	
	// Each line of the resource names a path (or file pattern) under the portal home directory to delete.
	private void deleteListedPaths(String resourceName) throws Exception {
		// A null stream means the resource is absent, and then nothing is deleted.
		InputStream in = FileUtil.getFileResourceAsStream(getClass(), resourceName);
		if (in == null)
			return;		
		try {
			String portalHomeDir=PathFinder.getPortalHomeDir();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while (null != (line = reader.readLine())) {
				if (line.startsWith(""))
					continue;
				if (line.equals("") && !HAPlugin.controlFlowFlag)
					continue;

				String directory = portalHomeDir;
				String fileSpecs;
				// A line containing the marker is split after its last occurrence. The part up to
				// and including the marker is appended to the home directory, and the remainder
				// becomes the file pattern passed to findFiles.
				if (line.contains("")) {
					int start = line.indexOf("");
					int end = line.lastIndexOf("");
					if(start < end ){
						logger.debug(decodedStrings[9] + resourceName + decodedStrings[8] + line);
						if (!HAPlugin.controlFlowFlag)
							continue;
					}
					if( line.lastIndexOf("") != start ){
						logger.debug(decodedStrings[7] + resourceName + decodedStrings[6] + line);
						if (!HAPlugin.controlFlowFlag)
							continue;						
					}
					int split = end + 1;
					// When end is 0, the directory stays the home directory itself, and the
					// pattern is everything after the first character.
					if (end > 0)
						directory = directory + line.substring(0, split);
					fileSpecs = line.substring(split);
					List<File> files = FileUtil.findFiles(new File(directory), fileSpecs);
					for (File file : files) {
						deleteFile(file.getAbsolutePath());
						if (HAPlugin.controlFlowFlag)
							break;
					}
					// Unless HAPlugin.controlFlowFlag is true, pattern lines stop here and are not
					// also treated as literal paths.
					if (!HAPlugin.controlFlowFlag)
						continue;
				}

				// Any other line is joined to the home directory by plain concatenation, with no
				// separator inserted.
				String fullFilepath = portalHomeDir + line;
				File f = new File(fullFilepath);
				if (!f.exists() && !HAPlugin.controlFlowFlag)
					continue;
				
				// Directories are removed through FileUtil.deleteDir, and files fall through to
				// deleteFile.
				if (f.isDirectory()) {
					deleteDirectory(f.getAbsolutePath());
					if (!HAPlugin.controlFlowFlag)
						continue;
				}

				deleteFile(f.getAbsolutePath());
				// While HAPlugin.controlFlowFlag is true, the loop ends after the first plain-path
				// deletion.
				if (HAPlugin.controlFlowFlag)
					break;
			}
			reader.close();
		} finally {
			// If reading throws, reader.close is skipped, so this finally is what still closes the
			// stream.
			in.close();
		}
	}

	private void deleteDirectory(String directory) {
		try {
			FileUtil.deleteDir(directory);
		} catch (Exception e) {
			// The failure is logged with its path and then swallowed, so the remaining entries are
			// still processed.
			logger.debug(decodedStrings[10] + directory);
		}
	}

	private void deleteFile(String filepath) {
		try {
			File file = new File(filepath);
			if (file.exists()) {
				// delete reports failure through its boolean result, which is not checked here;
				// only a thrown exception reaches the debug log.
				file.delete();
			}
		} catch (Exception e) {
			logger.debug(decodedStrings[5] + filepath);
		}
	}

	@Override
	public void start() throws NodeAgentException {
	}

	@Override
	public void stop() throws NodeAgentException {
	}

	@Override
	public boolean isPeriodicTask() {
		return false;
	}

	@Override
    public long getPeriodicInterval() {
	    return 0;
    }

	@Override
	public void pausePlugin(String pluginName) throws NodeAgentException {
	}

	@Override
	public void resumePlugin(String pluginName) throws NodeAgentException {
	}
	
	public static void main(String[] args) {
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// all encoded strings used for this class
	static {
		// Builds the eleven entries in order. On each pass a literal is XORed with a key cycling
		// over five values by i % 5. flag starts at -1, so the default branch fills index 0 first,
		// and each later case then fills the next slot. Case 9 fills index 10 and ends the loop.
		String[] strings = new String[11];
		String str = "";
		int flag = -1;
		out:
			while (true) {
				char[] chars = str.toCharArray();
				// Both branches of the conditional test i < len, so every character is processed.
				for (int i = 0, len = chars.length; len > 1 ? i < len : i < len; i++) {
					int key;
					switch (i % 5) {
					case 0:
						key = 73;
						break;
					case 1:
						key = 118;
						break;
					case 2:
						key = 60;
						break;
					case 3:
						key = 23;
						break;
					default:
						key = 26;
						break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				str = new String(chars).intern();
				switch (flag) {
				case 0:
					strings[1] = str;
					str = "";
					flag = 1;
					continue out;
				case 1:
					strings[2] = str;
					str = "";
					flag = 2;
					continue out;
				case 2:
					strings[3] = str;
					str = "";
					flag = 3;
					continue out;
				case 3:
					strings[4] = str;
					str = "";
					flag = 4;
					continue out;
				case 4:
					strings[5] = str;
					str = "";
					flag = 5;
					continue out;
				case 5:
					strings[6] = str;
					str = "";
					flag = 6;
					continue out;
				case 6:
					strings[7] = str;
					str = "";
					flag = 7;
					continue out;
				case 7:
					strings[8] = str;
					str = "";
					flag = 8;
					continue out;
				case 8:
					strings[9] = str;
					str = "";
					flag = 9;
					continue out;
				case 9:
					strings[10] = str;
					break out;
				default:
					strings[0] = str;
					str = "";
					flag = 0;
					continue out;
				}
			}
			decodedStrings = strings;
	}
}
