package com.esri.gw.util.imagescaling;

import java.util.Locale;

/**
 * The thumbnail image formats, named as ImageIO writes them.
 */
public enum ImageFormat {
    png, jpg, gif;

    /** The format of a file name's extension (jpeg is jpg); null if it is none of them. */
    public static ImageFormat fromFileName(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        if ("jpeg".equals(ext)) {
            return jpg;
        }
        for (ImageFormat f : values()) {
            if (f.name().equals(ext)) {
                return f;
            }
        }
        return null;
    }
}
