package com.esri.gw.db;

public interface GWItemViewProvider {
}
