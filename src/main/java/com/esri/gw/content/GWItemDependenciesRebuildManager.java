package com.esri.gw.content;

public interface GWItemDependenciesRebuildManager {
}
