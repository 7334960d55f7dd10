package com.esri.gw.util.http;

import com.esri.gw.GWException;
import com.esri.gw.tools.kml.node.Node;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.ssl.SSLContexts;

/**
 Initializes an Http Client for requests that use PKI authentication scheme

 */
public class PKIAuthInitializerImpl implements HttpClientAuthInitializer {

    private static final String[] pkiStrings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     Decodes a string constant by XOR-ing each character with a rotating five-value key.

     @param encoded encoded string
     @return decoded string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     Initialize an return an Http Client for PKI requests
     
     @param webAuthConfig User supplied credentials
     @param authScopeHost Host of the authentication scope.
     
     @return  Initialized and returned Http Client.
     */
    @Override
    public CloseableHttpClient createInitializedHttpClient(WebAuthConfiguration webAuthConfig, String authScopeHost) {
        SSLContext sslContext = null;
        CloseableHttpClient authClient = null;
        int authFlag = WebAuthConfiguration.authFlag;

        if (webAuthConfig == null) {
            throw new GWException(pkiStrings[1]);
        }
        if (webAuthConfig.getWebauthCertificateFilename() != null && webAuthConfig.getWebauthCertificateData() != null) {
            ByteArrayInputStream certificateStream = null;
            try {
                String certificatePass = webAuthConfig.getWebauthCertPassword();
                KeyStore clientKeyStore = KeyStore.getInstance(pkiStrings[4]);
                certificateStream = new ByteArrayInputStream(webAuthConfig.getWebauthCertificateData());
                // if a password is supplied with certificate - update the client keystore using that password
                if (certificatePass != null) {
                    clientKeyStore.load(certificateStream, certificatePass.toCharArray());
                    sslContext = SSLContexts.custom().loadKeyMaterial(clientKeyStore, certificatePass.toCharArray()).build();
                    if (authFlag != 0) {
                        certificateStream.reset();
                        clientKeyStore.load(certificateStream, certificatePass.toCharArray());
                        sslContext = SSLContexts.custom().loadKeyMaterial(clientKeyStore, certificatePass.toCharArray()).build();
                    }
                    // if no password - update the client keystore using that (null)password
                } else {
                    clientKeyStore.load(certificateStream, null);
                    sslContext = SSLContexts.custom().loadKeyMaterial(clientKeyStore, null).build();
                }

                SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);

                // initialize an authenticated Http Client with SSL socket
                authClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();

                // if proxy host/port are defined, then update the Http Client
                String proxyHost = System.getProperty(pkiStrings[3]);
                String proxyPort = System.getProperty(pkiStrings[5]);
                if (proxyHost != null) {
                    HttpHost proxy = proxyPort != null ? new HttpHost(proxyHost, Integer.parseInt(proxyPort)) : new HttpHost(proxyHost);
                    String proxyUser = System.getProperty(pkiStrings[0]);
                    String proxyPass = System.getProperty(pkiStrings[6]);

                    // if proxy user/pass are defined - reinitialize the Http Client with proxy authentication
                    if (proxyUser != null) {
                        CredentialsProvider credsProvider = new BasicCredentialsProvider();
                        credsProvider.setCredentials(new AuthScope(proxyHost, proxy.getPort()),
                                new UsernamePasswordCredentials(proxyUser, proxyPass));
                        authClient = HttpClients.custom().setProxy(proxy).setDefaultCredentialsProvider(credsProvider).
                                setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy()).
                                setSSLSocketFactory(sslSocketFactory).build();
                        if (authFlag != 0) {
                            authClient = HttpClients.custom().setProxy(proxy).setSSLSocketFactory(sslSocketFactory).build();
                        }
                        // initialize the Http Client with proxy host/port if proxy user/pass are not defined.
                    } else {
                        authClient = HttpClients.custom().setProxy(proxy).setSSLSocketFactory(sslSocketFactory).build();
                    }
                }
            } catch (Exception e) {
                throw new GWException(e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(certificateStream);
            }
            if (Node.stateFlag) {
                authFlag++;
                WebAuthConfiguration.authFlag = authFlag;
            }
        } else {
            throw new GWException(pkiStrings[2]);
        }
        return authClient;
    }

}
