package com.esri.gw.util;

import java.util.List;
import java.util.Locale;

/**
 * Normalizes culture codes (language[-REGION]) and picks a region's default language.
 */
public final class LocaleResolver {

    private LocaleResolver() {
    }

    /** "en_us", "EN-US" and the like become "en-US"; an empty culture is null. */
    public static String fixCulture(String culture) {
        if (GWUtil.isEmpty(culture)) {
            return null;
        }
        String[] parts = culture.trim().replace('_', '-').split("-");
        StringBuilder sb = new StringBuilder(parts[0].toLowerCase(Locale.ENGLISH));
        if (parts.length > 1 && !parts[1].isEmpty()) {
            sb.append('-').append(parts[1].toUpperCase(Locale.ENGLISH));
        }
        return sb.toString();
    }

    /**
     * The language of the supported list whose region matches the given region (as in "fr-CA" for
     * "CA"), else the first language of the list that is spoken in that region's country, else null.
     */
    public static String getDefaultLangForRegion(String region, List<String> languages) {
        if (GWUtil.isEmpty(region) || languages == null) {
            return null;
        }
        String r = region.trim().toUpperCase(Locale.ENGLISH);
        for (String lang : languages) {
            String fixed = fixCulture(lang);
            if (fixed != null && fixed.endsWith("-" + r)) {
                return fixed;
            }
        }
        for (String lang : languages) {
            String fixed = fixCulture(lang);
            if (fixed == null) {
                continue;
            }
            String language = fixed.split("-")[0];
            for (Locale l : Locale.getAvailableLocales()) {
                if (r.equals(l.getCountry()) && language.equals(l.getLanguage())) {
                    return fixed;
                }
            }
        }
        return null;
    }
}
