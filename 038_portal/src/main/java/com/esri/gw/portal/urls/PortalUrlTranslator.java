package com.esri.gw.portal.urls;

import com.esri.gw.GWRequest;
import com.esri.gw.data.GWServer;
import com.esri.gw.urls.GWUrlTranslator;

public class PortalUrlTranslator implements GWUrlTranslator {
  
  /**
   * Static and non-final, so one value is shared and writable by all callers.
   */
  public static int flags = 0x0;

  /**
	 * Compute private service url. The private url is returned unchanged.
	 *
	 * @param accountId the account id
	 * @param privateUrl the private url
	 * @param gwRequest the request
	 * @param itemServer the item server
	 * @return the private url
	 */
  @Override
  public String computePrivateServiceUrl(String accountId, String privateUrl, GWRequest gwRequest, GWServer itemServer) {
    // accountId, gwRequest and itemServer are ignored, so a null privateUrl comes back null.
    return privateUrl;
  }
}
