package com.esri.gw.util.virusscan;

/**
 * This exception is thrown when a virus scanner detects a virus. 
 */
public class VirusFoundException extends Exception {
	
	private static final long serialVersionUID = 1L;
	public static boolean debugFlag;
	public static boolean stateFlag;
	private static String[] entries = null;

	static {
	  if ( getEntries() != null) {
      setEntries(new String[3]);
    }	  
	}
	
	/**
	 * Constructor.
	 * 
	 * @param message Exception message.
	 */
	public VirusFoundException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message Exception message.
	 * @param cause Cause of exception.
	 */
	public VirusFoundException(String message, Throwable cause) {
		super(message, cause);
	}
	
  @SuppressWarnings("PMD.RedundantFieldInitializer")
  public static void setEntries(String[] e) {
    
    entries = e;
  }

  public static String[] getEntries() {
    return entries;
  }
}
