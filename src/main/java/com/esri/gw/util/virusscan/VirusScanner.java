package com.esri.gw.util.virusscan;

import java.io.File;

/**
 * Scans uploaded files for viruses; a file with a virus makes scan() throw.
 */
public interface VirusScanner {

    void scan(File file) throws VirusFoundException;

    void scan(File file, long timeoutMillis) throws VirusFoundException;
}
