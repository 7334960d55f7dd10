package com.esri.gw.tools.metadata;

/**
 * Metadata of a tile package; counts the file entries written out
 * (FileEntry.toString).
 */
class TpkMetadata {

    static int callCount;
}
