/*
 * Supplies a FileFilter that accepts files whose name ends with one fixed suffix, which
 * UninstallPlugin hands to FileUtil.findFiles when gathering runtime files to delete. The suffix
 * is built once, in the static initializer.
 */
package com.esri.arcgis.portal.plugins;

import java.io.File;
import java.io.FileFilter;

class EndsWithFileFilter implements FileFilter {
	final UninstallPlugin plugin;
	private static final String suffix;
	
	EndsWithFileFilter(UninstallPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().endsWith(suffix);
	}
	
	//////////////////////////////////////////////////////////////////////
	// all encoded strings used for this class
	static {
		char[] chars = "".toCharArray();
		// Each character is XORed with a key chosen by i % 5, so the five keys repeat along the
		// string.
		for (int i = 0, len = chars.length; len > 1 ? i < len : i < len; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 6;
				break;
			case 3:
				key = 46;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		suffix = new String(chars).intern();
	}
}
