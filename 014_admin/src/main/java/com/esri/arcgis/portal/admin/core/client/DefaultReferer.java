/*
 * Fills the public static value once, when the class loads; the suffix comes from UUID.randomUUID,
 * so it differs on every JVM start.
 */
package com.esri.arcgis.portal.admin.core.client;

import java.util.UUID;

public class DefaultReferer {

	public static String value;

	// decoded prefix followed by a random UUID
	static {
		char words[] = "".toCharArray();
		int i = 0, wordsLength = words.length;
		char keyStart = '\u001a';
		while (i < wordsLength) {
			// Each char is XORed with keyStart and a second key char chosen by i % 7, so the key
			// pattern repeats every seven positions.
			words[i] ^= keyStart ^ (i % 7 == 1 ? 'z' : (i % 7 == 2 ? '\\' : (i % 7 == 3 ? '8'
					: (i % 7 == 4 ? 'X' : (i % 7 == 5 ? 'p' : (i % 7 == 0 ? 'B' : 0x15))))));
			i++;
		}

		String obfuscated = new String(words);
		obfuscated = obfuscated.intern();
		value = obfuscated + UUID.randomUUID().toString();
	}
}
