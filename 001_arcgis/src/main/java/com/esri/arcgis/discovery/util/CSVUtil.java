/*
 * Reads delimited text line by line and splits each line on one separator character; a static
 * helper also joins a set's elements into one string. Call a parse overload first to set the
 * shared reader, then getNextTokens repeatedly until it returns null, then close.
 */
package com.esri.arcgis.discovery.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

/**
 * Parses a CSV line given a custom separator character.
 *
 */
public class CSVUtil {

	private char separator;
	private BufferedReader reader;
	public final static char DEFAULT_SEPARATOR = ',';

	public CSVUtil()
	{		
		reader = null;
		separator = DEFAULT_SEPARATOR;
	}
   
	public CSVUtil(char customSeparator)
	{		
		reader = null;
		separator = customSeparator;
	}
	
	public void close()
	{
		try
		{
			if (reader != null)
				reader.close();
		}
		catch (Exception ex) {} // ignore
	}
   
    public void parse(String csvFilePath) throws Exception
    {
        reader = new BufferedReader(new FileReader(csvFilePath));
    }
    
    public void parse(InputStream is) throws Exception
    {
        reader = new BufferedReader(new InputStreamReader(is));
    }
 
    /**
     * Throws if no parse call has set the reader. Blank lines are skipped, so null means the input
     * is exhausted.
     */
    public String[] getNextTokens() throws Exception
    {
    	if(reader == null)
    	   	throw new Exception (notParsedMessage);
    	
    	String nextLine;
		while ((nextLine = reader.readLine()) != null) 
		{
			if (nextLine.trim().equals(""))
				continue;
			else if (nextLine.trim().startsWith(""))
				continue;
		   
			// split treats the separator as a regular expression, and trailing empty fields are
			// dropped.
			return nextLine.split(String.valueOf(separator));
		}
   
		return null;
	}
    
    public static String convertToCSV(Set<?> data)
    {
 		StringBuilder result = new StringBuilder(); 
 		for (Object el : data)
		{    
 			result.append(el.toString());
 			result.append("");
		}
 		
		// The size check means an empty set returns the empty builder without trimming.
		if (data.size() > 0)
			return result.toString().substring(0, result.lastIndexOf(""));
		
 		return result.toString();
    }
    
    private static final String notParsedMessage = "";

}
