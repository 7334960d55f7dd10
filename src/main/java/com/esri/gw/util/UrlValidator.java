package com.esri.gw.util;

import java.net.URL;
import java.util.List;

/**
 * Decides which URLs the portal may call on a user's behalf.
 */
public interface UrlValidator {

    boolean isValid(URL url);

    boolean isValid(String url);

    List<String> filterIPsOrDomains(List<String> ipsOrDomains);
}
