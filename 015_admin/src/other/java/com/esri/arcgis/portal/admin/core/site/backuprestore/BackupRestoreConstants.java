/*
 * Names the files and JSON keys used in backup and restore metadata. It also exposes three
 * collections built when the class loads: preserved system properties, preserved security config
 * properties and excluded files. The static block decodes sixteen strings and assigns all three
 * collections from them, so they are ready before any code can read the class. The private
 * constructor stops the class from being instantiated.
 */
package com.esri.arcgis.portal.admin.core.site.backuprestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupRestoreConstants {

	static
	{
		// Decodes two blocks of encoded strings; each string after the first one
		// of a block is preceded by a char holding its length.
		String[] strings = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first piece of each block has a fixed length, 17 here and 13 in the second block.
		// Every later piece reads its length from the char just before it.
		int partLength = 17;
		// Position starts at -1 because each pass of the loop increments it before reading.
		int position = -1;
		int key = 42;
		boolean secondBlock = false;
		while (true)
		{
			position++;
			char[] c = encoded.substring(position, position + partLength).toCharArray();
			for (int i2 = 0; i2 < c.length; i2++)
			{
				int mask;
				// Each char is XORed with key XOR a mask chosen by its index modulo 7. The mask
				// pattern therefore repeats every seven chars within a piece.
				switch (i2 % 7)
				{
				case 0: mask = 61; break;
				case 1: mask = 123; break;
				case 2: mask = 5; break;
				case 3: mask = 6; break;
				case 4: mask = 88; break;
				case 5: mask = 97; break;
				default: mask = 116; break;
				}
				c[i2] = (char) (c[i2] ^ (key ^ mask));
			}
			// intern() makes this string share one instance with any equal interned string.
			strings[count++] = new String(c).intern();
			position += partLength;
			// If chars remain, the char at position gives the next piece's length. Position stays
			// on it so that the next loop's increment steps past it.
			if (position < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			// When the first block ends, the state resets for the second block with its own key
			// and first length. The end of the second block stops the loop.
			if (secondBlock) break;
			encoded = "";
			encodedLength = encoded.length();
			partLength = 13;
			position = -1;
			key = 10;
			secondBlock = true;
		}
		// The unmodifiable wrapper makes add or remove throw UnsupportedOperationException. The
		// order of the array here is the order readers see.
		PRESERVED_SYSTEM_PROPERTIES = Collections.unmodifiableList(Arrays.asList(new String[]{strings[9], strings[5], strings[2], strings[14], strings[11], strings[4], strings[0], strings[12], strings[15], strings[1], strings[8], strings[3], strings[7], strings[10]}));
		PRESERVED_SECURITY_CONFIG_PROPERTIES = Collections.unmodifiableList(Arrays.asList(new String[]{strings[13]}));
		// Unlike the two lists, this is a plain one-element array and is not wrapped as
		// unmodifiable.
		EXCLUDED_FILES = new String[]{strings[6]};
	}

	public static final String BACKUP_RESTORE_JSON_FILE = "backupRestoreInfo.json";
	public static final String CONTENT_STORE_INFO_FILE = "contentStoreInfo.json";
	public static final String BACKUP_FILE_NAME = "backupFileName";
	public static final String LOCATION = "location";
	public static final String BASE_BACKUP_TIMESTAMP = "baseBackupTimeStamp";
	public static final String FULL_BACKUP_TIMESTAMP = "fullBackupTimeStamp";
	public static final String FULL_RESTORE_TIMESTAMP = "fullRestoreTimeStamp";
	public static final String INCRE_BACKUP_TIMESTAMP = "incrementalBackupTimeStamp";
	public static final String INCRE_RESTORE_TIMESTAMP = "incrementalRestoreTimeStamp";
	public static final String BACKUP_RESTORE_MODE = "backupMode";
	public static final String IS_FAILOVER = "failOver";
	public static final String BACKUP_OBJECTSTORE = "objectStore";
	public static final String BACKUP_OBJECTSTORE_REGION = "region";
	public static final String BACKUP_OBJECTSTORE_CONNECTION_STRING = "connectionString";

	public static final List<String> PRESERVED_SYSTEM_PROPERTIES;
	public static final List<String> PRESERVED_SECURITY_CONFIG_PROPERTIES;
	public static final String[] EXCLUDED_FILES;


	/**
	 * Throwing here means even a reflective call to the constructor fails, so no instance can
	 * exist.
	 */
	private BackupRestoreConstants() {
		throw new AssertionError();
	}
}
