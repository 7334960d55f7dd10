package com.esri.arcgis.portal.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the PostgreSQL programs of the database home (its bin folder) against the portal's local
 * database server: start, stop, the running check, SQL files and other client programs.
 */
public class PostgresUtil {

	private PostgresUtil() {
	}

	public static void startServer(String homeDir, String dataDir, String logFile, int port) throws Exception {
		startServer(homeDir, dataDir, logFile, port, true);
	}

	/**
	 * Starts the server of the data directory on the port, writing its log to logFile.
	 *
	 * @param wait whether to return only once the server accepts connections
	 */
	public static void startServer(String homeDir, String dataDir, String logFile, int port, boolean wait) throws Exception {
		run(homeDir, "pg_ctl", null, "start", wait ? "-w" : "-W", "-D", dataDir, "-l", logFile, "-o", "-p " + port);
	}

	/** Stops the server of the data directory (fast shutdown) and waits until it is down. */
	public static void stopServer(String homeDir, String dataDir, int port) throws Exception {
		run(homeDir, "pg_ctl", null, "stop", "-w", "-m", "fast", "-D", dataDir, "-o", "-p " + port);
	}

	public static boolean isServerRunning(String homeDir, String dataDir, int port) {
		return isServerRunning(homeDir, dataDir, port, null);
	}

	/** Whether a server accepts connections on the port of this machine. */
	public static boolean isServerRunning(String homeDir, String dataDir, int port, String user) {
		List<String> args = new ArrayList<String>(Arrays.asList("-q", "-h", "localhost", "-p", String.valueOf(port)));
		if (user != null) {
			args.add("-U");
			args.add(user);
		}
		try {
			run(homeDir, "pg_isready", null, args.toArray(new String[0]));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the SQL file on the database, stopping at the first error; returns psql's output. */
	public static String executeSQLFile(String sqlFile, String dbName, String homeDir, String dataDir, int port, String user, String password) throws Exception {
		return run(homeDir, "psql", password, "-h", "localhost", "-p", String.valueOf(port), "-U", user, "-d", dbName,
				"-v", "ON_ERROR_STOP=1", "-f", sqlFile);
	}

	/**
	 * Runs a client program of the database home (pg_dump, pg_restore, ...) with the given arguments
	 * against the server on this machine; returns its output.
	 */
	public static String executePGCommand(String prog, String[] args, String homeDir, String dataDir, int port, String password) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList("-h", "localhost", "-p", String.valueOf(port)));
		all.addAll(Arrays.asList(args));
		return run(homeDir, prog, password, all.toArray(new String[0]));
	}

	/** Runs bin/prog of the home; throws with the program's output when it ends with an error. */
	private static String run(String homeDir, String prog, String password, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(homeDir, "bin" + File.separator + prog).getAbsolutePath());
		command.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(new File(homeDir));
		pb.redirectErrorStream(true);
		if (password != null) {
			pb.environment().put("PGPASSWORD", password);
		}
		Process process = pb.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int exit = process.waitFor();
		if (exit != 0) {
			throw new Exception(prog + " ended with exit code " + exit + ": " + output);
		}
		return output;
	}
}
