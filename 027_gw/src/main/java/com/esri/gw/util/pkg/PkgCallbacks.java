package com.esri.gw.util.pkg;

import java.util.ArrayList;
import java.util.List;

public class PkgCallbacks {
    protected List<PkgEntryPattern> directoryCallbacks = new ArrayList<>();
    protected List<PkgEntryPattern> fileCallbacks = new ArrayList<>();

    /**
     * Creates an empty set of callbacks
     *
     * @see PkgEntryPattern
     */
    public PkgCallbacks() {
    }

    /**
     * Method for registering a file callback
     *
     * @param pattern  pattern for the entries to match
     * @param callback the to-be-implemented callback interface
     */
    public void registerFileCallback(String pattern, PkgEntryCallback callback) {
        fileCallbacks.add(new PkgEntryPattern(pattern, callback));
    }

    /**
     * Method for registering a directory callback
     *
     * @param pattern  pattern for the entries to match
     * @param callback the to-be-implemented callback interface
     */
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
     * Pairs a path pattern with the callback that handles matching entries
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
