package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.common.util.Certificate;
import com.esri.arcgis.common.util.KeyStoreUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.SecurityProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.ResourceManager;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.KeyTool;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.TomcatUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SSLManager implements ResourceManager {	

	private ConfigStore configStore = null;
	private Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),PathLocator.getEtcDir(false),PathLocator.getDefaultStatsDir());	
	public static final String KEY_STORE_PASSWORD = "";
	public static final String DEFAULT_CERTIFICATE_ALIAS = "";	
	public static final String IMPORT_SRC_STORE_FORMAT = "";	
	public static final String IMPORT_DEST_STORE_FORMAT = "";	
	public static String DEFAULT_KS_FILE = "";

	private static String keyStorePath = PathFinder.getSSLDir() + File.separator + DEFAULT_KS_FILE;
	private String[] allowedProtocols = null;
	private String[] allowedCipherSuites = null;

	
	@Override
	public void initialize(ConfigStore configStore){
		this.configStore = configStore;		
		//Initialize any validation params.
		String strAllowedProtocols = SecurityProperties.get("");
		try {			
			if ((strAllowedProtocols != null) && (strAllowedProtocols.length() > 0)){
				//Split the configured list of allowed protocols.
				allowedProtocols = strAllowedProtocols.split("");
			} 
			String strAllowedCipherSuites = SecurityProperties.get("");
			if ((strAllowedCipherSuites != null) && (strAllowedCipherSuites.length() > 0)){
				//Split the configured list of allowed cipher suites.
				allowedCipherSuites = strAllowedCipherSuites.split("");
			}
		}
		catch(Exception ex){
			throw ex;
		}				
	}
	
	private static class InstanceHolder{
		private static final SSLManager INSTANCE = new SSLManager();		
	}
	
	public static SSLManager getInstance(){
		return InstanceHolder.INSTANCE;
	}
	
	
	public String generateCertificate(String alias, String keyAlg, int keySize, String sigAlg, String dName, int validity, String ipOrDns)
			throws Exception {
		KeyTool keyTool = null;
		try {
			keyTool = new KeyTool();
			String result = keyTool.generateSelfSignedCertificate(alias, keyAlg, keySize, sigAlg, dName, KEY_STORE_PASSWORD, KEY_STORE_PASSWORD,
					validity, ipOrDns);
			// update configStore with latest keystore
			updateKeyStore();
			logger.log(Level.INFO, AdminLogCode.SSL_GENERATE_CERTIFICATE_PERFORMED);
			return result;
		} catch (Exception ex) {
			throw new Exception("", ex);
		}
	}
	
	
	public List<String> listCertificates() throws Exception{
		KeyTool keyTool = null;	

		try {
			keyTool = new KeyTool();
			return keyTool.listCertificates(KEY_STORE_PASSWORD);

		} // try block ends
		catch (Exception ex) {
			throw new Exception("", ex);
		}
	}

	public List<String> listCertificate(String alias) throws Exception{
		KeyTool keyTool = null;		

		try {
			keyTool = new KeyTool();
			return keyTool.listCertificate(alias, KEY_STORE_PASSWORD);

		} // try block ends
		catch (Exception ex) {
			throw new Exception("", ex);
		}

	}
	
	public Certificate getCertificate(String alias) throws Exception {
		try {
			return KeyStoreUtil.getCertificate(alias, keyStorePath, KEY_STORE_PASSWORD);

		}  //try block ends
		catch(Exception ex)
        {
            throw new Exception("", ex);
		}
	}
	
	public String generateCSR(String alias) throws Exception {

		KeyTool keyTool = null;

		try {

			keyTool = new KeyTool();
			return keyTool.generateCSR(alias, KEY_STORE_PASSWORD);

		} // try block ends
		catch(Exception ex)
        {
            throw new Exception("", ex);
		}
		
	}
	
	public List<Object> exportCertificate(String alias)
			throws Exception {
		KeyTool keyTool = null;
		List<Object> result;

		try {
			keyTool = new KeyTool();
			result = keyTool.exportCertificate(alias, KEY_STORE_PASSWORD, IMPORT_SRC_STORE_FORMAT);
			logger.log(Level.INFO, AdminLogCode.SSL_EXPORT_CERTIFICATE_PERFORMED);
			return result;
		} // try block ends
		catch (Exception ex) {
			throw new Exception("", ex);
		}
	}
	
	public String deleteCertificate(String alias) throws Exception{
		KeyTool keyTool = null;		
		try {
			//The default certificate cannot be deleted.
			if (alias.equalsIgnoreCase(DEFAULT_CERTIFICATE_ALIAS)){
				throw new PortalException("");
			}			
			//The certificate used by the web server cannot be deleted.
			String webServerCertificateAlias = getWebServerCertificateConfig();
			if (alias.equalsIgnoreCase(webServerCertificateAlias)){
				throw new PortalException("");
			}
			keyTool = new KeyTool();			
			String result = keyTool.deleteCertificate(alias, KEY_STORE_PASSWORD,IMPORT_DEST_STORE_FORMAT);
			//update configStore with latest keystore
			updateKeyStore();
			return result;

		} // try block ends
		catch (Exception ex) {		
			if (ex instanceof PortalException){
				throw ex;
			}
			else{
				throw new Exception("", ex);
			}
		}		
	}
	
	public String importCertificateFromCA (String alias, InputStream request, String fileName)
			throws Exception {
		KeyTool keyTool = null;
		String result;

		try {
			keyTool = new KeyTool();
			result = keyTool.importCertificateFromCA(alias,KEY_STORE_PASSWORD, request, fileName);
			// update configStore with latest keystore
			updateKeyStore();
			return result;

		} // try block ends
		catch (Exception ex) {
			throw new Exception("", ex);
		}
	}
	
	public void importRootOrIntermediate(String alias, InputStream request, String fileName) throws Exception{		
        if (alias == null || alias.isEmpty())
            alias = "";
        if (request == null)
			throw new Exception("");
		importCertificateFromCA(alias, request, fileName);
		logger.log(Level.INFO, AdminLogCode.SSL_IMPORT_ROOT_OR_INTERMED_CERT_PERFORMED);
    }
	
	public void importExistingServerCertificate(String alias, String password,
			InputStream request, String fileName)
			throws Exception {
		if (alias == null || alias.isEmpty())
			throw new Exception("");
		if (password == null || password.isEmpty())
			throw new Exception("");
		if (request == null)
			throw new Exception("");
		importKeyStore(alias, password, request, fileName);
		logger.log(Level.INFO, AdminLogCode.SSL_IMPORT_EXISTING_SERVER_CERT_PERFORMED);
	}
	
	public String importKeyStore(String srcalias, String srcpassword,
			InputStream request, String fileName) throws Exception {
		KeyTool keyTool = null;
		String result;

		try {
			keyTool = new KeyTool();
			result = keyTool.importKeyStore(IMPORT_SRC_STORE_FORMAT, srcalias, request, fileName, IMPORT_DEST_STORE_FORMAT,
					srcpassword, KEY_STORE_PASSWORD);
			// update configStore with latest keystore
			updateKeyStore();
			return result;

		} // try block ends
		catch (Exception ex) {
			throw new Exception("", ex);
		}
	}
	
	public void updateWebServerCertificateConfig(final Map<String, String> props) throws Exception {
		try {
			// Update Web Server Certificate Configuration is run as a site operation, and therefore, requires Site to have been created.
			SiteManager.getInstance().assertSiteConfigured();
			SiteManager.getInstance().doOperationLocal(props, "", true);
		}catch (Exception ex) {
			 throw new PortalException(ex);
		}
	}
	
	
	public void updateWebServerCertificateConfigLocal(final Map<String, String> props) throws Exception {
		try {		
			//updates the web server's SSL configuration with these properties
			TomcatUtil.updateSSLConfig(props);
			//update configstore for webServerAlias value.
			configStore.putSSLConfig(new SSLConfig(props.get(""), props.get("")));
			//Check if this update is in context of enabling HTTPS.
			//If the HTTPS key is part of props and set to enable, enable SSL through the sharing API.			
			SharingAPIClient sharingClient = new SharingAPIClient(ConfigStoreFactory.getConfigStoreConnection());
			if (props.containsKey("")){
				String httpsEnabledVal = props.get("");
				if (httpsEnabledVal.equals("")){
					sharingClient.enableAllSSL();
				}
			}
		}
		catch (Exception ex) {			 
			 throw new Exception("", ex);
		}

	}
	
	public String getWebServerCertificateConfig() throws Exception{
		try {
			SSLConfig sslConfig = configStore.getSSLConfig();
			//If SSLConfig is null, return empty string
			if ( sslConfig == null){
				return "";
			}
			return sslConfig.getWebServerCertificateAlias();

		}
		catch (Exception ex) {
			throw new Exception("", ex);
		}
		
	}
	
	public void updateKeyStore() throws Exception
	{
		try{
			File ksFile = new File(keyStorePath);
			if (!ksFile.exists()){
				return;
			}
			final byte[] keyStoreBytes = FileUtil.readFileAsBytes(ksFile.getPath());
			configStore.putKeyStore(keyStoreBytes);
		}catch(Exception ex){
			throw new Exception("", ex);
		}
	}
	
	/*Validate the values of protocols and cipherSuites. 
	  Each given cipher suite must be in allowedCipherSuites and each given protocol must be in allowedProtocols.  
	 */
	public void validateCipherSuitesAndProtocols(String strHttpsSecureProtocols, String strCipherSuites) throws Exception
	{
		//Validate Ciphers. 
		try{			
			if ((allowedCipherSuites != null) && (allowedCipherSuites.length > 0) && (strCipherSuites != null) && (strCipherSuites.length() > 0))
			{				
				String[] ciphers = strCipherSuites.split("");
				List<String> invalidCiphers = new ArrayList<String>();
				//Each existing cipher should be in list of allowedCipherSuites.
				for (String cipher : ciphers){
					boolean isValidCipher = false;
					for (String validCipher : allowedCipherSuites){
						if (validCipher.equalsIgnoreCase(cipher.trim())){
							isValidCipher = true;
							break;
						}
					}//for loop for all validCiphers
					if (isValidCipher == false){
						invalidCiphers.add(cipher);				
					}
				}
				boolean hasInvalidCiphers = false;
				//Invalid ciphers
				if (invalidCiphers.size()>0){
					hasInvalidCiphers = true;
				}
				if (hasInvalidCiphers){
					String invalidCipherMsg = "";
					throw new Exception(invalidCipherMsg);
				}
			}			
			if ((allowedProtocols == null) || (allowedProtocols.length <= 0) || (strHttpsSecureProtocols == null) || (strHttpsSecureProtocols.length() <= 0)) return;
			//validate sslProtocols.
			String[] protocols = strHttpsSecureProtocols.split("");
			// Each protocol in serverProtocols must be one of allowedProtocols, else throw.
			for (String protocol : protocols){
				boolean isValidProtocol = false;
				for (String allowedProtocol : allowedProtocols){
					if (allowedProtocol.equalsIgnoreCase(protocol.trim())){
						isValidProtocol = true;
						break;
					}
				}
				if (isValidProtocol == false){
					throw new Exception("");
				}
			}
		}
		catch (Exception ex) {
			throw ex;
		}		
	}	
		
	/* First validate, whether alias is not empty.
	Then check whether alias is an actual certificate Alias in keyStore.
	Then read the entry type of the alias and throw if it is the disallowed type. */
	public void validateWebServerCertificateAlias(String alias) throws Exception{
		try{
			//Validate alias is not empty
	    	if ((alias == null) || (alias.isEmpty())){
	    		throw new Exception("");
	    	}      	
			//Validate alias is one of existing aliases.
	    	List<String> certAliases = listCertificates();
	    	boolean isValidAlias = false;
	    	for (String existingAlias : certAliases){
	    		if (alias.equalsIgnoreCase(existingAlias)){
	    			isValidAlias = true;
	    			break;
	    		}
	    	}
	    	if (isValidAlias == false){
	    		throw new Exception("");
	    	}
	    	//Read the entry type of the alias from its details.
	    	List<String> aliasDetails = listCertificate(alias);
            String aliasType = "";
            String aliasTypeText = "";
            String disallowedAliasType = "";
	    	for (String aliasDetail : aliasDetails){
	    		if (aliasDetail.startsWith(aliasTypeText)){
	    			String[] details = aliasDetail.split("");
	    			if (details != null && details.length > 1){
	    				aliasType = details[1].trim();
	    			}
	    			break;
	    		}
	    	}
	    	if ((aliasType.length() > 0) && (aliasType.equalsIgnoreCase(disallowedAliasType))){
	    		throw new PortalException(AdminLogCode.INVALID_WEBSERVER_CERT.params(alias).message());
	    	}	    	
		}
		catch(Exception ex ){
			throw ex;
		}
		
	}
	
	

}
