package com.esri.gw.util.zip;

public class TilePackageFileEntry {
}
