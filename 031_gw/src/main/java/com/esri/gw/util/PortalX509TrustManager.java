package com.esri.gw.util;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;
import com.esri.gw.GWConfig;
import com.esri.gw.account.AccountSettingsHandler;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccountSettings;
import com.esri.gw.data.GWServer;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.util.json.JSONArray;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalX509TrustManager {
    private String siteId = null;
    GWDatabase database = null;
    GWCommunity community = null;

    AccountSettingsHandler accountSettingsHandler = null;
    String accountSettingsFileName = null;

    String configuredHost = null;
    String webAdaptorHost = null;
    List<String> allowedReferers = new ArrayList<String>();
    List<String> trustedHosts = new ArrayList<String>();
    private boolean restrictReferers = false;

    private static final Log log = LogFactory
            .getLog(PortalX509TrustManager.class.getName());
    private static X509TrustManager defaultTrustManager = null;
    private static SSLContext sslContext = null;

    private static final int IP_ADDRESS_SAN_TYPE = 7;
    private static final int DNS_NAME_SAN_TYPE = 2;

    // String table, stored encoded and decoded once when the class loads
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // XORs each char with a key that repeats every five chars
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public PortalX509TrustManager() {
        database = GWConfig.getGWConfig().getDatabase();
        community = GWConfig.getGWConfig().getCommunity();
        siteId = GWConfig.getGWConfig().getProperty(strings[8]);

        accountSettingsHandler = GWConfig.getGWConfig().getAccounts()
                .getAccountSettingsHandler();
        accountSettingsFileName = strings[9] + siteId + strings[0];

        configuredHost = GWConfig.getGWConfig().getProperty(strings[2]);
        trustedHosts.add(configuredHost);

        try {
            // Getting default trust manager and prepare SSL context object once
            if (defaultTrustManager == null) {
                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);

                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }

                sslContext = SSLContext.getInstance(strings[4]);
                sslContext.init(null, getSSLTrustManagers(), new SecureRandom());

                // Take the web tier host name from the first found web adaptor
                try {
                    WebAdaptor[] webAdaptors = SiteManager.getInstance().getSystemManager().getAllWebAdaptors();
                    if (webAdaptors != null && webAdaptors.length > 0) {
                        String webAdaptorUrl = webAdaptors[0].getURL();

                        if (!GWUtil.isEmpty(webAdaptorUrl)) {
                            URL url = new URL(webAdaptorUrl);
                            webAdaptorHost = url.getHost();
                            trustedHosts.add(webAdaptorHost);

                            // The web adaptor's machine name is trusted as well
                            trustedHosts.add(webAdaptors[0].getMachineName());
                        }
                    }

                    SiteSecurityManager siteSecurityManager = SiteManager
                            .getInstance().getSiteSecurityManager();
                    if (siteSecurityManager != null) {
                        SecurityConfig sc = siteSecurityManager
                                .getSecurityConfig();
                        if (sc == null)
                            return;

                        JSONObject jobj = sc.getProperties();

                        if (jobj != null
                                && jobj.has(strings[6])) {
                            String sReferers = jobj
                                    .getString(strings[6]);
                            if (sReferers == null || sReferers.length() == 0)
                                return;

                            String[] arrReferers = sReferers.split("");
                            if (arrReferers.length > 0)
                                restrictReferers = true;
                            for (String host : arrReferers) {
                                if (host != null && host.length() > 0)
                                    trustedHosts.add(host);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    log.warn(strings[1]);
                    // ignore if unable to get the web tier host name
                }
            }
        }
        catch (NoSuchAlgorithmException e) {
            log.error(strings[5], e);
        }
        catch (KeyStoreException e) {
            log.error(strings[3], e);
        }
        catch (Exception e) {
            log.error(strings[7], e);
        }
    }

    public static SSLContext getSSLContext() {
        return sslContext;
    }

    /**
     * Verify that the certificate is of a site that is allowed
     * 
     * @param certificates the server certificate chain
     * @return true if the cert belongs to a registered ArcGIS Server, or tracked
     *         Print Service URL, Geocode Service URL, Geometry Service URL in account settings
     */
    public boolean verifyCert(X509Certificate[] certificates) {
        if (siteId == null)
            return false;

        if (certificates == null || certificates.length == 0) {
            return false;
        }

        // Only the first cert in the certificate chain is checked
        X509Certificate cert = certificates[0];

        Principal subjectDN = cert.getSubjectDN();
        if (subjectDN == null || subjectDN.getName() == null
                || subjectDN.getName().length() == 0) {
            // This cannot be trusted if there's no subjectDN
            return false;
        }

        // Take the common name from the subject DN
        String principal = subjectDN.getName();
        String subjectCommonName = "";

        for (String value : principal.split("")) {
            if (value.contains(strings[15])) {
                subjectCommonName = value.trim().substring(3);
                break;
            }
        }

        if (subjectCommonName.length() < 0) {
            return false;
        }

        // common name is case insensitive
        subjectCommonName = subjectCommonName.toLowerCase();

        Collection<List<?>> sanList = null;
        try{
            sanList = cert.getSubjectAlternativeNames();
        }catch (CertificateParsingException e) {
            log.error(strings[16], e);
        }

        try {
            // Check 1 - see if cert matches web adaptor
            if (!GWUtil.isEmpty(webAdaptorHost)) {
                if (PortalX509TrustManager.matchesSubjectAltName(webAdaptorHost, sanList) || webAdaptorHost.toLowerCase().equals(subjectCommonName)) {
                    return true;
                }
            }
        }catch (Exception e) {
        }

        // Check 2 - see if cert matches GW host
        try {
            if (!GWUtil.isEmpty(configuredHost)) {
                if (PortalX509TrustManager.matchesSubjectAltName(configuredHost, sanList) || configuredHost.toLowerCase().equals(subjectCommonName)) {
                    return true;
                }
            }
        }catch (Exception e) {
        }

        // Check 3 - see if cert belongs to any ArcGIS Server
        // Get all the servers for the site
        boolean allow = false;
        for (GWServer server : database.getServers(siteId)) {
            URL adminURL;
            URL restURL;
            try {
                adminURL = new URL(server.getAdminUrl());
                restURL = new URL(server.getUrl());
            } catch (MalformedURLException ex) {
                // Ignore this URL
                continue;
            }

            // Match the common name to the host name of the
            // URL (REST and admin). If they match then the cert is
            // ok to use.
            if (PortalX509TrustManager.matchesSubjectAltName(adminURL.getHost(), sanList) || PortalX509TrustManager.matchesSubjectAltName(restURL.getHost(), sanList)) {
                allow = true;
                break;
            }
            if (adminURL.getHost().toLowerCase().equals(subjectCommonName)
                    || restURL.getHost().toLowerCase().equals(subjectCommonName)) {
                allow = true;
                break;
            }
        }

        if (allow)
            return true;

        // Check 4 - See if cert belongs to any URL in account settings
        allow = isAccountSettingsHostTrusted (subjectCommonName, sanList);

        return allow;
    }

    // Check cert against the data services in the account settings:
    // Print, geocode and geometry services
    private boolean isAccountSettingsHostTrusted(String mySubjectCommonName, Collection<List<?>> sanList) {
        try {
            // Get the account settings for the site
            GWAccountSettings s = accountSettingsHandler
                    .getAccountSettingsFile(accountSettingsFileName);
            if (s == null)
                return false;

            // Printing
            try {
                String value = s.getPrintServiceTask();

                if (!GWUtil.isEmpty(value)) {
                    com.esri.gw.util.json.JSONObject jobj = new com.esri.gw.util.json.JSONObject(value);

                    URL url = new URL(jobj.optString(strings[10]));
                    if (url == null) return false;

                    // Assume host name or IP does not have special char, no need for encode/decode
                    String host = url.getHost();

                    if (PortalX509TrustManager.matchesSubjectAltName(host, sanList)) {
                        return true;
                    }
                    if (host.toLowerCase().equals(mySubjectCommonName)) {
                        return true;
                    }
                }
            }
            catch (Exception ex) {
                // ignore if value not set
            }


            // Geocoding
            String value = s.getGeocodeService();
            if (!GWUtil.isEmpty(value) && value.length() > 0) {
                try {
                    JSONArray jarr = new JSONArray(value);

                    if (jarr != null) {
                        for (int i = 0; i < jarr.length(); i++) {
                            com.esri.gw.util.json.JSONObject jobj = new com.esri.gw.util.json.JSONObject(jarr.optString(i));

                            URL url = new URL(jobj.optString(strings[10]));
                            if (url == null) break;

                            // Assume host name or IP does not have special char, no need for encode/decode
                            String host = url.getHost();

                            if (PortalX509TrustManager.matchesSubjectAltName(host, sanList)) {
                                return true;
                            }
                            if (host.toLowerCase().equals(mySubjectCommonName)) {
                                return true;
                            }
                        }
                    }
                }catch (Exception ex) {
                    // ignore if value not set
                }
            }

            // Geometry service
            value = s.getGeometryService();
            if (GWUtil.isEmpty(value))
                return false;

            com.esri.gw.util.json.JSONObject jobj = new com.esri.gw.util.json.JSONObject(value);

            URL url = new URL(jobj.optString(strings[10]));
            if (url == null) return false;

            // Assume host name or IP does not have special char, no need for encode/decode
            String host = url.getHost();

            if (PortalX509TrustManager.matchesSubjectAltName(host, sanList)) {
                return true;
            }
            if (!host.toLowerCase().equals(mySubjectCommonName))
                return false;

            // All done, looks good
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    // Wraps the default trust manager. When it rejects a server chain,
    // the chain is still accepted if verifyCert trusts it.
    public TrustManager[] getSSLTrustManagers() {
        X509TrustManager tm = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                    String authType) throws CertificateException {
                defaultTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                    String authType) throws CertificateException {
                try {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }
                catch (CertificateException e) {
                    // If we have our own verification logic then return it
                    if (!verifyCert(chain)) {
                        throw e;
                    }
                }
            }
        };

        return new TrustManager[] { tm };
    }
    
    private static boolean matchesSubjectAltName(String host, Collection<List<?>> sans) {
        try{
            if(sans == null || GWUtil.isEmpty(host)){
                return false;
            }

            // Each SAN entry is a list of its type and value; only IP address
            // and DNS name entries are compared with the host
            for (List<?> san : sans) {
                if((Integer) san.get(0) == IP_ADDRESS_SAN_TYPE && host.equalsIgnoreCase((String)san.get(1))) {  // IP address
                    return true;
                }
                if((Integer) san.get(0) == DNS_NAME_SAN_TYPE && host.equalsIgnoreCase((String)san.get(1))) {   // DNS name
                    return true;
                }
            }
        }catch(Exception e) {
            // ignore
        }

        return false;
    }

    public void updateAllowedReferersList(List<String> allowedReferersList) {
        if (allowedReferersList != null && allowedReferersList.size() > 0) {
            for (String referer : allowedReferersList) {
                allowedReferers.add(referer);
            }
        }
    }

    public boolean isTrustedUrl(URL url) {
        // reject url whose path contains either keyword
        String path = url.getPath();
        if (path != null) {
            path = path.toLowerCase();
            if (path.indexOf(strings[11]) >= 0 || path.indexOf(strings[14]) >= 0) {
                return false;
            }
        }

        // No need to restrict referrer, simply return true
        if (!restrictReferers)
            return true;

        if (trustedHosts != null && trustedHosts.size() > 0) {
            for (String host : trustedHosts) {
                if (url.getHost().matches("" + Pattern.quote(String.valueOf(host)) + strings[12])) {
                    return true;
                }
            }
        }

        if (allowedReferers != null) {
            String urlPrefix = url.getProtocol() + strings[13] + url.getHost();
            for (String ref : allowedReferers) {
                if (urlPrefix.matches("" + ref + strings[12])) {
                    return true;
                }
            }
        }

        return false;
    }
}
