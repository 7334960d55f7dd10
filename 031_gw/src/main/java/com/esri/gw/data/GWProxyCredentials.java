package com.esri.gw.data;

import com.esri.gw.GWException;
import com.esri.gw.security.AESCryptographer;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * used to store proxy credentials, which can be kept in an encrypted format
 */
public class GWProxyCredentials implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String PROXY_REFERRER_URL = "";
	private String sourceUrl;
	private String username;
	private String password;
	private String tokenServiceUrl;
	private static final String[] strings;

	static {
		String[] encoded = new String[] {
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
		};
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	/**
	 * xor-decodes an obfuscated string
	 * @param encoded as the obfuscated string
	 * @return the decoded string
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 116;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	/**
	 * no args constructor
	 */
	public GWProxyCredentials() {
		
	}
	/**
	 * args constructor
	 * @param sourceUrl as the source url
	 * @param username as the username
	 * @param password as the password
	 * @param tokenServiceUrl as the tokenServiceUrl
	 */
	public GWProxyCredentials(String sourceUrl, String username, 
			String password, String tokenServiceUrl) {
		this.sourceUrl = sourceUrl;
		this.username = username;
		this.password = password;
		this.tokenServiceUrl = tokenServiceUrl;
	}
	/**
	 * source url
	 * @return sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}
	/**
	 * source url
	 * @param sourceUrl as the source url
	 */
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
    /**
     * username
     * @return username
     */
    public String getUsername() {
        return username;
    }
    /**
     * username
     * @param username as the username
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * password
     * @return password
     */
    public String getPassword() {
        return password;
    }
    /**
     * password
     * @param password as the password
     */
    public void setPassword(String password) {
        this.password = password;
    }
	/**
	 * token service url
	 * @return tokenServiceUrl
	 */
	public String getTokenServiceUrl() {
		return tokenServiceUrl;
	}
	/**
	 * token service url
	 * @param tokenServiceUrl as the token service url
	 */
	public void setTokenServiceUrl(String tokenServiceUrl) {
		this.tokenServiceUrl = tokenServiceUrl;
	}
	/**
	 * creates a proxy access object with these credentials
	 * @return proxy access object
	 */
	public GWProxyAccess toProxyAccess() {
		if (tokenServiceUrl == null) {
			return new GWProxyAccess(sourceUrl, username, password);
		} else {
			String token = generateToken();
			return new GWProxyAccess(sourceUrl, token);
		}
	}
	/**
	 * generate an access token using the credentials and token service url
	 * @return the access token
	 */
	public String generateToken() {
	    String token = null;
	    Map<String, String> postVars = new HashMap<String, String>();
	    postVars.put(strings[7], username);
	    postVars.put(strings[12], password);
	    postVars.put(strings[8], strings[9]);
	    postVars.put(strings[9], PROXY_REFERRER_URL);
	    postVars.put(strings[13], String.valueOf( 1440));
	    try {
	    	String response = HttpUtil.postPropsToURL(tokenServiceUrl, postVars);
	    	JSONObject jsonResponse = new JSONObject(response);
	        token = jsonResponse.getString(strings[10]);
	    } catch(Exception e) {
	    	throw new GWException(strings[11], e);
	    }
	    return token;
	}

	public String encrypt(AESCryptographer aesCryptographer) {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(sourceUrl);
		jsonArray.put(username);
		jsonArray.put(password);
		jsonArray.put(tokenServiceUrl);
		String jsonStr = jsonArray.toString();
		String encryptedUser = null;
		try {
			encryptedUser = aesCryptographer.encrypt(jsonStr);
		} catch (Exception ex) {
			throw new GWException(strings[2], ex);
		}
		return encryptedUser;
	}

	public static GWProxyCredentials decrypt(String encryptedUser, AESCryptographer aesCryptographer) {
		try {
			String jsonStr = aesCryptographer.decrypt(encryptedUser);
			JSONArray jsonArray = new JSONArray(jsonStr);
			String tokenUrl = jsonArray.getString(3);
			return new GWProxyCredentials(jsonArray.getString(0), jsonArray.getString(1), jsonArray.getString(2), 
					tokenUrl == null || tokenUrl.equals(strings[1])? null: tokenUrl);
		} catch (Exception ex) {
			throw new GWException(strings[0], ex);
		}
	}

	@Override
	public String toString() {
		return strings[4] + sourceUrl + strings[5] + username + strings[6] + tokenServiceUrl + "";
	}

}
