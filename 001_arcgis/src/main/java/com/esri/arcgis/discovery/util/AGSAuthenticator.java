package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.security.Cryptographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Properties;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

public class AGSAuthenticator implements JMXAuthenticator
{
	private String[] credentials = new String[2];

	private final static Cryptographer cryptographer = new Cryptographer();

	private static final String DEFAULT_USERNAME = "";
	private static final String JMX_ACCESS_FILENAME = "";
	private static final String NO_ACCESS_CODE_MESSAGE = "";
	private static final String NOT_A_STRING_ARRAY_MESSAGE = "";
	private static final String WRONG_LENGTH_MESSAGE = "";
	private static final String INVALID_CREDENTIALS_MESSAGE = "";
	
	/**
	 * Creates an authenticator that either generates a random access code for JMX access
	 * or loads existing credentials from file
	 * @param generateAuthenticationCode set true if you want to dynamically generate an auth code
	 * @param etcDir The "etc" directory for this instance
	 * @throws Exception 
	 */
	public AGSAuthenticator(boolean generateAuthenticationCode, String etcDir) throws Exception
	{
		credentials[0] = DEFAULT_USERNAME;
		Properties prop = loadProperties(etcDir);
		
    	if (generateAuthenticationCode && !prop.containsKey(AGSAuthenticator.userPropertyKey))
	    {
			 credentials[1] = generatePassword();
			
			 // save the encrypted access code to the property file
		    prop.setProperty(AGSAuthenticator.credentialsPropertyKey, cryptographer.encrypt(credentials[1]));
		    saveProperties(prop, etcDir);	    	
	    }
    	else 
    	{
    		if (!prop.containsKey(AGSAuthenticator.userPropertyKey))
    			throw new SecurityException(NO_ACCESS_CODE_MESSAGE);
    		
    		String encryptedPassword = prop.getProperty(AGSAuthenticator.credentialsPropertyKey);
    		credentials[1] = cryptographer.decrypt(encryptedPassword);
    	}
	}
	
	/**
	 * @return The access code credentials
	 */
	public String[] getCredentials()
	{
		return credentials.clone();
	}
	
    /**
     * Confirms the user name and password in the JMX credentials parameter.
     * This method is called when a remote JMX client attempts to connect.
     * This method throws SecurityException if the credentials are invalid. 
     */
    @Override
    public Subject authenticate(Object credentials)
    {
        if (!(credentials instanceof String[]))
            throw new SecurityException(NOT_A_STRING_ARRAY_MESSAGE);
        
        String[] aCred = (String[]) credentials;
        if (aCred.length != 2)
           throw new SecurityException(WRONG_LENGTH_MESSAGE);
        
        String user = aCred[0];
        String password = aCred[1];
                
        if (user == null || password  == null || !user.equals(this.credentials[0]) || !password.equals(this.credentials[1]))
            throw new SecurityException(INVALID_CREDENTIALS_MESSAGE);
 
        return new Subject(true,
                Collections.singleton(new JMXPrincipal(user)),
                Collections.EMPTY_SET, Collections.EMPTY_SET);
    }

    // generate secure password
	private String generatePassword()
	{	
		return new BigInteger(130, new SecureRandom()).toString(32);
	}
	
	private void saveProperties(Properties prop, String etcDir) throws Exception
	{
		FileOutputStream fos = null;
		try
		{
		 	File aFile = new File(etcDir + File.separatorChar + JMX_ACCESS_FILENAME);
		 	fos = new FileOutputStream(aFile);
		    prop.store(fos, null);			
		}
		finally
		{
			if (fos != null)
				fos.close();
		}
	}

	private Properties loadProperties(String etcDir) throws Exception
	{
		Properties prop = new Properties();
		  
		File aFile = new File(etcDir + File.separatorChar + JMX_ACCESS_FILENAME);
		if (aFile.exists())
		{
			InputStream is = null;
			try 
			{
			    is = new FileInputStream(aFile);
			    // load a properties file
			    prop.load(is);
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
				}
				catch (Exception ex)
				{
					throw ex;
				}
			 }
		}
		
		return prop;
	}

	static final String userPropertyKey = "";
    private static final String passwordPropertyKey = "";
    static final String credentialsPropertyKey = "";
}
