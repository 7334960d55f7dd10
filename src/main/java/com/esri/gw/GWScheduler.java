package com.esri.gw;

public interface GWScheduler {

    enum GWJobType {
        ItemSync, ConfigSync, PortalDBCleanup, LivingAtlasCatalogUpdate
    }
}
