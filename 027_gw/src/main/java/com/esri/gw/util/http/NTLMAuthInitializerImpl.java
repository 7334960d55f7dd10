package com.esri.gw.util.http;

import com.esri.gw.GWException;

import javax.net.ssl.SSLContext;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

/**
 Initializes an Http Client for requests that use NTLM authentication scheme

 */
public class NTLMAuthInitializerImpl implements HttpClientAuthInitializer {

    /**
     * Decoded once, when the class is initialized, because decode runs inside this static
     * initializer.
     */
    private static final String[] ntlmStrings = {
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
            // The key repeats every five characters, so index 7 uses key 95 (7 % 5 = 2); XOR with
            // the same key restores the input.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     Initialize and return an NTLM Http Client for requests.

     @param webAuthConfig User supplied credentials
     @param authScopeHost Host of the authentication scope.

     @return  Ntlm Http Client for requests.
     */
    @Override
    public CloseableHttpClient createInitializedHttpClient(WebAuthConfiguration webAuthConfig, String authScopeHost) {

        if (webAuthConfig == null) {
            throw new GWException(ntlmStrings[0]);
        }

        if (webAuthConfig.getWebauthUsername() != null && webAuthConfig.getWebauthPassword() != null) {
            String uname;
            // Stays null when the username carries no domain prefix.
            String domain = null;
            int ntDomainIndex = webAuthConfig.getWebauthUsername().indexOf('\\');
            // Requiring an index above 0 means "CORP\bob" yields domain "CORP" and user "bob",
            // while "\bob", with the backslash at index 0, is kept whole as the username.
            if (ntDomainIndex > 0) {
                domain = webAuthConfig.getWebauthUsername().substring(0, ntDomainIndex);
                uname = webAuthConfig.getWebauthUsername().substring(ntDomainIndex + 1);
            } else {
                uname = webAuthConfig.getWebauthUsername();
            }
            String pwd = webAuthConfig.getWebauthPassword();

            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            // AuthScope.ANY offers these credentials to every host, port and realm the client
            // contacts.
            credsProvider.setCredentials(AuthScope.ANY, new NTCredentials(uname, pwd, ntlmStrings[1], domain));
            // The system default context reads the standard javax.net.ssl system properties for
            // its key and trust stores.
            SSLContext sslContext = SSLContexts.createSystemDefault();
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);
            return HttpClients.custom().setSSLSocketFactory(sslSocketFactory).
                    setDefaultCredentialsProvider(credsProvider).build();
        } else {
            throw new GWException(ntlmStrings[2]);
        }
    }

}
