/*
 * Stand-in for the client of the data store that keeps the portal's local index server
 * (Elasticsearch under the portal's runtime folder), as the node agent's watchdog (ProcessMonitor)
 * calls it: whether it answers on this machine, start, stop, and the machine name it runs under.
 */
package com.esri.arcgis.datastore.portalclient;

import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PortalDSClient {

	private static File home() {
		return new File(PathFinder.getRuntimeDir(), "elasticsearch");
	}

	private static File pidFile() {
		return new File(PathFinder.getPidsDir(true), "elasticsearch.pid");
	}

	/** Whether the index server answers on its HTTP port of this machine. */
	public boolean isElasticsearchRunningOnLocal() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + AdminProperties.get("ELASTIC_HTTP_PORT")).openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(5000);
			try {
				return conn.getResponseCode() == 200;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the index server of the runtime folder in the background (nothing when it is not installed). */
	public void startDataStore(String name) throws Exception {
		File script = new File(home(), "bin" + File.separator + "elasticsearch");
		if (script.isFile()) {
			new ProcessBuilder(script.getAbsolutePath(), "-d", "-p", pidFile().getAbsolutePath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		}
	}

	/** Stops the index server started by {@link #startDataStore(String)}. */
	public void stopDataStore(String name) throws Exception {
		File pid = pidFile();
		if (pid.isFile()) {
			ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath()), StandardCharsets.UTF_8).trim()))
					.ifPresent(ProcessHandle::destroy);
			pid.delete();
		}
	}

	/** Names the index server's node after this machine (node.name in its elasticsearch.yml). */
	public void renameMachine(String machine) throws Exception {
		File yml = new File(PathFinder.getElasticNodeConfigDir(), "elasticsearch.yml");
		List<String> lines = new ArrayList<String>();
		if (yml.isFile()) {
			for (String line : Files.readAllLines(yml.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().startsWith("node.name:")) {
					lines.add(line);
				}
			}
		}
		lines.add("node.name: " + machine);
		yml.getParentFile().mkdirs();
		Files.write(yml.toPath(), lines, StandardCharsets.UTF_8);
	}
}
