package com.esri.gw.util.pkg;

public interface PkgEntryCallback {
}
