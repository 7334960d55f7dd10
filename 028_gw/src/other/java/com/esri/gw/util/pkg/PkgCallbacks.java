/*
 * Keeps two ordered registries of pattern-to-callback pairs, one for files and one for
 * directories. The register methods fill them and the getters hand them out, while nothing here
 * matches patterns against entries.
 */
package com.esri.gw.util.pkg;

import java.util.ArrayList;
import java.util.List;

public class PkgCallbacks {
   protected List<PkgCallbacks.PkgEntryPattern> directoryCallbacks = new ArrayList();
   protected List<PkgCallbacks.PkgEntryPattern> fileCallbacks = new ArrayList();

   /**
    * The initialiser reads defaultArgs before it has been assigned and sees null, so the field
    * starts null until setDefaultArgs is called.
    */
   private static String[] defaultArgs = getDefaultArgs() != null?new String[1]:null;

   public void registerFileCallback(String file, PkgEntryCallback callback) {
      this.fileCallbacks.add(new PkgCallbacks.PkgEntryPattern(file, callback));
   }

   public void registerDirectoryCallback(String dir, PkgEntryCallback callback) {
      this.directoryCallbacks.add(new PkgCallbacks.PkgEntryPattern(dir, callback));
   }

   /**
    * Returns the live list, so any change the caller makes alters this registry; the same holds
    * for getFileCallbacks.
    */
   public List<PkgCallbacks.PkgEntryPattern> getDirectoryCallbacks() {
      return this.directoryCallbacks;
   }

   public List<PkgCallbacks.PkgEntryPattern> getFileCallbacks() {
      return this.fileCallbacks;
   }

   public static void setDefaultArgs(String[] defaultArgs) {
      PkgCallbacks.defaultArgs = defaultArgs;
   }

   public static String[] getDefaultArgs() {
      return defaultArgs;
   }

   /**
    * This is an inner class, not a static one, so each pair needs an enclosing PkgCallbacks
    * instance to be created.
    */
   public class PkgEntryPattern {
      protected String pattern;
      protected PkgEntryCallback callback;

      public PkgEntryPattern(String pattern, PkgEntryCallback callback) {
         this.pattern = pattern;
         this.callback = callback;
      }

      public String getPattern() {
         return this.pattern;
      }

      public PkgEntryCallback getCallback() {
         return this.callback;
      }
   }
}
