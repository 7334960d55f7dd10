package com.esri.arcgis.portal.admin.core.store.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemContentStoreTest {

    /** A full import first moves the content directory aside, to the place it returns for a rollback. */
    @Test
    void fullImportMovesTheContentDirectoryAside(@TempDir Path tmp) throws Exception {
        Path content = Files.createDirectory(tmp.resolve("content"));
        Files.writeString(content.resolve("item.json"), "{}");

        JSONObject rollback = new FileSystemContentStore(content.toString())
                .preImportConfiguration(null, null, BackupRestoreMode.FULL, null);

        assertFalse(Files.exists(content));
        assertTrue(rollback.toMap().values().stream()
                .anyMatch(value -> new File(String.valueOf(value), "item.json").isFile()));
    }
}
