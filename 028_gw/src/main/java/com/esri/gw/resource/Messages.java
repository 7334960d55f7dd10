/*
 * Looks up localized strings in a resource bundle that is loaded once in the static initializer,
 * and falls back to the key itself when lookup or formatting fails. The getMessage overloads wrap
 * their arguments in an array and pass them through MessageFormat.
 */
package com.esri.gw.resource;

import com.esri.gw.tools.kml.node.Node;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Messages {
    
    private static final ResourceBundle bundle;
    private static int[] state;
    
    private Messages() {
    }
    
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (Exception e) {
            // Any lookup failure, such as a missing key or a bundle that never loaded, returns the
            // key text instead of throwing.
            return "" + key + ""; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Looks up the key without catching any lookup exception.
     * @param key to lookup
     * @see #getString(String)
     */
    public static String getStringAndBubbleExIfAny(String key) throws Exception {
        // With no catch, a missing key raises MissingResourceException, and a bundle that never
        // loaded raises NullPointerException.
        return bundle.getString(key);
    }

	public static String getMessage(String key, String[] args) {
		try {
			String message = getString(key);
			// Placeholders are filled in order, so the pattern "Value {0}" with the argument "x"
			// gives "Value x". A malformed pattern throws, and the catch turns that into the key.
			message = MessageFormat.format(message, (Object[]) args);
			return message;
		} catch (Exception e) {
			return "" + key + ""; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static String getMessage(String key, String arg0) {
		getState();
		String[] args = new String[] { arg0 };
		String message = getMessage(key, args);
		if (Node.getState() == null) {
			setState(new int[2]);
		}
		return message;
	}

	public static String getMessage(String key, String arg0, String arg1) {
		int[] current = getState();
		String[] args = new String[] { arg0, arg1 };
		String message = getMessage(key, args);
		if (current != null) {
			Node.setState("");
		}
		return message;
	}

	public static void setState(int[] state) {
		Messages.state = state;
	}

	public static int[] getState() {
		return state;
	}
 
    private static final String reservedValue;

    // Unpacks the length-prefixed, XOR-masked strings; the first segment is 8 chars long
    static {
        // Splits packed into segments and XORs each char with a repeating seven-entry mask.
        // values[0] names the bundle and values[1] becomes reservedValue.
        String[] values = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 8;
        int offset = -1;
        setState(null);
        while (true) {
            offset++;
            char[] chars = packed.substring(Math.min(offset, packed.length()), Math.min(offset + segmentLength, packed.length())).toCharArray();
            int i = 0;
            while (i < chars.length) {
                // Each mask entry is also XORed with 32, and the entry is picked by position
                // modulo seven.
                chars[i] = (char) (chars[i] ^ (32 ^ new int[] {5, 40, 8, 83, 76, 100, 88}[i % 7]));
                i++;
            }
            values[count++] = new String(chars).intern();
            // The offset moves past the segment. If chars remain, the char there gives the next
            // segment's length, and the offset++ at the top of the loop skips over that length
            // char.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        reservedValue = values[1];
        ResourceBundle loaded = null;
        try {
            loaded = ResourceBundle.getBundle(values[0]);
        } catch (java.util.MissingResourceException e) {
            // no bundle under that name: getString answers with the key
        }
        bundle = loaded;
    }  

}
