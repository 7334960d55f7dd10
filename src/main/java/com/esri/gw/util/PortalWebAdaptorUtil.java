package com.esri.gw.util;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosts of the web adaptors registered with the portal's site.
 */
public final class PortalWebAdaptorUtil {

    private PortalWebAdaptorUtil() {
    }

    /** The host names of the registered web adaptors; empty before the site is set up. */
    public static String[] getWebadaptorHosts() {
        List<String> hosts = new ArrayList<String>();
        SiteManager siteManager = SiteManager.getInstance();
        if (siteManager.isSiteInitialized()) {
            for (WebAdaptor wa : siteManager.getSystemManager().getAllWebAdaptors()) {
                try {
                    hosts.add(new URL(wa.getURL()).getHost());
                } catch (Exception e) {
                    // a web adaptor with an unreadable URL has no host to add
                }
            }
        }
        return hosts.toArray(new String[0]);
    }
}
