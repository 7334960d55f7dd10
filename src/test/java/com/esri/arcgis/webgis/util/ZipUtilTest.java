/*
 * Zips an empty folder into a file beside it and opens the result with java.util.zip, expecting a
 * valid archive with no entries.
 */
package com.esri.arcgis.webgis.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

	@TempDir
	Path dir;

	@Test
	void anEmptyFolderIsZippedWithoutEntries() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("backup"));
		Path zip = dir.resolve("backup.zip");

		// The source is given as an absolute path, and the archive is written next to the folder,
		// not inside it.
		ZipUtil.zip(folder.toAbsolutePath().toString(), zip.toString());

		try (ZipFile file = new ZipFile(zip.toFile())) {
			assertFalse(file.entries().hasMoreElements());
		}
	}
}
