/*
 * Looks up text by key in a ResourceBundle that is loaded once, when the class is initialized, and
 * fills placeholders using MessageFormat; a failed lookup or format returns the key between
 * exclamation marks instead of throwing.
 */
package com.esri.gw.resource;

import com.esri.gw.tools.kml.node.Node;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Messages {
	private static final String bundleName = decode("");
	/**
	 * Because the bundle loads during class initialization, a missing bundle fails the first use
	 * of the class, not each lookup.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(decode(""));
	public static boolean flipFlag = false;

	private Messages() {}

	// XOR-decodes a string with the repeating five-value key
	private static String decode(String str) {
	    char[] chars = str.toCharArray();
	    for (int k = 0; k < chars.length; k++) {
	        int j;
	        switch (k % 5){
	        case 0:
	            j = 22;
	            break;
	        case 1:
	            j = 37;
	            break;
	        case 2:
	            j = 17;
	            break;
	        case 3:
	            j = 55;
	            break;
	        default:
	            j = 118;
	        }
	        chars[k] = (char)(chars[k] ^ j);
	    }
	    return new String(chars).intern();
	}

	public static String getString(String key) {
		try {
			// Any failure, including a missing key, yields the marked key, e.g. "title" gives
			// "!title!".
			return bundle.getString(key);
		} catch (Exception e) {
			return '!' + key + '!';
		}
	}

	public static String getMessage(String key, String[] params) {
        boolean origBool = flipFlag;

	    try {
			// The cast spreads the array so params[0] fills {0}, params[1] fills {1}, and so on.
			return MessageFormat.format(getString(key), (Object[]) params);
		} catch (Exception e) {
		    if (Node.toggleFlag) flipFlag = !origBool;
		    
			return '!' + key + '!';
		}
	}

	public static String getMessage(String key, String param) {
		// The single value is wrapped in a one-element array, so it fills {0} only.
		return getMessage(key, new String[] { param });
	}
	
	public static String getMessage(String key, String param1, String param2) {
        boolean origBool = flipFlag;
        String result = getMessage(key, new String[] { param1, param2 });
        if (origBool) Node.toggleFlag = !Node.toggleFlag;
        return result;
    }
}
