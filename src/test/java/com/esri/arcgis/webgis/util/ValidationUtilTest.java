/*
 * Checks ValidationUtil's rules by comparing each thrown WebGISException message with the Messages
 * text built from the same arguments, so a change to either the rule or the wording shows up. Path
 * checks cover empty, missing and wrong-kind entries, and backup checks cover mode pairs and base
 * timestamps. URL checks cover empty and malformed input and comparison by host. Component
 * matching is tested with live and incoming lists of servers and data stores. The data stores
 * built here record which live stores have their timestamp read, and that shows which live store
 * an incoming one was paired with.
 */
package com.esri.arcgis.webgis.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.WebGISRequestType;
import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ValidationUtilTest {

	@TempDir
	Path dir;

	/**
	 * Fails the test unless the call throws WebGISException, and returns its message for exact
	 * comparison.
	 */
	private static String failure(Executable call) {
		return assertThrows(WebGISException.class, call).getMessage();
	}

	@Test
	void foldersAndFilesMustExistAndBeOfTheirKind() throws Exception {
		// A real file and a path that is never created give the wrong-kind and missing cases for
		// both checks.
		Path file = Files.createFile(dir.resolve("backup.zip"));
		String missing = dir.resolve("missing").toString();

		// Empty input gets its own message with no arguments, separate from the message for a
		// missing path.
		assertEquals(Messages.FOLDER_EMPTY.getMessage(), failure(() -> ValidationUtil.validateDirectory("")));
		assertEquals(Messages.FOLDER_NOT_EXISTS.getMessage(missing),
				failure(() -> ValidationUtil.validateDirectory(missing)));
		assertEquals(Messages.NOT_FOLDER.getMessage(file.toString()),
				failure(() -> ValidationUtil.validateDirectory(file.toString())));
		assertDoesNotThrow(() -> ValidationUtil.validateDirectory(dir.toString()));

		assertEquals(Messages.FILE_EMPTY.getMessage(), failure(() -> ValidationUtil.validateFile("")));
		assertEquals(Messages.FILE_NOT_EXISTS.getMessage(missing),
				failure(() -> ValidationUtil.validateFile(missing)));
		assertEquals(Messages.NOT_FILE.getMessage(dir.toString()),
				failure(() -> ValidationUtil.validateFile(dir.toString())));
		assertDoesNotThrow(() -> ValidationUtil.validateFile(file.toString()));
	}

	@Test
	void backupModesAndBaseTimestampsMustFit() {
		BackupRestoreMode full = BackupRestoreMode.FULL;
		BackupRestoreMode incremental = BackupRestoreMode.INCREMENTAL;

		// A null first mode gives NO_BACKUP_RESTORE_MODE; in the INVALID_BACKUP_FILE case below,
		// the mode names appear in the message in the reverse order of the arguments.
		assertEquals(Messages.NO_BACKUP_RESTORE_MODE.getMessage("p"), failure(
				() -> ValidationUtil.validateBackupRestore("p", null, full, 0L, 0L)));
		assertEquals(Messages.INVALID_BACKUP_FILE.getMessage("INCREMENTAL", "FULL", "p"), failure(
				() -> ValidationUtil.validateBackupRestore("p", full, incremental, 1L, 1L)));
		// With both modes INCREMENTAL the two timestamps decide: 0 and 0 ask for a full backup, 0
		// and 5 ask for a full restore, 4 and 5 fail as mismatched bases, and equal 5 and 5 pass.
		assertEquals(Messages.FULL_BACKUP_REQUIRED.getMessage("p"), failure(
				() -> ValidationUtil.validateBackupRestore("p", incremental, incremental, 0L, 0L)));
		assertEquals(Messages.FULL_RESTORE_REQUIRED.getMessage("p"), failure(
				() -> ValidationUtil.validateBackupRestore("p", incremental, incremental, 0L, 5L)));
		// The message gives the last argument's date before the fourth's, both localized by
		// WebGISUtil, so 4 and 5 yield the dates for 5 then 4.
		assertEquals(Messages.INVALID_BASE_TIMESTAMP.getMessage("p", WebGISUtil.getlocalizedDate(new Date(5L)),
				WebGISUtil.getlocalizedDate(new Date(4L))),
				failure(() -> ValidationUtil.validateBackupRestore("p", incremental, incremental, 4L, 5L)));
		assertDoesNotThrow(() -> ValidationUtil.validateBackupRestore("p", incremental, incremental, 5L, 5L));
		// Two FULL modes pass even with zero timestamps.
		assertDoesNotThrow(() -> ValidationUtil.validateBackupRestore("p", full, full, 0L, 0L));

		// The component form takes one mode and one timestamp: with INCREMENTAL and 0, EXPORT asks
		// for a full backup and IMPORT for a full restore, while a non-zero timestamp such as 3
		// lets IMPORT pass.
		assertEquals(Messages.FULL_BACKUP_REQUIRED.getMessage("p"), failure(
				() -> ValidationUtil.validateComponentBackupRestore(WebGISRequestType.EXPORT, "p", incremental, 0L)));
		assertEquals(Messages.FULL_RESTORE_REQUIRED.getMessage("p"), failure(
				() -> ValidationUtil.validateComponentBackupRestore(WebGISRequestType.IMPORT, "p", incremental, 0L)));
		assertDoesNotThrow(() -> ValidationUtil.validateComponentBackupRestore(WebGISRequestType.IMPORT, "p", incremental, 3L));
	}

	@Test
	void urlsAreCheckedAndComparedByHost() throws Exception {
		// The last argument names the component in the empty-URL message; a string with no scheme
		// gets INVALID_URL with the string itself.
		assertEquals(Messages.URL_EMPTY.getMessage("server"), failure(
				() -> ValidationUtil.validateURLPort("", 80, 443, "server")));
		assertEquals(Messages.INVALID_URL.getMessage("no url"), failure(
				() -> ValidationUtil.validateURLPort("no url", 80, 443, "server")));
		// A URL on port 7443, one of the two allowed ports, returns true.
		assertTrue(ValidationUtil.validateURLPort("https://gis.example.com:7443/arcgis", 80, 7443, "server"));

		// Only hosts are compared, and case is ignored: different paths still match, while another
		// host or an empty URL does not.
		assertTrue(ValidationUtil.isSameUrl("https://gis.example.com/portal", "https://GIS.example.com/server"));
		assertFalse(ValidationUtil.isSameUrl("https://gis.example.com/portal", "https://other.example.com/portal"));
		assertFalse(ValidationUtil.isSameUrl("", "https://gis.example.com/portal"));
		// The port and path are dropped from the returned host name.
		assertEquals("gis.example.com", ValidationUtil.getHostName("https://gis.example.com:7443/arcgis/admin"));
	}

	@Test
	void incomingServersMissingInTheLiveWebGISAreRefused() throws Exception {
		List<WebGISComponent> live = List.of(server("https://a.example.com/server"));
		List<WebGISComponent> incoming = List.of(server("https://b.example.com/server"));
		// An incoming server with no live counterpart makes the whole result null rather than a
		// shorter list; an empty incoming list gives an empty JSONArray.
		assertNull(ValidationUtil.getValidatedComponents(live, incoming, ComponentType.SERVER, BackupRestoreMode.FULL));
		assertEquals(0, ValidationUtil.getValidatedComponents(live, List.of(), ComponentType.SERVER, BackupRestoreMode.FULL).length());
	}

	@Test
	void anIncomingDataStoreIsMatchedWithTheLiveStoreHoldingAllItsTypes() throws Exception {
		// Filled by the live stores' getLong overrides, so it ends up naming each live store whose
		// timestamp was read.
		List<JSONObject> validated = new ArrayList<JSONObject>();
		// Three live stores, one for each single type and one holding both; the incoming store
		// holds both types.
		List<WebGISComponent> live = List.of(dataStore(validated, "relational"), dataStore(validated, "tilecache"),
				dataStore(validated, "relational", "tilecache"));
		ValidationUtil.getValidatedComponents(live, List.of(dataStore(new ArrayList<JSONObject>(), "relational", "tilecache")),
				ComponentType.DATASTORE, BackupRestoreMode.FULL);
		// Only the third live store, the one with both types, is read; a store holding just one of
		// the incoming types is passed over.
		assertEquals(List.of(live.get(2).toJSON()), validated);
	}

	/** A data store whose json notes each live store that the validation reads the base timestamp of. */
	private static DataStore dataStore(List<JSONObject> validated, String... types) {
		// Every getLong on this JSON adds the object to the list and returns 0 whatever the key;
		// put returns the same anonymous instance, so the DataStore is built over it.
		return new DataStore(new JSONObject() {
			@Override
			public long getLong(String key) {
				validated.add(this);
				return 0L;
			}
		}.put("mappingUrl", "https://ds.example.com/arcgis").put("storeTypes", new JSONArray(List.of(types))));
	}

	private static Server server(String mappingUrl) {
		// The admin URL is the mapping URL with /admin added.
		return new Server(new JSONObject().put("mappingUrl", mappingUrl).put("adminUrl", mappingUrl + "/admin"));
	}
}
