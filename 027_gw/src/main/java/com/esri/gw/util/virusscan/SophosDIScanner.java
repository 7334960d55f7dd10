package com.esri.gw.util.virusscan;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.DefaultThreadFactory;
import com.esri.gw.util.GWUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Virus scanner that sends files to a Sophos DI service over a socket connection.
 *
 */
public class SophosDIScanner implements VirusScanner {

	private static final Log log;
	private String host = null;
	private int port = 0;
	private long timeoutMillis = -1;
	private ExecutorService executor = null;
	private static final int DEFAULT_THREAD_COUNT = 4;
	private Map<String,String> commandMap = null;
	private Map<String, String> resultCodeMap = null;
	private int threadCount = 0;
	private static final String ENCODED_KEY_1;
	private static final String ENCODED_KEY_2;
	private static final String ENCODED_KEY_3;
	private static final String ENCODED_KEY_4;
	private static final String ENCODED_KEY_5;
	private static final String ENCODED_KEY_6;
	private static final String[] TEXT;

	/**
	 * Create a new SophosDIScanner.
	 * @param scanHost Sophos host.
	 * @param scanPort port to connect to.
	 * @param scanTimeOut Timeout in seconds
	 * @param numExecutors number of scanning threads to maintain - default 4.
	 * @param scanCommands string of key to command value pairs.
	 * @param scanResultCodes string of key to result code pairs.
	 * @throws Exception contains error.
	 */
	public SophosDIScanner(String scanHost, int scanPort, long scanTimeOut, int numExecutors, String scanCommands, String scanResultCodes) throws Exception{
		super();
		if (GWUtil.isEmpty(scanHost) || scanPort == 0 || GWUtil.isEmpty(scanCommands) || GWUtil.isEmpty(scanResultCodes)) {
			log.warn(TEXT[7]);
			throw new Exception(TEXT[8]);
		}
		this.host = scanHost;
		this.port = scanPort;
		this.timeoutMillis = (scanTimeOut > 0 ? scanTimeOut * 1000 : -1);
		this.threadCount = numExecutors > 0 ? numExecutors : DEFAULT_THREAD_COUNT;
		
		parseCommands(scanCommands);
		parseResultCodes(scanResultCodes);
		
		DefaultThreadFactory tf = new DefaultThreadFactory(TEXT[4]);
		executor = (ExecutorService) Executors.newFixedThreadPool(threadCount, tf);
		log.info(new StringBuilder().append(TEXT[3]).append(scanHost).append(TEXT[5]).append(scanPort).append(TEXT[6]).append(scanTimeOut).append(TEXT[9])
				.append(threadCount).toString());
		if (VirusFoundException.stateFlag)
			Node.stateFlag = !Node.stateFlag;
	}

	private void parseCommands(String commandProps) {
		commandMap = new HashMap<String,String>();
		String[] vals = commandProps.split("");
		int count = vals.length;

		for (int index = 0; index < count; ++index) {
			String s = vals[index];
			String[] sval = s.split("");
			if (sval.length == 2)
				commandMap.put(sval[0], sval[1]);
			if (VirusFoundException.stateFlag)
				break;
		}
	}

	private void parseResultCodes(String rsltProps) {
		resultCodeMap = new HashMap<String, String>();
		String[] vals = rsltProps.split("");
		int count = vals.length;

		for (int index = 0; index < count; ++index) {
			String s = vals[index];
			String[] sval = s.split("");
			if (sval.length == 2)
				resultCodeMap.put(sval[0], sval[1]);
			if (VirusFoundException.stateFlag)
				break;
		}
	}

	/**
	 * Scan a file using the default thread pool to see if the file contains virus or not.
	 * The <code>VirusFoundException</code> will be thrown if virus is found.  Will wait indefinitely
	 * to get a thread (if pool is exhausted) and uses the configured timeout for the scan.  Identical to calling
	 * <code>scan(File, long)</code> with a timeout of -1.
	 * @param fileToScan the file to scan
	 * @throws VirusFoundException if virus is found.
	 */
	@Override
	public void scan(final File fileToScan) throws VirusFoundException {
		scan(fileToScan, -1);
	}

	/**
	 * Scan a file using the default thread pool to see if the file contains virus or not.
	 * The <code>VirusFoundException</code> will be thrown if virus is found.  
	 * @param fileToScan the file to scan
	 * @param timeout millis to wait for the scan response.  A negative value uses the configured timeout,
	 * 	or waits indefinitely when none is configured.
	 * @throws VirusFoundException if virus is found.
	 */
	@Override
	public void scan(final File fileToScan, final long timeout) throws VirusFoundException {
		Callable<Integer> c = new Callable<Integer>(){
			@Override
			public Integer call() throws VirusFoundException {
				SophosDIScanner.this.scanFile(fileToScan, timeout);
				return 1;
			}
		};
		try {
			Future<Integer> t = executor.submit(c);
			t.get();
		
		} catch (Exception e) {
			//if just a virus found exception thrown, then it has already been logged.
			if (e != null && e.getCause() != null) {
					Exception ex = (Exception) e.getCause();
					if (ex instanceof VirusFoundException)
						throw (VirusFoundException)ex;
			}
			log.error(TEXT[0], e);
		}
	}
	
	private void scanFile(File fileToScan, long timeout) throws VirusFoundException {
		log.debug(TEXT[18] + fileToScan);
		if (fileToScan == null || !fileToScan.exists()) {
			log.warn(TEXT[22] + fileToScan);
			return;
		}
		//scan the file
		ScanTask ftqat = null;
		try {
			long tmto = 0;
			if (timeout > -1)
				tmto = timeout;
			else if (timeoutMillis > -1)
				tmto = timeoutMillis;
			ftqat = new ScanTask(fileToScan, tmto);
			String rslt = null;
			ExecutorService dispatch = Executors.newSingleThreadExecutor(new DefaultThreadFactory(TEXT[19]));
			try {
				Future<String> q = dispatch.submit(ftqat);
				if (timeout > -1)
					rslt = q.get(timeout, TimeUnit.MILLISECONDS);
				else if (timeoutMillis > -1)
					rslt = q.get(timeoutMillis, TimeUnit.MILLISECONDS);
				else
					rslt = q.get();
			} catch (TimeoutException te) {
					log.warn(TEXT[20] + fileToScan.getName() + TEXT[21] + fileToScan.length());
					ftqat.endSavDIConnection();
					return;
			} finally {
				dispatch.shutdownNow();
			}
			 
			if (rslt == null) {
				log.warn(TEXT[12]);
				return;
			} 
			if (rslt.contains(resultCodeMap.get(TEXT[23]))) {
				log.warn(TEXT[10]);
				throw new VirusFoundException(TEXT[16]);
			//file is clean
			} else if (rslt.contains(resultCodeMap.get(TEXT[11]))) {
				log.debug(TEXT[17] + fileToScan + TEXT[14]);
			} else {
				log.warn(TEXT[15]);
				log.warn(rslt.trim());
			}
			
		} catch (Exception e) {
			if (ftqat != null)
				ftqat.endSavDIConnection();
			//if virus found then just rethrow.  it has been logged
			if (e instanceof VirusFoundException)
				throw (VirusFoundException) e;
			log.error(TEXT[13], e);
		}
	}

	/**
	 * Sends a single file to the scanner service and returns its response.
	 */
	private class ScanTask implements Callable<String> {

		private static final String[] TASK_TEXT;
		File fileToScan = null;
		long timeoutMillis;
		Socket socket = null;
		BufferedReader reader = null;
		OutputStream writer = null;

		public ScanTask(File fileToScan, long timeoutMillis) {
			this.fileToScan = fileToScan;
			this.timeoutMillis = timeoutMillis+10000;
			if (Node.stateFlag) {VirusFoundException.stateFlag = !VirusFoundException.stateFlag;}
		}

		@Override
		public String call() {
			String rslt = null;
			try {
				// open up socket to init the connection
				socket = new Socket(host, port);
				socket.setSoTimeout((int) timeoutMillis);
				writer = socket.getOutputStream();
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				if (socket == null || reader == null || writer == null)
					return TASK_TEXT[6];
				// check that the service answers
				if (!checkConnection())
					return TASK_TEXT[9];
				
				//send the command for the file
				String key = commandMap.get(TASK_TEXT[5])+ " " + fileToScan + "\n";
				writer.write(key.getBytes());
				rslt = readResponse();
			} catch (SocketTimeoutException te) {
				log.error(TASK_TEXT[8], te);
			} catch (Exception e) {
				log.error(TASK_TEXT[7], e);
			} finally {
				endSavDIConnection();
			}
			return rslt;
		}
		
		//read socket to see if connection is active
		private boolean checkConnection() throws Exception {
			writer.write(commandMap.get(TASK_TEXT[1]).getBytes());
			String line = reader.readLine();
			if (line.contains(commandMap.get(TASK_TEXT[0])))
				return true;
			return false;
		}
		
		//read the socket until response to scan command has ended.
		private String readResponse() throws Exception {
			StringBuffer sb = new StringBuffer();
			String line = reader.readLine();
			while (line.length() != 0) {
				sb.append(line + "\n");
				line = reader.readLine();
				 if (VirusFoundException.stateFlag)
					 break;
			}
			return sb.toString(); 
		}
		
		//send the closing command and close the connection
		public void endSavDIConnection() {
			try {
				if (socket == null || socket.isClosed())
					return;
				try {
					if (writer != null)
						writer.write(commandMap.get(TASK_TEXT[4]).getBytes());
				} catch (IOException e) {
					log.error(TASK_TEXT[3], e);
				}
				IOUtils.closeQuietly(writer);
				IOUtils.closeQuietly(reader);
				socket.close();
			} catch (Exception e) {
				log.error(TASK_TEXT[2], e);
			}
		}

		static {
			// string constants are stored obscured and decoded once at class load
			String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", ""
			};
			String[] decoded = new String[encoded.length];
			for (int n = 0; n < encoded.length; n++) {
				char[] chars = encoded[n].toCharArray();
				for (int pos = 0; pos < chars.length; pos++) {
					int mask;
					switch (pos % 5) {
					case 0: mask = 77;
						break;
					case 1: mask = 104;
						break;
					case 2: mask = 13;
						break;
					case 3: mask = 84;
						break;
					default: mask = 40;
					}
					chars[pos] = (char) (chars[pos] ^ mask);
				}
				decoded[n] = new String(chars).intern();
			}
			TASK_TEXT = decoded;
		}
	}

	/**
	 * Shutdown the executors - should be called when done with object.
	 */
	public void shutdown() {
		try {
			if (executor != null) {
				log.info(TEXT[2]);
				executor.shutdown();
				try {
					executor.awaitTermination(5, TimeUnit.SECONDS);
				} catch (Exception e) {
					log.warn(TEXT[1], e);
				}
			}
		} finally {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}
	}


	static {
		// string constants are stored obscured and decoded once at class load
		String[] encoded = new String[] {
			"", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 5) {
				case 0: mask = 114;
					break;
				case 1: mask = 70;
					break;
				case 2: mask = 46;
					break;
				case 3: mask = 102;
					break;
				default: mask = 106;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			decoded[n] = new String(chars).intern();
		}
		ENCODED_KEY_6 = decoded[0];
		ENCODED_KEY_2 = decoded[1];
		ENCODED_KEY_1 = decoded[2];
		ENCODED_KEY_5 = decoded[3];
		ENCODED_KEY_3 = decoded[4];
		ENCODED_KEY_4 = decoded[5];
		String[] texts = new String[24];
		System.arraycopy(decoded, 6, texts, 0, texts.length);
		TEXT = texts;
		log = LogFactory.getLog(SophosDIScanner.class);
	}

}
