package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.util.IPUtil;

import java.io.File;

/**
 * The folder that holds the statistics files of the machines, one set of files per machine
 * named after its fully qualified host name.
 */
public class StatisticsStore
{
	private final String path;

	public StatisticsStore(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * @return a writer of this machine's statistics and lifecycle files
	 */
	public StatisticsWriter getWriter()
	{
		String file = path + File.separator + IPUtil.getFQLocalHost();
		return new StatisticsWriter(file, file);
	}

	/**
	 * @param machineName the fully qualified host name of a machine
	 * @return the compactor of that machine's statistics files
	 */
	public Compactor getCompactorFor(String machineName)
	{
		return new Compactor(machineName);
	}

	/**
	 * Removes the old statistics files of one machine.
	 */
	public class Compactor
	{
		private final String machineName;

		Compactor(String machineName)
		{
			this.machineName = machineName;
		}

		/**
		 * Deletes the machine's files last written more than the given number of days ago.
		 */
		public void deleteOlderThan(int days)
		{
			File[] files = new File(path).listFiles();
			if(files == null)
				return;
			long limit = System.currentTimeMillis() - days * 86400000L;
			for(File file : files)
				if(file.isFile() && file.getName().startsWith(machineName) && file.lastModified() < limit)
					file.delete();
		}
	}
}
