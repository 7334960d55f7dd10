/*
 * Looks up localized text in a resource bundle loaded once during class initialization and fills
 * placeholders with java.text.MessageFormat. Lookup errors caught as Exception never leave these
 * methods: the caller gets the key wrapped in exclamation marks instead. Because the bundle is
 * loaded in the static block, a missing bundle fails class initialization rather than a single
 * lookup.
 */
package com.esri.gw.resource;

import com.esri.gw.tools.kml.node.Node;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages to support i18n
 *
 */
public final class Messages {
    private static final String BUNDLE_NAME;
    private static final ResourceBundle RESOURCE_BUNDLE;


    private Messages() {
    }

    static {
        BUNDLE_NAME = decode("");
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    // Decodes an XOR-obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 48;
                    break;
                case 1:
                    k = 43;
                    break;
                case 2:
                    k = 57;
                    break;
                case 3:
                    k = 45;
                    break;
                default:
                    k = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

public static boolean sharedFlag;

    /**
     * An unknown key such as title yields !title!, so callers can spot missing entries in rendered
     * text.
     */
    public static String getString(String name) {
        try {
            return RESOURCE_BUNDLE.getString(name);
        } catch (Exception e) {
            return '!' + name + '!';
        }
    }
    /**
     * The pattern comes from getString, so an unknown key is formatted as !key! itself; only a
     * failure inside MessageFormat.format, such as a pattern with an unclosed brace, reaches the
     * catch below.
     */
    public static String getMessage(String key, String[] replacements) {
boolean prevShared = sharedFlag;
try {
            return MessageFormat.format(getString(key), (Object[])replacements);
        } catch (Exception e) {
            String out= '!' + key + '!';
if (Node.sharedFlag) sharedFlag= !prevShared;
return out;
        }
    }
    /**
     * The single replacement becomes a one-element array, so it fills placeholder {0}.
     */
    public static String getMessage(String key, String replacement) {
        String[] args = new String[]{replacement};
        return getMessage(key, args);
    }

    public static String getMessage(String key, String s1, String s2) {
boolean prevShared = sharedFlag;
        // s1 fills placeholder {0} and s2 fills {1}.
        String[] args = new String[]{s1, s2};
        String out= getMessage(key, args);
        if (prevShared) Node.sharedFlag= !Node.sharedFlag;
return out;
    }
}
