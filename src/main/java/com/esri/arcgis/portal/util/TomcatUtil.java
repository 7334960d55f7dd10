package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts, stops and checks the web server (Tomcat) the portal runs in, and keeps its SSL settings.
 */
public class TomcatUtil {

	private static final Pattern SHUTDOWN_PORT = Pattern.compile("<Server[^>]*\\bport=\"(\\d+)\"");

	/** Whether the Tomcat of the given home answers on the shutdown port its conf/server.xml names. */
	public static boolean isServerRunning(String home) {
		File serverXml = new File(home, "conf" + File.separator + "server.xml");
		if (!serverXml.isFile()) {
			return false;
		}
		try {
			Matcher m = SHUTDOWN_PORT.matcher(new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8));
			if (!m.find()) {
				return false;
			}
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("localhost", Integer.parseInt(m.group(1))), 2000);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static void startServer(String home) throws IOException, InterruptedException {
		runScript(home, "startup");
	}

	public static void stopServer(String home) throws IOException, InterruptedException {
		runScript(home, "shutdown");
	}

	/** Runs bin/name.sh (bin/name.bat on Windows) of the given Tomcat home; nothing when there is none. */
	private static void runScript(String home, String name) throws IOException, InterruptedException {
		boolean windows = OSUtil.isWindows();
		File script = new File(home, "bin" + File.separator + name + (windows ? ".bat" : ".sh"));
		if (!script.isFile()) {
			return;
		}
		ProcessBuilder pb = windows ? new ProcessBuilder("cmd", "/c", script.getAbsolutePath())
				: new ProcessBuilder("sh", script.getAbsolutePath());
		pb.directory(script.getParentFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.start().waitFor();
	}

	private static File sslConfigFile() {
		return new File(PathFinder.getWebServerHomeDir(), "conf" + File.separator + "ssl.properties");
	}

	/** The web server's SSL settings (empty when none were written). */
	public static synchronized Map<String, String> getSSLConfig() throws IOException {
		Properties props = new Properties();
		File file = sslConfigFile();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		Map<String, String> config = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			config.put(key, props.getProperty(key));
		}
		return config;
	}

	/** Writes the given SSL settings over the current ones; the web server reads them when it restarts. */
	public static synchronized void updateSSLConfig(Map<String, String> sslConfig) throws IOException {
		Properties props = new Properties();
		props.putAll(getSSLConfig());
		for (Map.Entry<String, String> e : sslConfig.entrySet()) {
			if (e.getValue() != null) {
				props.setProperty(e.getKey(), e.getValue());
			}
		}
		File file = sslConfigFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}
}
