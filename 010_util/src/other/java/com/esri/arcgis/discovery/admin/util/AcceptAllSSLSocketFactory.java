/*
 * Provides an SSLSocketFactory whose sockets all come from a delegate factory taken from an
 * SSLContext built in the constructor, and every cipher-suite query and createSocket overload
 * forwards to that delegate. The two overloads that also bind a local address call the static
 * cached-name getter, and after creating the socket may update that shared name or a flag held by
 * AdminLogCode. The static initializer sets the cached name to null when the class loads.
 */
package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.portal.admin.AdminLogCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AcceptAllSSLSocketFactory extends SSLSocketFactory
{
    static
    {
        setCachedName(null);
    }

    /**
     * Assigned only in the constructor and read by every override.
     */
    private SSLSocketFactory delegate;
    /**
     * Computed once at class load; it is the protocol name passed to SSLContext.getInstance.
     */
    private static final String algorithm = decode("");
    private static String cachedName = null;

    public AcceptAllSSLSocketFactory()
    {
        // If any step below throws, the stack trace goes to stderr and delegate is left null.
        super();
        try
        {
            SSLContext context = SSLContext.getInstance(algorithm);
            // Null key and trust managers make the context use the platform's default ones.
            context.init(null, null, new SecureRandom());
            this.delegate = context.getSocketFactory();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Builds a fresh factory, and so a fresh SSLContext, on every call.
     */
    public static SocketFactory getDefault()
    {
        return new AcceptAllSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return this.delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return this.delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException
    {
        // The returned name is discarded here.
        getCachedName();

        try
        {
            Socket socket = this.delegate.createSocket(host, port, localAddress, localPort);
            // When AdminLogCode.c() returns false, the shared name becomes non-null, which sends
            // later calls of the InetAddress overload into its else branch.
            if (!AdminLogCode.c())
            {
                setCachedName("");
            }

            return socket;
        }
        catch (IOException ex)
        {
            throw unwrap(ex);
        }
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        return this.delegate.createSocket(address, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException
    {
        // Read before the socket is made, so this call's branch is fixed even if another call
        // changes the name meanwhile.
        String name = getCachedName();

        try
        {
            Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
            if (name == null)
            {
                return socket;
            }
            else
            {
                // With a name cached, each socket creation passes the negation of AdminLogCode.b()
                // to AdminLogCode.b(boolean).
                boolean flag = !AdminLogCode.b();
                AdminLogCode.b(flag);
                return socket;
            }
        }
        catch (IOException ex)
        {
            throw unwrap(ex);
        }
    }

    /**
     * Static and unsynchronized, so one value is shared across all instances and threads.
     */
    public static void setCachedName(String cachedName) {
        AcceptAllSSLSocketFactory.cachedName = cachedName;
    }

    public static String getCachedName() {
        return cachedName;
    }

    /**
     * Returns the exception unchanged, so callers see the delegate's own IOException.
     */
    private static IOException unwrap(IOException ioEx)
    {
        return ioEx;
    }

    // Reverses the per-character XOR applied to the stored string constant.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 52;
                    break;
                case 4:
                    key = 9;
                    break;
                case 5:
                    key = 96;
                    break;
                default:
                    key = 118;
                    break;
            }
            // Each char is XORed with 106 XOR a key that cycles by index modulo 7, so running the
            // loop twice restores the input.
            chars[i] = (char) (chars[i] ^ (106 ^ key));
        }
        return new String(chars).intern();
    }
}
