package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes service usage statistics
 *
 */
public class StatisticsWriter
{
	private Logger logger;
	private String statsFilePath; 
	private String lifecycleFilePath; 

	public static final String USAGE_EXT = "";
	public static final String LIFECYCLE_EXT = "";
	public static final String INSTANCE_EXT = "";

	private static final String FOLDER_CREATED_TEXT = "";
	private static final String DEBUG_PREFIX = "";
	private static final String DELETED_SERVICE_SUFFIX = "";

	/**
	 * Creates a new instance of this class
	 * 
	 * @param statsFile The name of the stats file; no file extension is expected since we append INSTANCE_EXT 
	 * @param lifecycleFile The name of the lifecycle file;  no file extension is expected since we append LIFECYCLE_EXT 
	 */
	public StatisticsWriter(String statsFile, String lifecycleFile)
	{
		statsFilePath = statsFile;
		lifecycleFilePath = lifecycleFile;		
	}
	
    /**
     * Sets a logger to receive errors
     * 
     * @param _logger Logger
     */
    public void setLogger(Logger _logger)
    {
    	logger = _logger;
    }

    /**
     * Writes the statistics list to file
     * 
     * @param timeStamp The time that these stats were written
     * @param statistics A ServiceStatistics list
     */
	public void write(long timeStamp, List<ServiceStatistics> statistics)
    {
    	if (statistics.isEmpty()) return;
    	
    	FileWriter statsWriter = null;
    	FileWriter usageWriter = null;
    	FileWriter lifecycleWriter = null;
    	
    	try
    	{
		   // make sure the parent folder is present
		   File aFile = (new File(statsFilePath)).getParentFile();
		   if (!aFile.exists())
		   {
				aFile.mkdirs();
			   if (lifecycleWriter == null)
				   lifecycleWriter = new FileWriter(lifecycleFilePath + LIFECYCLE_EXT, true);
				lifecycleWriter.write(timeStamp + FOLDER_CREATED_TEXT + "");
		   }		  
		   
		   // append results to existing file, if any
		   statsWriter = new FileWriter(statsFilePath + INSTANCE_EXT, true);
    		
        	for(ServiceStatistics stats : statistics)
        	{
        		if (logger != null)
        			logger.debug(DEBUG_PREFIX + timeStamp + "" +  stats.toString() + "");
        		
        		if (stats.getServiceName().endsWith(DELETED_SERVICE_SUFFIX))
        			statsWriter.write(timeStamp +  "" + stats.toInstanceString() + "");
        		
        		if (stats.getTotalRequests() != 0)
        		{
	    			if (usageWriter == null)
	    				usageWriter = new FileWriter(statsFilePath + USAGE_EXT, true);
	    			
	    			usageWriter.write(timeStamp +  "" + stats.toUsageString() + "");
        		}

        		if (stats.hasLifecycleEvent())
        		{
        			if (lifecycleWriter == null)
        				lifecycleWriter = new FileWriter(lifecycleFilePath + LIFECYCLE_EXT, true);
        			
        			lifecycleWriter.write(timeStamp +  "" + stats.toLifecycleString() + "");     			
	    		}
        	}
    	}
    	catch(IOException ex)
    	{
    		if (logger != null)
    			logger.log(Level.DEBUG, new LogCode(){@Override public int value(){return 9999;}
    			                                       @Override public String message(){return "";}},ex);
    	}
    	finally
    	{
			if (statsWriter != null)
			{
				try
				{
					statsWriter.close();	// close this writer even if we got an exception above
				}
				catch (IOException ex) {}
			}
			if (usageWriter != null)
			{
				try
				{
					usageWriter.close();
				}
				catch (IOException ex) {}
			}
			if (lifecycleWriter != null)
			{
				try
				{
					lifecycleWriter.close();
				}
				catch (IOException ex) {}
			}
    	}
    }
}
