/*
 * Runs an external scan command on a file as a child process, collects its standard output and
 * error, and turns the exit code into a normal return, a logged warning or a VirusFoundException.
 * The constructor fixes the command and a default timeout. scan submits a reader task to a
 * single-thread executor and waits on it with the per-call timeout, the default one or no limit,
 * and destroys the process if the wait times out. Any other failure is logged and wrapped in a
 * GWException.
 */
package com.esri.gw.util.virusscan;

import com.esri.gw.GWException;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SophosScanner
	implements VirusScanner
{
	private String scanCommand = null;
	/**
	 * -1 means no default limit, and any larger value is a wait limit in milliseconds.
	 */
	private long timeoutMillis = -1L;
	/**
	 * Set by the constructor from whether the command contains one of the table's strings; it
	 * changes how exit codes other than 0 and 1 are labelled in the log.
	 */
	boolean appendsFileToCommand = true;
	private static final Logger logger = Logger.getLogger(SophosScanner.class.getName());
	/**
	 * Message texts for logs and exceptions, filled once by the static block below.
	 */
	private static final String[] strings;

	static
	{
		// String table, decoded with a repeating five-value XOR key
		String[] decoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "" };
		// Each character is XORed with a key picked by its position mod 5; for example, index 7
		// gives 7 % 5 = 2, so key 91.
		for (int index = 0; index < decoded.length; index++)
		{
			char[] chars = decoded[index].toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0:
						key = 43;
						break;
					case 1:
						key = 77;
						break;
					case 2:
						key = 91;
						break;
					case 3:
						key = 33;
						break;
					default:
						key = 44;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	public SophosScanner(String scanCommand, long scanTimeOut) throws Exception
	{
		boolean log = VirusFoundException.debugFlag;
		if (GWUtil.isEmpty(scanCommand))
		{
			logger.log(Level.WARNING, strings[11]);
			throw new Exception(strings[8]);
		}
		this.scanCommand = scanCommand;
		// scanTimeOut is in seconds, so 30 becomes 30000 ms, while zero or a negative value gives
		// -1, meaning no default limit.
		this.timeoutMillis = ((scanTimeOut > 0L) ? scanTimeOut * 1000L : -1L);
		this.appendsFileToCommand = scanCommand.indexOf(strings[7]) > -1;
		logger.log(
			Level.FINE,
			strings[10] + scanCommand + strings[6]
				+ this.appendsFileToCommand + strings[9] + scanTimeOut);
		if (log)
		{
			Node.sharedFlag = !Node.sharedFlag;
		}
	}

	@Override
	public void scan(File file) throws VirusFoundException
	{
		// -1 means no per-call limit, so only the constructor's default applies.
		scan(file, -1L);
	}

	@Override
	public void scan(final File file, long timeoutMillis) throws VirusFoundException
	{
		boolean log = VirusFoundException.debugFlag;
		// A null or missing file is only logged and the method returns normally, so the caller
		// gets no exception.
		if ((file == null) || (!file.exists()))
		{
			logger.log(Level.WARNING, strings[3]);
			return;
		}
		try
		{
			final Process process = Runtime.getRuntime().exec(this.scanCommand + " " + file);
			final BufferedReader stdInReader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
			final BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(
				process.getErrorStream()));
			// Gathers every output line with no separators; it is only used in the warning for a
			// non-zero exit.
			final StringBuilder builder = new StringBuilder();

			Callable<Integer> scanCallable = new Callable<Integer>()
			{
				@Override
				public Integer call() throws Exception
				{
					boolean log = VirusFoundException.debugFlag;
					String string;

					while ((string = stdInReader.readLine()) != null)
					{
						builder.append(string);
						if (log)
						{
							break;
						}
					}
					while ((string = stdErrReader.readLine()) != null)
					{
						builder.append(string);
						if (log)
						{
							break;
						}
					}
					process.waitFor();
					Integer localInteger = Integer.valueOf(process.exitValue());
					if (Node.sharedFlag)
					{
						VirusFoundException.debugFlag = !log;
					}
					return localInteger;
				}
			};
			// A new executor is made for each scan and shut down in finally, so its thread does
			// not outlive the call.
			ExecutorService scanExecutorService = Executors.newSingleThreadExecutor();
			waitForScan:
			{
				try
				{
					Future<Integer> future = scanExecutorService.submit(scanCallable);
					// A per-call limit, when given and met, skips the remaining waits; otherwise
					// the constructor's limit or an unbounded wait applies.
					if (timeoutMillis > -1L)
					{
						future.get(timeoutMillis, TimeUnit.MILLISECONDS);
						if (!log)
						{
							break waitForScan;
						}
					}
					if (this.timeoutMillis > -1L)
					{
						future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
						if (log)
						{
							future.get();
						}
					}
					else
					{
						future.get();
					}
				}
				catch (TimeoutException e)
				{
					// Other exceptions from get, such as ExecutionException, pass through finally
					// to the outer catch.
					process.destroy();
				}
				finally
				{
					scanExecutorService.shutdown();
				}
			}

			// After a timeout the process was only just destroyed, so waiting here keeps exitValue
			// from throwing IllegalThreadStateException.
			process.waitFor();
			int processExitValue = process.exitValue();
			if (processExitValue == 0) { 
				return;
			}
			String logEntry = null;
			// Exit 1 gets its own label; with the marker, 20 and 24 share one label and other
			// codes get another; without it, 3 gets that shared label. For example, exit 24 with
			// the marker logs strings[5] + "24".
			if (processExitValue == 1)
			{
				logEntry = strings[0] + processExitValue;
			}
			else if (this.appendsFileToCommand)
			{
				if ((processExitValue != 20) && (processExitValue != 24))
				{
					logEntry = strings[1] + processExitValue;
				}
				else
				{
					logEntry = strings[5] + processExitValue;
				}
			}
			else if (processExitValue == 3)
			{
				logEntry = strings[5] + processExitValue;
			}
			else
			{
				logEntry = strings[1] + processExitValue;
			}
			logger.log(Level.WARNING, logEntry + strings[2] + builder);
			// Codes 3, 20 and 24 throw whatever the marker says, so exit 3 with the marker is
			// logged with the strings[1] label and still throws; other non-zero codes only log.
			if ((processExitValue == 3) || (processExitValue == 20) || (processExitValue == 24))
			{
				throw new VirusFoundException(logEntry);
			}
		}
		catch (Exception e)
		{
			// A found virus is rethrown unchanged, and everything else is wrapped.
			if ((e instanceof VirusFoundException))
			{
				throw ((VirusFoundException) e);
			}
			logger.log(Level.WARNING, strings[4], e);
			throw new GWException(strings[4], e);
		}
	}
}
