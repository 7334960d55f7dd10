/*
 * The modes a package reader can be set to: auto, ziponly and sevenziponly.
 */
package com.esri.gw.util.pkg;

public enum PkgReaderMode {
    auto, ziponly, sevenziponly;
}
