package com.esri.gw.util.http;

import com.esri.gw.GWException;
import com.esri.gw.tools.kml.node.Node;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.client.TargetAuthenticationStrategy;

/**
 Initializes an Http Client for requests that use Basic/Digest authentication scheme 

 */
public class BasicAuthInitializerImpl implements HttpClientAuthInitializer {

    private static final String[] authStrings = {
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
                    key = 28;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     Initialize and return an Http Client.

     @param webAuthConfig User supplied credentials
     @param authScopeHost Host of the authentication scope.

     @return  Initialized and returned Http Client.
     */
    @Override
    public CloseableHttpClient createInitializedHttpClient(WebAuthConfiguration webAuthConfig, String authScopeHost) {
        int authFlag = WebAuthConfiguration.authFlag;
        CloseableHttpClient authClient = null;

        if (webAuthConfig == null) {
            throw new GWException(authStrings[5]);
        }

        if (webAuthConfig.getWebauthUsername() != null && webAuthConfig.getWebauthPassword() != null) {
            String uname = webAuthConfig.getWebauthUsername();
            String pwd = webAuthConfig.getWebauthPassword();
            String domain = webAuthConfig.getWebauthDomain();

            try {
                // initialize a SSL context with the default trust managers
                SSLContext sslContext = SSLContext.getInstance(authStrings[4]);
                sslContext.init(null, null, new SecureRandom());
                SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);

                // specify user credentials and authentication scope
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(new AuthScope(authScopeHost, AuthScope.ANY_PORT), new NTCredentials(uname, pwd, "", domain));

                // initialize a client with the defined ssl socket and credentials
                authClient = HttpClients.custom().
                        setSSLSocketFactory(sslSocketFactory).
                        setDefaultCredentialsProvider(credsProvider).build();

                // if proxy host/port are defined, then update the Http Client
                String proxyHost = System.getProperty(authStrings[1]);
                String proxyPort = System.getProperty(authStrings[2]);
                if (proxyHost != null) {
                    HttpHost proxy = proxyPort != null ? new HttpHost(proxyHost, Integer.parseInt(proxyPort)) : new HttpHost(proxyHost);
                    String proxyUser = System.getProperty(authStrings[6]);
                    String proxyPass = System.getProperty(authStrings[3]);

                    // if proxy user/pass are defined - reinitialize the Http Client with proxy authentication
                    if (proxyUser != null) {
                        credsProvider.setCredentials(new AuthScope(proxyHost, proxy.getPort()),
                                new UsernamePasswordCredentials(proxyUser, proxyPass));
                        authClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setDefaultCredentialsProvider(credsProvider).
                                setTargetAuthenticationStrategy(new TargetAuthenticationStrategy()).
                                setProxy(proxy).setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy()).build();
                        if (authFlag != 0) {
                            Node.stateFlag = !Node.stateFlag;
                            authClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setDefaultCredentialsProvider(credsProvider).
                                    setTargetAuthenticationStrategy(new TargetAuthenticationStrategy()).
                                    setProxy(proxy).build();
                        }

                        // initialize the Http Client with proxy host/port if proxy user/pass are not defined.
                    } else {
                        authClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setDefaultCredentialsProvider(credsProvider).
                                setTargetAuthenticationStrategy(new TargetAuthenticationStrategy()).
                                setProxy(proxy).build();
                    }
                }

            } catch (Exception e) {
                throw new GWException(e.getMessage(), e);
            }
        } else {
            throw new GWException(authStrings[0]);
        }
        return authClient;
    }


}
