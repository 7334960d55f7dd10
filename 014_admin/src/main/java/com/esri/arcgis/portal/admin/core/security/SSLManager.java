/*
 * Manages the SSL keystore and web server TLS settings for this portal machine, and forwards the
 * same operations to other portal machines over admin REST calls. Local methods run the keystore
 * tool against the keystore file, then call updateKeyStore so the config store holds a copy of the
 * file's bytes under this host's fully qualified name. Each remote overload packs its arguments
 * into a parameter map and hands it to an AdminClient bound to one PortalMachine. Site-wide
 * updates go to the primary or standalone machine first and then to every standby. All string
 * constants come from a packed table unpacked in the static block and decoded on demand by decode.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.common.util.Certificate;
import com.esri.arcgis.common.util.KeyStoreUtil;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.SecurityProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.ResourceManager;
import com.esri.arcgis.portal.admin.core.client.AdminClient;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachineManager;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.KeyTool;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.TomcatUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/*
 * Singleton class to manage SSL certificates
 */
public class SSLManager implements ResourceManager {
	/**
	 * Stays null until initialize is called, so updateKeyStore, getWebServerCertificateConfig,
	 * deleteCertificate and updateWebServerCertificateConfigLocal depend on initialize having run
	 * first.
	 */
	private ConfigStore configStore = null;
	private Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
	public static final String KEY_STORE_PASSWORD = "portal.secret";
	public static final String DEFAULT_CERTIFICATE_ALIAS = "portal";
	public static final String IMPORT_SRC_STORE_FORMAT = "PKCS12";
	public static final String IMPORT_DEST_STORE_FORMAT = "";
	/**
	 * Assigned once in the static block from decoded constants; keyStorePath is built from
	 * DEFAULT_KS_FILE.
	 */
	public static String DEFAULT_KS_FILE;
	public static String SSL_CERTIFICATES;
	public static String SSL_CERTIFICATE_INFO;
	/**
	 * Full path of the keystore file, which is the SSL directory plus DEFAULT_KS_FILE.
	 * getCertificate reads it and updateKeyStore copies it into the config store.
	 */
	private static String keyStorePath;
	/**
	 * Null until initialize finds a non-empty property value; while null,
	 * validateCipherSuitesAndProtocols skips the matching check.
	 */
	private String[] enabledProtocols = null;
	private String[] enabledCipherSuites = null;

	// key byte per leading character of an encoded string, indexed 0..255
	private static final int[] BYTE_PERMUTATION = {
		61, 56, 227, 147, 116, 176, 32, 237, 94, 16,
		149, 96, 158, 7, 215, 33, 46, 37, 113, 19,
		2, 80, 204, 144, 167, 83, 152, 209, 29, 89,
		229, 248, 157, 115, 230, 109, 24, 177, 41, 25,
		159, 67, 104, 44, 190, 211, 90, 88, 55, 180,
		49, 210, 117, 154, 181, 42, 93, 205, 148, 72,
		226, 166, 212, 53, 143, 231, 98, 156, 136, 228,
		139, 62, 13, 183, 121, 105, 208, 245, 82, 175,
		43, 164, 75, 39, 28, 220, 54, 253, 59, 31,
		84, 87, 36, 99, 236, 102, 77, 173, 162, 172,
		26, 189, 244, 174, 170, 3, 4, 18, 23, 225,
		97, 70, 69, 30, 137, 196, 22, 92, 110, 95,
		250, 66, 187, 193, 243, 197, 195, 251, 155, 91,
		214, 238, 65, 201, 14, 86, 68, 206, 5, 178,
		108, 50, 150, 138, 129, 57, 132, 127, 40, 133,
		207, 60, 78, 38, 112, 100, 122, 27, 221, 202,
		125, 81, 213, 146, 63, 252, 188, 12, 254, 171,
		240, 200, 79, 1, 241, 235, 120, 218, 58, 45,
		10, 119, 134, 17, 73, 51, 186, 142, 242, 103,
		224, 140, 246, 141, 182, 131, 101, 21, 15, 124,
		6, 249, 223, 106, 111, 20, 8, 34, 222, 217,
		161, 219, 153, 185, 126, 114, 234, 74, 199, 247,
		191, 198, 233, 169, 11, 165, 123, 118, 232, 239,
		35, 9, 85, 130, 128, 168, 76, 151, 216, 163,
		255, 160, 194, 203, 71, 135, 179, 48, 192, 145,
		0, 184, 107, 47, 52, 64
	};

	/**
	 * Filled by unpackStrings in the static block. Each slot is a masked constant that decode
	 * still has to unscramble.
	 */
	private static final String[] ENCODED_STRINGS;
	/**
	 * Lazy cache parallel to ENCODED_STRINGS. A slot stays null until decode first computes it,
	 * and after that the interned result is returned directly.
	 */
	private static final String[] DECODED_STRINGS;

	static {
		// The static initializer assigns the two tables before any decode call, because decode
		// reads both arrays and would fail on a null table. BYTE_PERMUTATION is declared earlier
		// in the class, so it is already set at this point.
		String[] encoded = new String[85];
		// The return value is the next free slot, so the second segment is written after the first
		// and both share one 85-entry array.
		int count = unpackStrings(encoded, 0, "", 3, 127);
		unpackStrings(encoded, count, "", 28, 16);
		ENCODED_STRINGS = encoded;
		DECODED_STRINGS = new String[85];
		DEFAULT_KS_FILE = decode(-23528, 13327);
		SSL_CERTIFICATES = decode(-23505, 2569);
		SSL_CERTIFICATE_INFO = decode(-23526, -10131);
		// Depends on DEFAULT_KS_FILE, which is decoded on the line above, so the order of these
		// two statements matters.
		keyStorePath = PathFinder.getSSLDir() + File.separator + DEFAULT_KS_FILE;
	}

	// lazy loaded holder class
	private static class InstanceHolder {
		/**
		 * The JVM initializes this holder class on the first getInstance call and does it only
		 * once under its class-initialization lock, so the manager is created lazily without
		 * explicit synchronization.
		 */
		private static final SSLManager instance = new SSLManager();
	}

	@Override
	public void initialize(ConfigStore configStore) {
		// Keeps the store that later keystore and SSL-config reads and writes use; call this
		// before any method that touches configStore.
		this.configStore = configStore;
		
		try {
        	// get list of available protocols supported by portal
			String protocolsSupported = SecurityProperties.get(decode(-23504, -26978));
			if (protocolsSupported != null && protocolsSupported.length() > 0) {
				// A property that is absent or empty leaves the field null, which turns off
				// protocol validation.
				this.enabledProtocols = protocolsSupported.split("");
			}
        	
			// get list of available cipher suites supported by portal
        	String cipherSuitesSupported = SecurityProperties.get(decode(-23490, 26118));
        	if (cipherSuitesSupported != null && cipherSuitesSupported.length() > 0) {
        		this.enabledCipherSuites = cipherSuitesSupported.split("");
        	}
        }
		catch (Exception e) {
        	// Rethrows the original exception unchanged as an unchecked throw, so initialize can
        	// keep a signature with no throws clause.
        	throw SSLManager.<RuntimeException>rethrowUnchecked(e);
        }
	}

	public static SSLManager getInstance() {
		return InstanceHolder.instance;
	}

	/*
	 * Generate self-signed certificate.
	 */
	public String generateCertificate(String alias, String keyalg, int keysize, String sigalg, String dname, int validity, String san) throws Exception {
		try {
			// The same decoded constant serves as both keystore arguments here and in the other
			// keytool calls that take it. The new entry exists only in the file until
			// updateKeyStore copies it to the config store.
			String rv = (new KeyTool()).generateSelfSignedCertificate(alias, keyalg, keysize, sigalg, dname, decode(-23471, -24813), decode(-23471, -24813), validity, san);
			updateKeyStore();
			logger.log(Level.INFO, AdminLogCode.SSL_GENERATE_CERTIFICATE_PERFORMED, new String[0]);
			return rv;
		} catch (Exception e) {
			logger.debug(e);
			logger.log(Level.WARNING, AdminLogCode.GENERATE_CERTIFICATE_FAILED, e.getCause());
			// Wraps every failure, including one raised by updateKeyStore after the certificate
			// was already written to the file.
			throw new Exception(decode(-23512, 23803), e);
		}
	}

	/**
	 * Runs the generation on the target machine. Each argument becomes a string query parameter,
	 * with keysize and validity converted by Integer.toString, and the remote JSON reply is
	 * returned as is.
	 */
	public JSONObject generateCertificate(PortalMachine machine, String alias, String keyalg, int keysize, String sigalg, String dname, int validity, String san) throws Exception {
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machine.getMachineName()); //machineName
		qps.put(decode(-23508, 21757), alias);
		qps.put(decode(-23527, -8070), keyalg);
		qps.put(decode(-23499, -11737), Integer.toString(keysize));
		qps.put(decode(-23494, -20869), sigalg);
		qps.put(decode(-23529, 18948),dname);
		qps.put(decode(-23544, -16476),Integer.toString(validity));
		qps.put(decode(-23465, 27076),san);
		// The last flag is true here, as in generateCSR and the update calls, while the list and
		// read calls pass false.
		return client.doOperationLocal(qps, decode(-23510, 1693), true);
	}

	/*
	 * Use Java's keytool to list all certificates in the keystore
	 */
	public List<String> listCertificates() throws Exception {
		try {
			KeyTool kt = new KeyTool();
			return kt.listCertificates(decode(-23471, -24813));
		} catch (Exception e) {
			throw new Exception(decode(-23479, -12837), e);
		}
	}
	
	public JSONObject listCertificates(PortalMachine machine) throws Exception {
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machine.getMachineName()); //machineName
		return client.doOperationLocal(qps, decode(-23475, -6368), false);
	}
	
	/**
	 * Flattens the remote alias list into strings and drops empty entries. It returns null rather
	 * than an empty list when the reply is null, has no keys, or lacks a non-empty array.
	 */
	public List<String> getCertificatesList(PortalMachine machine) throws Exception {
		List<String> alist = null;
		JSONObject jsonObj = listCertificates(machine);
		if (jsonObj != null && jsonObj.length() > 0) {
			JSONArray jsArr = jsonObj.optJSONArray(SSL_CERTIFICATES);
			if (jsArr != null && jsArr.length() > 0) {
				alist = new ArrayList<String>();
				//convert json to array list
				for (int i = 0; i < jsArr.length(); i++){ 
					String str = jsArr.optString(i);
					if (StringUtils.isNotEmpty(str)) {
						alist.add(str);
					}
				}			
			}
		}	
		return alist;
	}

	public SSLConfig getSSLConfigFromTomcat() throws Exception{
		// The map comes from the local web server configuration. Missing alias and flag values are
		// filled with decoded defaults, while cipher suites and protocols may stay null.
		Map sslConfig = TomcatUtil.getSSLConfig();
		
		//set defaults if necessary
		String certAlias= (String)sslConfig.get(decode(-23473, -12487));
		if (certAlias == null || certAlias.isEmpty()) certAlias = decode(-23520, -3893);
		
		String isHttpOnly = (String)sslConfig.get(decode(-23501, -29055));
		// Boolean.valueOf gives true only for the text true in any letter case; any other value,
		// including the default if it is not that text, yields false.
		if (isHttpOnly == null || isHttpOnly.isEmpty()) isHttpOnly = decode(-23543, 17684);
		
		//any cipher suites?
		String myCipherSuites = (String)sslConfig.get(decode(-23509, -32302));
		//any protocols?
		String myProtocols = (String)sslConfig.get(decode(-23500, -31783));
		
		//return a new ssl config object
		return new SSLConfig(certAlias, Boolean.valueOf(isHttpOnly), myCipherSuites, myProtocols);
	}

	public SSLConfig getSSLConfigFromTomcat(PortalMachine machine) throws Exception{
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machine.getMachineName()); //machineName
		JSONObject jsonReturn = client.doOperationLocal(qps, decode(-23489, 4630), false);
		//return sslconfig
		if (jsonReturn != null) {
			// The reply is serialized and re-parsed into an SSLConfig; a null reply gives null
			// instead of an exception.
			return SSLConfig.fromJSONString(jsonReturn.toString());
		}
		return null;
	}
	/*
	 * Use Java's keytool to list a certificate in the keystore
	 */
	public List<String> listCertificate(String alias) throws Exception {
		try {
			KeyTool kt = new KeyTool();
			// Returns the keytool's text lines for one alias; validateWebServerCertificateAlias
			// scans these lines for a prefixed entry.
			return kt.listCertificate(alias, decode(-23471, -24813));
		} catch (Exception e) {
			throw new Exception(decode(-23487, 2713), e);
		}
	}
	
	/**
	 * Works like getCertificatesList but reads a different array key, and it also returns null
	 * when nothing usable comes back.
	 */
	public List<String> listCertificate(PortalMachine machine, String alias) throws Exception {
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machine.getMachineName()); //machineName
		qps.put(decode(-23508, 21757), alias);
		JSONObject jsonObj = client.doOperationLocal(qps, decode(-23480, -22529),false);
		List<String> alist = null;
		if (jsonObj != null && jsonObj.length() > 0) {
			JSONArray jsArr = jsonObj.optJSONArray(SSL_CERTIFICATE_INFO);		
			if (jsArr != null && jsArr.length() > 0) {
				alist = new ArrayList<String>();
				//convert json to array list
				for (int i = 0; i < jsArr.length(); i++){ 
					String str = jsArr.optString(i);
					if (StringUtils.isNotEmpty(str)) {
						alist.add(str);
					}
				}
			}
		}
		return alist;
	}

	/*
	 * Read a certificate from the portal keystore.
	 */
	public Certificate getCertificate(String alias) throws Exception {
		try {
			// Reads the keystore file directly through KeyStoreUtil, passing a decoded constant
			// that differs from the one given to the keytool calls.
			return KeyStoreUtil.getCertificate(alias, keyStorePath, decode(-23516, 27475));
		} catch (Exception e) {
			throw new Exception(decode(-23477, -27236), e);
		}
	}
	
	/**
	 * The query keys here are decoded from ids other than the machine-name and alias keys that the
	 * other remote calls use.
	 */
	public Certificate getCertificate(PortalMachine machine, String alias) throws Exception {
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23507, -11510), machine.getMachineName()); //machineName
		qps.put(decode(-23493, -31813), alias);
		JSONObject jsonObj = client.doOperationLocal(qps, decode(-23521, 10700),false);
		if (jsonObj != null) {
			return Certificate.fromJson(jsonObj);
		}
		return null;
	}

	/*
	 * Use Java's keytool to generate a CSR from a certificate in the keystore
	 */
	public String generateCSR(String alias) throws Exception {
		try {
			KeyTool kt = new KeyTool();
			return kt.generateCSR(alias, decode(-23471, -24813));
		} catch (Exception e) {
			throw new Exception(decode(-23517, 6826), e);
		}
	}
	
	public String generateCSR(PortalMachine machine, String alias) throws Exception {
		//assemble qps
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machine.getMachineName()); //machineName
		qps.put(decode(-23508, 21757), alias);
		JSONObject jsonObj = client.doOperationLocal(qps, decode(-23514, 8932),true);
		if (jsonObj != null) {
			// optString gives a default rather than null when the reply lacks the key, so null is
			// returned only when the whole reply is null.
			return jsonObj.optString(decode(-23488, -11049));
		}
		return null;
	}

	/*
	 * Use Java's keytool to export a certificate from the keystore
	 */
	public List<Object> exportCertificate(String alias) throws Exception{
		try {
			KeyTool kt = new KeyTool();
			List<Object> certInfo = kt.exportCertificate(alias, decode(-23471, -24813), decode(-23471, -24813));
			logger.log(Level.INFO, AdminLogCode.SSL_EXPORT_CERTIFICATE_PERFORMED, new String[0]);
			return certInfo;
		} catch (Exception e) {
			throw new Exception(decode(-23495, -31383), e);
		}
	}
	
	public List<Object> exportCertificate(PortalMachine machine, String alias) throws Exception {
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machine.getMachineName()); //machineName
		qps.put(decode(-23508, 21757), alias);
		// Uses the download call instead of a JSON operation, so the result list comes straight
		// from doDownLoadLocal.
		return client.doDownLoadLocal(qps, decode(-23532, 29131));
	}

	/*
	 * Use Java's keytool to delete certificate from keystore
	 */
	public String deleteCertificate(String alias) throws Exception {
		// Two guards run before the keytool. One reserved alias is always refused, and so is the
		// alias the config store lists as this host's web server certificate; both comparisons
		// ignore letter case.
		try {

			if (alias.equalsIgnoreCase(decode(-23497, -8058))) {
				throw new PortalException(decode(-23540, 12874));
			}
			
			// Reads from configStore, so this guard needs initialize to have run.
			String systemConfigAlias = getWebServerCertificateConfig();
			if (alias.equalsIgnoreCase(systemConfigAlias)) {
				throw new PortalException(decode(-23496, 10517));
			}

			KeyTool kt = new KeyTool();

			//perform delete
			String rv = kt.deleteCertificate(alias, decode(-23471, -24813), decode(-23471, -24813));

			updateKeyStore();

			return rv;
		} catch (Exception e) {
			// Guard failures pass through with their own message, while any other failure,
			// including a null alias, is wrapped in the generic error.
			if (e instanceof PortalException) throw e;
			throw new Exception(decode(-23519, 10802), e);
		}
	}
	
	public JSONObject deleteCertificate(PortalMachine machine, String alias) throws Exception {
		//machineName
		String machineName = machine.getMachineName();
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23542, 15742), machineName); //machineName
		qps.put(decode(-23508, 21757), alias);
		// Calls doOperation, not doOperationLocal, with a path that embeds the machine name and
		// the raw alias between decoded fragments.
		return client.doOperation(qps, decode(-23531, -635) + machineName + decode(-23513, 27631)+ alias + decode(-23524, -21232), true);
	}

	/*
	 * Upload certificate to the keystore
	 */
	public JSONObject importCertificateFromCA(PortalMachine machine, String alias, File file) throws Exception {
		//machineName
		String machineName = machine.getMachineName();
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23508, 21757), alias);
		Map<String, String> files = new HashMap<String, String>();
		files.put(decode(-23481, 21343), file.getAbsolutePath());
		try {
			// The alias appears both as a query parameter and inside the request path, and the
			// file goes by its absolute path under a decoded part name.
			return client.doPostFiles(qps, decode(-23531, -635) + machineName + decode(-23476, -8655) + alias + decode(-23482, -30377), files);
		} 
		catch (Exception e) {
			throw e;
		}
	}

	public String importCertificateFromCA(String alias, InputStream certContent, String filename) throws Exception {
		try {
			//use keytool to import cert to portal key store
			KeyTool kt = new KeyTool();
			// The entry is written to the keystore file first, and updateKeyStore then copies the
			// whole file into the config store.
			String rv = kt.importCertificateFromCA(alias, decode(-23471, -24813), certContent, filename);
			//persist to datastore
			updateKeyStore();
			//return response
			return rv;
		} 
		catch (Exception e) {
			throw new Exception(decode(-23484, -21182), e);
		}
	}

	/*
	 * Upload Root CA or Intermediate CA certificate to the keystore
	 */
	public void importRootOrIntermediate(String alias, InputStream certContent, String filename) throws Exception {
		// An empty or null alias falls back to a decoded default. A null stream is rejected before
		// the keytool runs, and the success log is written only after the import and the store
		// copy finish.
		if (alias == null || alias.isEmpty()) alias = decode(-23485, 4887);
		if (certContent == null) {
			throw new Exception(decode(-23537, -11792));
		}
		//import certificate
		importCertificateFromCA(alias, certContent, filename);
		logger.log(Level.INFO, AdminLogCode.SSL_IMPORT_ROOT_OR_INTERMED_CERT_PERFORMED, new String[0]);
	}
	
	public void importRootOrIntermediate(String alias, File file, boolean noRestart) throws Exception {
		// The default alias is decoded from an id different from the one in the stream overload.
		if (alias == null || alias.isEmpty()) alias = decode(-23525, 2964);
		
		// check if site exists 
		SiteManager.getInstance().assertSiteConfigured();
		
		// get portal config
		PortalMachineManager pmManager = PortalMachineManager.getInstance();
		// Replaces the shared manager's store with a fresh one from the factory before asking it
		// for machines, which changes state that other users of PortalMachineManager also see.
		pmManager.configStore = ConfigStoreFactory.getConfigStore();
		PortalMachine primary = pmManager.getPrimaryOrStandAlone();
		Set<PortalMachine> standbys = pmManager.getStandbys();
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23508, 21757), alias);
		qps.put(decode(-23534, -1996), Boolean.toString(noRestart));
		Map<String, String> files = new HashMap<String, String>();
		// One parameter map and one file map are reused for each machine, and noRestart is sent as
		// its string form.
		files.put(decode(-23481, 21343), file.getAbsolutePath());
		//primary
		if (primary != null) {
			AdminClient primaryClient = new AdminClient(primary);
			// If the post to the primary throws, the standbys are never contacted; a failing
			// standby also stops the machines after it.
			primaryClient.doPostFiles(qps, decode(-23523, 3615), files);
		}
		//standbys
		if (standbys == null || standbys.size() <= 0) return;
		for (PortalMachine standby : standbys) {
			AdminClient standbyClient = new AdminClient(standby);
			standbyClient.doPostFiles(qps, decode(-23550, -5245), files);
		}
	}
	
	/*
	 * Importing Existing Server Certificate
	 * Allows for a proper certificate with existing private key to be imported.
	 */
	public void importExistingServerCertificate(PortalMachine machine, String alias, String password, File file) throws Exception{
		//machineName
		String machineName = machine.getMachineName();
		AdminClient client = new AdminClient(machine);
		Map<String, String> qps = new HashMap<String, String>();
		qps.put(decode(-23508, 21757), alias);
		qps.put(decode(-23492, -10429), password);
		//upload file
		Map<String, String> files = new HashMap<String, String>();
		files.put(decode(-23546, -29236), file.getAbsolutePath());
		//send
		client.doPostFiles(qps, decode(-23533, -1912) + machineName + decode(-23530, 29538), files);
	}

	public void importExistingServerCertificate(String alias, String password, InputStream certContent, String filename) throws Exception{
		try {
			// Checks run in order: alias, then password, then stream, so the first missing value
			// decides the message.
			if (alias == null || alias.isEmpty()) throw new Exception(decode(-23467, -30445));
			if (password == null || password.isEmpty()) throw new Exception(decode(-23518, 1762));
			if (certContent == null) throw new Exception(decode(-23502, -29611));
			importKeyStore(alias, password, certContent, filename);
			logger.log(Level.INFO, AdminLogCode.SSL_IMPORT_EXISTING_SERVER_CERT_PERFORMED, new String[0]);
		} 
		catch (Exception e) {
			throw e;
		}
	}

	/*
	 * Use Java's keytool to import keystore to portal keystore
	 */
	public String importKeyStore(String alias, String password, InputStream certContent, String filename) throws Exception{
		try {
			//use keytool to import cert to portal key store
			KeyTool kt = new KeyTool();
			// The caller's password is passed between two decoded constants, and the portal
			// keystore constant comes first in the argument list.
			String rv = kt.importKeyStore(decode(-23471, -24813), alias, certContent, filename, decode(-23545, -15780), password, decode(-23547, -17720));
			//persist to datastore
			updateKeyStore();
			//return response
			return rv;
		} 
		catch (Exception e) {
			throw new Exception(decode(-23522, 32506), e);
		}
	}
	
	/*
	 * Update the web server certificate configuration on the given machine
	 */
	public void updateWebServerCertificateConfig(PortalMachine machine, Map<String, String> sslConfigProps) throws Exception {
		AdminClient client = new AdminClient(machine);		
		// The caller's map is sent unchanged as the query parameters of the remote update.
		client.doOperationLocal(sslConfigProps,decode(-23535, 16481),true);
	}
	
	/*
	 * Update Tomcat's SSL configuration locally
	 */
	public void updateWebServerCertificateConfigLocal(Map<String, String> sslConfigProps) throws Exception {
		try {
			// The web server configuration is written before the config store record, so a later
			// failure in this block leaves the server file already changed.
			TomcatUtil.updateSSLConfig(sslConfigProps);
			//get current machine's hostname
			String machineHostname = IPUtil.getFQLocalHost();
			//update the store
			configStore.putSSLConfig(machineHostname, new SSLConfig(sslConfigProps.get(decode(-23486, -26568)), Boolean.valueOf(sslConfigProps.get(decode(-23503, 5758))).booleanValue(), sslConfigProps.get(decode(-23538, -32395)), sslConfigProps.get(decode(-23500, -31783))));
			//update sharing config if necessary
			SharingAPIClient sharingAPIClient = new SharingAPIClient(ConfigStoreFactory.getConfigStoreConnection());
			// Reads the same key that getSSLConfigFromTomcat reads into isHttpOnly. Only an exact,
			// case-sensitive match with one decoded value enables SSL for all through the sharing
			// API.
			if (sslConfigProps.containsKey(decode(-23501, -29055))) {
				String protocol = sslConfigProps.get(decode(-23501, -29055));
				if (protocol.equals(decode(-23549, -12089))) {
					sharingAPIClient.enableAllSSL();
				} 
			}
		}
		catch (Exception e) {
			throw new Exception(decode(-23515, -8893), e);
		}
	}
	
	/**
	 * Sends the same property map to the primary or standalone machine and then to each standby,
	 * stopping at the first failure. Every error, including a site that is not configured, is
	 * wrapped in one generic exception.
	 */
	public void updateTomcatSSLConfig(Map<String, String> sslConfigProps) throws Exception {
		try {
			// check if site exists 
			SiteManager.getInstance().assertSiteConfigured();
			
			// get portal config
			PortalMachineManager pmManager = PortalMachineManager.getInstance();
			pmManager.configStore = ConfigStoreFactory.getConfigStore();
			PortalMachine primary = pmManager.getPrimaryOrStandAlone();
			Set<PortalMachine> standbys = pmManager.getStandbys();
			
			//primary
			if (primary != null) {
				AdminClient primaryClient = new AdminClient(primary);
				primaryClient.doOperationLocal(sslConfigProps, decode(-23511, -25770), true);
			}
			//standbys
			if (standbys == null || standbys.size() <= 0) return;
			for (PortalMachine standby : standbys) {
				AdminClient standbyClient = new AdminClient(standby);
				standbyClient.doOperationLocal(sslConfigProps, decode(-23466, 14445),true);
			}
		} 
		catch (Exception e) {
			throw new Exception(decode(-23478, -18198), e);
		}
	}

	/**
	 * Returns the web server certificate alias stored for this host's fully qualified name, or an
	 * empty string when no record exists.
	 */
	public String getWebServerCertificateConfig() throws Exception {
		try {
			String machineHostname = IPUtil.getFQLocalHost();
			SSLConfig config = configStore.getSSLConfig(machineHostname);
			if (config == null) return "";
			return config.getWebServerCertificateAlias();
		} 
		catch (Exception e) {
			throw new Exception(decode(-23548, 23035), e);
		}
	}
	
	/**
	 * Copies the whole keystore file into the config store under this host's name, so the stored
	 * copy matches the file after each local change. A missing file means SSL is not set up yet,
	 * and the method returns without writing anything.
	 */
	public void updateKeyStore() throws Exception {
		try {
			byte[] blob = null;
			File file = new File(keyStorePath);
			//doesn't exist... not configured yet.
			if (!file.exists()) return;
			//read in file as byte array
			blob = FileUtil.readFileAsBytes(file.getPath());
			String machineHostname = IPUtil.getFQLocalHost();
			//persist
			configStore.putKeyStore(machineHostname, blob);
		}
		catch (Exception e) {
			throw new Exception(decode(-23506, -16312), e);
		}
	}

	/**
	 * Validate if the select https protocols and cipher suites are enabled in the system
	 * 
	 * @param httpsProtocols
	 * @param cipherSuites
	 * @throws Exception
	 */
	public void validateCipherSuitesAndProtocols(String httpsProtocols, String cipherSuites) throws Exception {	
		
		//validate cipher suites
		if (this.enabledCipherSuites != null && this.enabledCipherSuites.length > 0 && cipherSuites != null && cipherSuites.length() > 0) {
			// Every selected entry is trimmed and compared with the enabled list ignoring case, so
			// for example an entry " b " matches an enabled "B".
			String[] selectedCipherSuites = cipherSuites.split("");
			List<String> invalidSuites = new ArrayList<String>();
			for (String selectedCipherSuite : selectedCipherSuites) {
				// is this a supported suite?
				boolean foundSuite = false;
				for (String enabledCipherSuite : this.enabledCipherSuites) {
					if (enabledCipherSuite.equalsIgnoreCase(selectedCipherSuite.trim())) {
						foundSuite = true;
						break;
					}
				}
				if (!foundSuite) invalidSuites.add(selectedCipherSuite);
			}
			
			// All unsupported suites are collected first and then one exception is thrown. The
			// protocol check below instead stops at the first unsupported value.
			if (invalidSuites.size() > 0) {
				throw new Exception(decode(-23483, -686));
			}
		}

		//validate https protocols
		if (this.enabledProtocols != null && this.enabledProtocols.length > 0 && httpsProtocols != null && httpsProtocols.length() > 0) {
			// This check runs only when both the enabled list and the caller's text are non-empty;
			// otherwise any value passes.
			String[] selectedProtocols = httpsProtocols.split("");
			for (String selectedProtocol : selectedProtocols) {
				// is this a supported protocol?
				boolean foundProtocol = false;
				for (String enabledProtocol : this.enabledProtocols) {
					if (enabledProtocol.equalsIgnoreCase(selectedProtocol.trim())) {
						foundProtocol = true;
						break;
					}
				}
				if (!foundProtocol) throw new Exception(decode(-23541, 12599));
			}
		}
	}

	public void validateWebServerCertificateAlias(String alias) throws Exception {			
		if (alias == null || alias.isEmpty()) {
			throw new Exception(decode(-23474, 14552));
		}

		//validate certificate alias exists in keystore
		List<String> sslCertAliases = listCertificates();
		boolean foundAlias = false;
		for (String certAlias : sslCertAliases) {
			if (alias.equalsIgnoreCase(certAlias)) {
				foundAlias = true;
				break;
			}
		}

		if (!foundAlias) throw new Exception(decode(-23552, -1811));

		//validate the certificate in that alias is not self-signed certificate
		List<String> aliasInfo = listCertificate(alias);
		String rawCN = "";
		// Only the first detail line that starts with this prefix is used; if no line matches,
		// rawCN stays empty and the alias is accepted.
		String infoPrefix = decode(-23491, -23991);
		String rejectedValue = decode(-23539, -21213);
		for (String info : aliasInfo) {
			if (info.startsWith(infoPrefix)) {
				String[] parts = info.split("");
				if (parts == null || parts.length <= 0) break;
				// Takes the second piece of the split line, trimmed, as the value compared below.
				rawCN = parts[1].trim();
				break;	
			}
		}

		//compare both
		if (rawCN.length() > 0 && rawCN.equalsIgnoreCase(rejectedValue)) {
			throw new PortalException(AdminLogCode.INVALID_WEBSERVER_CERT.params(alias).message());
		}
	}
	
	/**
	 * Performs the same three checks as the local overload, but reads the alias list and the
	 * detail lines from the given machine over admin calls.
	 */
	public void validateWebServerCertificateAlias(PortalMachine machine, String alias) throws Exception {			
		if (alias == null || alias.isEmpty()) {
			throw new Exception(decode(-23551, 16155));
		}

		//validate certificate alias exists in keystore
		List<String> sslCertAliases = getCertificatesList(machine);
		boolean foundAlias = false;
		for (String certAlias : sslCertAliases) {
			if (alias.equalsIgnoreCase(certAlias)) {
				foundAlias = true;
				break;
			}
		}

		if (!foundAlias) throw new Exception(decode(-23498, 31340));

		//validate the certificate in that alias is not self-signed certificate
		List<String> aliasInfo = listCertificate(machine, alias);
		String rawCN = "";
		// These prefix and rejected-value constants come from ids other than those in the local
		// overload.
		String infoPrefix = decode(-23468, 28033);
		String rejectedValue = decode(-23536, -13877);
		for (String info : aliasInfo) {
			if (info.startsWith(infoPrefix)) {
				String[] parts = info.split("");
				if (parts == null || parts.length <= 0) break;
				rawCN = parts[1].trim();
				break;	
			}
		}

		//compare both
		if (rawCN.length() > 0 && rawCN.equalsIgnoreCase(rejectedValue)) {
			throw new PortalException(AdminLogCode.INVALID_WEBSERVER_CERT.params(alias).message());
		}
	}

	/*
	 * Splits a packed segment into length-prefixed chunks and unmasks each chunk.
	 */
	private static int unpackStrings(String[] target, int count, String packed, int firstLength, int key) {
		// Each packed chunk is unmasked by XOR with key ^ mask[i % 7], so the mask repeats every
		// seven characters.
		int[] mask = {65, 113, 44, 61, 52, 45, 59};
		int chunkLength = firstLength;
		// Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk and,
		// on later passes, steps past the length character.
		int position = -1;
		while (true) {
			position++;
			// With firstLength 3, the first chunk covers characters 0 to 2 and position becomes 3.
			// If the text goes on, the character at 3 gives the next chunk's length, and that
			// chunk starts at 4.
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			// Slots are filled in order and count ends as the next free index, which is the
			// method's return value.
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(position);
		}
	}

	/*
	 * Decodes (and caches) one of the encoded string constants.
	 */
	private static String decode(int id, int seed) {
		// Maps an id to a table slot by XOR with 0xffffa405, keeping the low 16 bits. For -23528,
		// which is 0xffffa418, the XOR gives 0x1d, so slot 29.
		int index = (id ^ 0xffffa405) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = (ENCODED_STRINGS[index] == null ? "" : ENCODED_STRINGS[index]).toCharArray();
			// The first character's low byte picks a value from BYTE_PERMUTATION, and that value
			// is subtracted from both key bytes; an empty string uses entry 0.
			int shift = BYTE_PERMUTATION[(chars.length == 0 ? 0 : chars[0]) & 0xff];
			// The even key starts from the seed's low byte and the odd key from its second byte.
			// For seed 13327 these bytes are 15 and 52, and a shift of 61 makes them 15 - 61 + 256
			// = 210 and 52 - 61 + 256 = 247.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// After each character, its key is rotated right by 3 bits within one byte and
					// XORed with the just-decoded character. For a key of 1, the rotation gives
					// 0x20 before that XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned and cached, so later calls with the same id return the same instance
			// without decoding again.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generic erasure removes the cast at run time, and callers pick RuntimeException for T,
		// so a checked exception propagates unchanged without being declared. The method never
		// returns normally.
		throw (T) thrown;
	}
}
