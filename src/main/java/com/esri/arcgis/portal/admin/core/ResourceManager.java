package com.esri.arcgis.portal.admin.core;

import com.esri.arcgis.portal.admin.core.store.ConfigStore;

/**
 * A manager of the site that reads and writes its settings through the config store.
 */
public interface ResourceManager {

    void initialize(ConfigStore configStore);
}
