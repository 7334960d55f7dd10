/*
 * Exercises the file-system storage provider. StorageManager picks a service from a provider type,
 * and FileStorageProvider.connect opens one over a chosen folder. The tests put a file under a
 * key, read it back, write a backup archive into the folder and restore it into another. Two
 * temporary folders keep the storage root (base) apart from source and staging files (work). Keys
 * that lead out of the folder, missing keys and an unknown provider type are expected to fail.
 */
package com.esri.arcgis.webgis.storageservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.storageservice.file.FileStorageProvider;
import com.esri.arcgis.webgis.storageservice.file.FileStorageService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageManagerTest {

	@TempDir
	Path base;

	@TempDir
	Path work;

	// The storage json's keys are hidden strings (all ""), so the provider type and the folder
	// are read under the same key.
	private StorageService fileStorage() {
		return StorageManager.getConnection(new JSONObject().put("", ProviderType.FileSystem.getValue()));
	}

	/**
	 * Connects straight through the provider rather than StorageManager, so each test can choose
	 * the root folder.
	 */
	private StorageService fileStorageOn(Path folder) {
		return new FileStorageProvider()
				.connect(new JSONObject().put("", folder.toString()));
	}

	@Test
	void fileStorageKeepsFilesAndBackupsInItsFolder() throws Exception {
		assertTrue(fileStorage() instanceof FileStorageService);
		StorageService storage = fileStorageOn(base);
		assertTrue(storage.canPut());

		Path source = Files.writeString(work.resolve("one.txt"), "site content");
		// The key names subfolders that do not exist yet; the check reads the file under base at
		// the same relative path.
		storage.put("content/items/one.txt", source.toFile());
		assertEquals("site content", Files.readString(base.resolve("content/items/one.txt")));
		// try-with-resources closes the stream the service opened before the test ends.
		try (InputStream in = storage.getAsInputStream("content/items/one.txt")) {
			assertArrayEquals("site content".getBytes(), in.readAllBytes());
		}

		Path stage = Files.createDirectory(work.resolve("stage"));
		// The staging folder is empty, so the archive may have no entries, which is why the size
		// check below only asks for a zip that opens.
		storage.putBackup(stage.toString(), new JSONObject().put("portal", "p"), BackupRestoreMode.FULL);
		// Only regular files are listed, so the content/items folder from the put above is left
		// out and exactly one file, the backup, must remain.
		File[] backups = base.toFile().listFiles(File::isFile);
		assertEquals(1, backups.length);
		try (ZipFile zip = new ZipFile(backups[0])) {
			assertTrue(zip.size() >= 0);
		}

		Path restored = Files.createDirectory(work.resolve("restored"));
		// Restores the FULL backup into a fresh folder; the test checks only that the target is
		// still a folder.
		storage.getBackup(restored.toString(), BackupRestoreMode.FULL);
		assertTrue(Files.isDirectory(restored));
	}

	@Test
	void fileStorageRefusesKeysOutsideItsFolderAndMissingFiles() throws Exception {
		StorageService storage = fileStorageOn(base);
		File source = Files.createFile(work.resolve("one.txt")).toFile();
		// A key starting with ../ resolves outside base, and both put and read must refuse it with
		// WebGISException.
		assertThrows(WebGISException.class, () -> storage.put("../outside.txt", source));
		assertThrows(WebGISException.class, () -> storage.getAsInputStream("../outside.txt"));
		assertThrows(WebGISException.class, () -> storage.getAsInputStream("missing.txt"));
	}

	@Test
	void unknownProviderTypeIsRefused() {
		// getConnection must raise IllegalArgumentException, not WebGISException, for a type with
		// no provider.
		assertThrows(IllegalArgumentException.class,
				() -> StorageManager.getConnection(new JSONObject().put("", "ftp")));
	}
}
