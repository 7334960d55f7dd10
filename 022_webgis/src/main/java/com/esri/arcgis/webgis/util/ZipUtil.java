/*
 * Packs a directory tree into a zip archive, extracts archives back to disk, and reads one text
 * entry from an archive. zip first walks the tree through collectEntryPaths to gather
 * slash-separated relative paths, then writes one entry per path. unzip streams entries and passes
 * each name through resolveEntryFile before writing anything. packageToZip wraps zip to build an
 * archive path inside a backup folder and returns that path.
 */
package com.esri.arcgis.webgis.util;

import com.esri.arcgis.portal.util.Args;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.arcgis.webgis.WebGISException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private static final String zipSuffix = "";
	private ZipUtil() {
	};

	public static void zip(String dirPath, String zipFile)throws WebGISException, IOException {
		Args.checkForNull(dirPath, zipFile);
		File folder = new File(dirPath);
		// A path that is not a directory returns without creating any archive file.
		if (!folder.isDirectory())
			return;
		
		List<String> files = new ArrayList<String>();
		collectEntryPaths(dirPath, folder, files);
		
		FileOutputStream zipFOS = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(zipFOS);
		byte[] buffer = new byte[1024];
		try {
			for (String file : files) {
				String fullpath = dirPath + "" + file;
				String entryPath = file;
				if (new File(fullpath).isDirectory()) {
					entryPath += "";
				}

				ZipEntry ze = new ZipEntry(entryPath);
				zos.putNextEntry(ze);
				// Directory entries are written with no data; only file entries copy bytes.
				if (!new File(fullpath).isDirectory()) {
					FileInputStream in = new FileInputStream(fullpath);
					int len;
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
					in.close();
				}
			}
		} finally {
			// Closing the zip stream finishes the archive and also closes zipFOS.
			if (zos != null) {
				zos.close();
			}
		}

	}
	
	/**
	 * Recursively adds rootPath-relative paths with forward slashes. Files are always added;
	 * directories are added only when empty and not the root, so empty folders survive in the
	 * archive. Each path drops rootPath.length()+1 characters from the absolute path, so rootPath
	 * must be the absolute form of the walked path: root /data and file /data/a/b.txt give
	 * a/b.txt.
	 */
	private static void collectEntryPaths(String rootPath, File folder, List<String> relativeFilePaths) {
		if( folder.isFile()) {
			String relativeFilePath = folder.getAbsolutePath().substring(rootPath.length()+1, folder.getAbsolutePath().length()).replace('\\', '/');
			relativeFilePaths.add(relativeFilePath);
		}
		
		if( folder.isDirectory()) {
			String[] childNames = folder.list();
			if( childNames.length == 0 && folder.getAbsolutePath().length() > rootPath.length()) {
				String relativeDir = folder.getAbsolutePath().substring(rootPath.length()+1, folder.getAbsolutePath().length()).replace('\\', '/');
				relativeFilePaths.add(relativeDir);
			}
			
			for (String childName : childNames) {
				collectEntryPaths(rootPath, new File(folder.getAbsoluteFile() + "" + childName), relativeFilePaths);
			}
		}
	}

	public static void unzip(String sourceZipFilePath, String destDirectory)throws Exception {
		Args.checkForNull(sourceZipFilePath, destDirectory);
		
		FileInputStream fileInputStream = new FileInputStream(sourceZipFilePath);
		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));

		ZipEntry entry;
		while ((entry = zipInputStream.getNextEntry()) != null) {
			// Each name is checked before anything is created for it, so an escaping entry aborts
			// the extraction with an IOException.
			File entryFile = resolveEntryFile(destDirectory, entry.getName());
			if (entry.isDirectory()) {
				entryFile.mkdirs();
				continue;
			}

			File dir = entryFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			FileOutputStream fileOutputStream = new FileOutputStream(entryFile);

			BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fileOutputStream);
			byte[] data = new byte[1024];
			int bytesRead = 0;
			// read returns -1 at the end of the current entry, not at the end of the archive.
			while ((bytesRead = zipInputStream.read(data, 0, 1024)) != -1) {
				bufferOutputStream.write(data, 0, bytesRead);
			}

			bufferOutputStream.flush();
			bufferOutputStream.close();
			fileOutputStream.close();
		}

		zipInputStream.close();
	}

	/**
	 * Canonicalizing resolves .. and links, so the comparison sees the real location. For example,
	 * destination /out with entry ../etc/x canonicalizes to /etc/x, which is neither /out nor
	 * under /out/, so it throws. The trailing separator in basePrefix also stops /outside from
	 * passing as a path under /out.
	 */
	private static File resolveEntryFile(String destDirectory, String entryName) throws IOException {
		String basePath = new File(destDirectory + File.separator).getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		File entryFile = new File(destDirectory + File.separator + entryName);
		String entryPath = entryFile.getCanonicalPath();
		if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return entryFile;
	}

	public static String packageToZip(String webGISBackUpFolder, String tmpZipDirPath, String backupName) throws Exception {
		// The suffix constant is appended to the given name before the archive path is built.
		backupName = backupName + zipSuffix;
		String backupZipFilePath = webGISBackUpFolder+File.separator + backupName;
		ZipUtil.zip(tmpZipDirPath,backupZipFilePath);
		return backupZipFilePath;
	}

	public static String readZipFile(String zipFilePath, String zipFileEntryName)throws Exception {
		try(ZipFile zf = new ZipFile(zipFilePath)){
						
			Predicate<ZipEntry> isFileEntry = zipEntry-> {
				try {
					return !zipEntry.isDirectory();
				} catch (WebGISException e) {
					throw e;
				}
			};
			
			// The entry name argument is a regular expression that must match the whole entry
			// name.
			Predicate<ZipEntry> nameMatches = zipEntry-> zipEntry.getName().matches(zipFileEntryName);
			// The first matching file entry is used. With no match, get() throws
			// NoSuchElementException, which the IOException handler below does not catch.
			ZipEntry entry = zf.stream().filter(isFileEntry.and(nameMatches)).findFirst().get();
			InputStream in = zf.getInputStream(entry);
			return StreamUtil.readStringFromStream(in);
		} catch (IOException e) {
			return null;
		}
	}
	
}
