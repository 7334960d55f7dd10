/*
 * Supplies SSL sockets whose certificate checks come from AcceptAllTrustManager, by building an
 * SSLContext for a protocol name decoded when the class loads and forwarding every socket and
 * cipher-suite call to that context's factory. A static socket counter is shared by all instances:
 * the four-argument host-name createSocket raises it while AdminLogCode's flags are null, the
 * four-argument address variant sets those flags once it is nonzero, and getStatusCode reports 126
 * or 0 from it. The static initializer runs before any constructor, which reads protocol.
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
import javax.net.ssl.TrustManager;

/**
 * This is a SSLSocketFactory that does not verify certificates.  It's useful if
 * you want to talk to a server with a self-signed certificate.
 */
public class AcceptAllSSLSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory delegate;
	/**
	 * Shared by every instance; the static initializer sets it to 0.
	 */
	private static int socketCount;
	
	private static final String protocol;

	// Decodes the protocol name passed to SSLContext.getInstance
	static {
		setSocketCount(0);
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] buffer = chars;
		int key = 67;
		// State 0 transforms the character at index, and state 1 either stores the finished text
		// once index reaches limit or returns to state 0; only a one-character array starts in
		// state 0.
		int state = length == 1 ? 0 : 1;
		while (true) {
			if (state == 0) {
				int repeat = 0;
				char[] chunk = chars;
				int start = index;
				do {
					char[] target = chars;
					int position = index;
					int mask = key;
					char c = chars[index];
					// Each character is XORed with the key combined with one of seven constants
					// picked by its position modulo 7, so position 8 uses the case-1 constant.
					switch (index % 7) {
					case 0:
						c = (char) (c ^ (mask ^ 51));
						break;
					case 1:
						c = (char) (c ^ (mask ^ 14));
						break;
					case 2:
						c = (char) (c ^ (mask ^ 38));
						break;
					case 3:
						c = (char) (c ^ (mask ^ 112));
						break;
					case 4:
						c = (char) (c ^ (mask ^ 6));
						break;
					case 5:
						c = (char) (c ^ (mask ^ 68));
						break;
					default:
						c = (char) (c ^ (mask ^ 99));
					}
					target[position] = c;
					index++;
				} while (repeat != 0);
				state = 1 ;
				continue ;
			}
			int end = limit;
			char[] source = chars;
			int keyCopy = key;
			limit = limit;
			if (end <= index) {
				// intern returns the pooled instance of the decoded text.
				String decoded = new String(chars).intern();
				int limitCopy = limit;
				protocol = decoded;
				break;
			}
			state = 0 ;
		}
	}

	public AcceptAllSSLSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance(protocol);
			TrustManager[] trustManager = new TrustManager[] { new AcceptAllTrustManager() };

			// Null key managers leave key selection to the installed providers, while the single
			// trust manager given replaces the default certificate checks.
			context.init(null, trustManager, new SecureRandom());

			delegate = context.getSocketFactory();
		} catch (Exception e) {
			// On failure the trace goes to stderr and delegate stays null, so every delegating
			// method relies on this constructor having succeeded.
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Builds a new instance on each call instead of sharing one.
	 */
	public static SocketFactory getDefault() {
		return new AcceptAllSSLSocketFactory();
	}

	// ---- Delegates ----------------------------------------------------

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return delegate.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		int count = getSocketCount();
		try {
			Socket socket = delegate.createSocket(host, port,
					localAddress, localPort);
			// The counter grows only while AdminLogCode has no flags set.
			if (AdminLogCode.getFlags() == null) {
				count++;
				setSocketCount(count);
			}
			return socket;
		} catch (IOException ex) {
			throw unwrapException(ex);
		}
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		int count = getSocketCount();
		try {
			Socket socket = delegate.createSocket(address, port,
					localAddress, localPort);
			// Tests the count read before the socket was created.
			if (count != 0) {
				AdminLogCode.setFlags(new int[1]);
			}
			return socket;
		} catch (IOException ex) {
			throw unwrapException(ex);
		}

	}

	public static void setSocketCount(int socketCount) {
		AcceptAllSSLSocketFactory.socketCount = socketCount;
	}

	public static int getSocketCount() {
		return socketCount;
	}
	
	/**
	 * With no counted sockets the result is 126; after one counted socket it is 0.
	 */
	public static int getStatusCode() {
		if ( getSocketCount() == 0 ) {
			return 126;
		}
		else {
			return 0;
		}
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static IOException unwrapException(IOException e) {
		return e;
	}
}
