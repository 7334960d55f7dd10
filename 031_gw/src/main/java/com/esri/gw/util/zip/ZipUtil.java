/*
 * Unpacks named entries from a 7-Zip archive into a directory, and checks whether a zip stream
 * holds a complete set of entries sharing one base name. The two analyzeShapeFile overloads open a
 * stream from an object store or an upload, pass it to isShapeFileZip, and close it whatever the
 * outcome. isShapeFileZip buffers the whole stream in memory so it can rescan the archive once per
 * required entry through containsEntry. Messages come from the strings table, which is built when
 * the class loads.
 */
package com.esri.gw.util.zip;

import SevenZip.J7zip;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWItem;
import com.esri.gw.tools.kml.node.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtil {

	private static final Log log = LogFactory.getLog(ZipUtil.class);

	public static void extract7Zip(String zipFile, String outDirectory, String ... extractFiles) throws Exception {
		// Missing arguments or an empty file list only log a warning and return, so callers get no
		// exception for this case.
		if(zipFile == null || outDirectory == null || extractFiles == null || extractFiles.length == 0){
			log.warn(strings[1]);
			return;
		}
		if(outDirectory != null && !outDirectory.endsWith(File.separator)){
			outDirectory += File.separator;
		}
		// The argument array is an empty first element, then the archive, the output directory and
		// each requested file name.
		J7zip.main((String[])ArrayUtils.addAll(new String[]{ "",zipFile,outDirectory},extractFiles));
		// Each requested name is checked against the output directory afterwards, so a missing
		// file is logged but not thrown.
		for(String n : extractFiles){
			String p = outDirectory + n;
			File test = new File(p);
			if(test != null && !test.exists()) log.warn(strings[2] + n + strings[0] + zipFile);
		}
	}

	public static boolean analyzeShapeFile(GWItem item, IObjectStore _objectStore) throws Exception {
		InputStream _inputStream = null;
		try {
			// The store key is the item id followed directly by its item value.
			_inputStream = _objectStore.getAsInputStream(item.getId() + "" + item.getItem());
			if (isShapeFileZip(_inputStream)) {
				return true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (_inputStream != null)
				try {
					_inputStream.close();
				} catch (IOException e) {

				}
		}
		return false;
	}

	public static boolean analyzeShapeFile(FileItem fItem) throws Exception {
		InputStream _inputStream = null;
		try {
			_inputStream = fItem.getInputStream();
			if (isShapeFileZip(_inputStream)) {
				return true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (_inputStream != null)
				try {
					_inputStream.close();
				} catch (IOException e) {

				}
		}
		return false;
	}

	private static boolean isShapeFileZip(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read = 0;
			// The whole input is copied into memory first, because each later check must read the
			// archive again from its beginning.
			while ((read = is.read(buffer)) > 0) {
				baos.write(buffer, 0, read);
			}
			baos.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ZipInputStream zipIS = new ZipInputStream(bais);
			ZipEntry ze = null;

			String baseName = null;
			while ((ze = zipIS.getNextEntry()) != null) {
				String name = ze.getName();
				if (name != null && name.toLowerCase().endsWith(strings[5])) {
					// The base name keeps the trailing dot, so an entry "data/roads.abc" gives
					// "data/roads." and each companion name is built by appending a suffix to it.
					baseName = name.substring(0, name.lastIndexOf('.') + 1);
					break;
				}
			}

			if (baseName != null && baseName.length() != 0) {
				if (baseName != null && baseName.length() > 0) {
					/** Each companion entry is searched from the start of the archive **/
					bais.reset();
					// reset() returns the byte stream to offset 0, since no mark was set, so each
					// ZipInputStream starts at the first entry.
					ZipInputStream firstCheckIS = new ZipInputStream(bais);
					if (!containsEntry(firstCheckIS, baseName + strings[4])) {
						throw new Exception(strings[6]);
					}

					bais.reset();
					ZipInputStream secondCheckIS = new ZipInputStream(bais);
					if (!containsEntry(secondCheckIS, baseName + strings[11])) {
						throw new Exception(strings[9]);
					}

					bais.reset();
					ZipInputStream thirdCheckIS = new ZipInputStream(bais);
					if (!containsEntry(thirdCheckIS, baseName + strings[3])) {
						throw new Exception(strings[10]);
					}
				}
				bais.close();
				return true;
			} else {
				throw new Exception(strings[8]);
			}
		} catch (Exception e) {
			// Exceptions that carry a message are rethrown unchanged; those with a null message
			// are replaced by one generic message.
			if (e != null && e.getMessage() != null)
				throw e;
			throw new Exception(strings[7]);
		}
	}

	private static boolean containsEntry(ZipInputStream zipIS, String name) throws Exception {
		ZipEntry ze = null;
		while ((ze = zipIS.getNextEntry()) != null) {
			// Matching ignores case, and the first equal name stops the scan.
			if (ze.getName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/** Strings are stored XOR-obfuscated and decoded when the class is loaded **/
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// The key cycles by position, so character 7 is XORed with key index 2.
			chars[i] = (char) (chars[i] ^ DECODE_KEY[i % DECODE_KEY.length]);
		}
		return new String(chars).intern();
	}

	private static final char[] DECODE_KEY = { 123, 110, 80, 55, 62 };

	public static int skipFlag;
	/**
	 * One static array is shared by all callers, and setNodes stores the reference it is given.
	 */
	private static Node[] nodes;

	public static Node[] getNodes() {
		return nodes;
	}

	public static void setNodes(Node[] value) {
		nodes = value;
	}
	/**
	 * DECODE_KEY is declared above this table, so it is already set when these decode calls run
	 * during class initialisation.
	 */
	private static final String strings[] = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
}
