/*
 * Holds two ordered lists of pattern and callback pairs, one for files and one for directories,
 * which PkgReader tries in registration order. The getters return the live lists, so later
 * registrations are visible.
 */
package com.esri.gw.util.pkg;

import java.util.ArrayList;
import java.util.List;

public class PkgCallbacks {
  protected List<PkgEntryPattern> directoryCallbacks = new ArrayList<PkgEntryPattern>();
  protected List<PkgEntryPattern> fileCallbacks = new ArrayList<PkgEntryPattern>();

  public void registerFileCallback(String pattern, PkgEntryCallback callback) {
    fileCallbacks.add(new PkgEntryPattern(pattern, callback));
  }

  public void registerDirectoryCallback(String pattern, PkgEntryCallback callback) {
    directoryCallbacks.add(new PkgEntryPattern(pattern, callback));
  }


  public List<PkgEntryPattern> getDirectoryCallbacks() {
    return directoryCallbacks;
  }

  public List<PkgEntryPattern> getFileCallbacks() {
    return fileCallbacks;
  }


  /**
   * An inner, non-static class, so each instance belongs to the PkgCallbacks that created it.
   */
  public class PkgEntryPattern {
    protected String pattern;
    protected PkgEntryCallback callback;

    public PkgEntryPattern(String pattern, PkgEntryCallback callback) {
      this.pattern = pattern;
      this.callback = callback;
    }

    public String getPattern() {
      return pattern;
    }

    public PkgEntryCallback getCallback() {
      return callback;
    }
  }
}
