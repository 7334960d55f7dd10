package com.esri.gw.urls;

import com.esri.gw.GWRequest;
import com.esri.gw.data.GWServer;

/**
 * Turns the URLs of an account's services into the URLs a request should see.
 */
public interface GWUrlTranslator {

    /** The URL of a service, as seen by the request, from the service's private URL. */
    String computePrivateServiceUrl(String accountId, String privateUrl, GWRequest gwRequest, GWServer itemServer);
}
