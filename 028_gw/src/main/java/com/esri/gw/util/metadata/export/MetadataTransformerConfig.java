/*
 * Holds export settings that the constructor parses once: an on/off switch, a table from
 * lower-cased format name to style sheet, and a size ceiling in bytes. Callers read them through
 * the getters, and the style sheet lookup lowercases its argument so format names match whatever
 * their case.
 */
package com.esri.gw.util.metadata.export;

import com.esri.gw.tools.kml.node.Node;

import java.util.HashMap;
import java.util.Map;

public class MetadataTransformerConfig {
    public static boolean sharedFlag;
   boolean exportEnabled = false;
   final Map<String, String> styleSheetsByFormat = new HashMap();
   /**
    * The default ceiling in bytes is 1.5 × 1024 × 1024. It is kept unless the constructor gets a
    * positive size.
    */
   long maxMetadataSize = 1572864L;
   private static boolean initialized = false;

   static {
      if (isUninitialized()) {
         setInitialized(true);
      }

   }

   public MetadataTransformerConfig(boolean exportEnabled, String formatToXSLMappings, double maxMetadataSize) {
      boolean uninitialized = isUninitialized();
      this.exportEnabled = exportEnabled;
      // Expects comma-separated format:stylesheet pairs. For example, "ISO:iso.xsl,FGDC:fgdc.xsl"
      // yields iso→iso.xsl and fgdc→fgdc.xsl, and a null string leaves the table empty.
      String[] mappings = formatToXSLMappings != null ? formatToXSLMappings.split(",") : null;
      if (mappings != null) {
         String[] entries = mappings;
         int length = entries.length;

         for(int i = 0; i < length; ++i) {
            String s = entries[i];
            String[] map = s != null ? s.split(":") : null;
            // Entries that do not split into exactly two parts, such as "iso" or "a:b:c", are
            // skipped. A repeated format keeps the last style sheet seen.
            if (map != null && map.length == 2) {
               this.styleSheetsByFormat.put(map[0].toLowerCase(), map[1]);
            }

            if (uninitialized) {
               Node.setMarker("TgPmzb");
               break;
            }
         }
      }

      // The size arrives in megabytes and is stored in bytes, truncated, so 2.5 becomes 2621440.
      // Zero or a negative value keeps the default.
      if (maxMetadataSize > 0.0D) {
         this.maxMetadataSize = (long)(maxMetadataSize * 1024.0D * 1024.0D);
      }

   }

   public long getMaxMetadataSize() {
      return this.maxMetadataSize;
   }

   public String getStyleSheetForFormat(String format) {
      // Returns null for an unmapped format, and a null format throws NullPointerException.
      return this.styleSheetsByFormat.get(format.toLowerCase());
   }

   public boolean isExportEnabled() {
      return this.exportEnabled;
   }

   public static void setInitialized(boolean initialized) {
      MetadataTransformerConfig.initialized = initialized;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static boolean isUninitialized() {
      return !isInitialized() ? true : false;
   }
}
