package com.esri.gw.util.pkg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Called by PkgReader for each package entry whose name matches the pattern it was registered for.
 */
public interface PkgEntryCallback {

    void processEntry(String entryName, InputStream in) throws IOException;
}
