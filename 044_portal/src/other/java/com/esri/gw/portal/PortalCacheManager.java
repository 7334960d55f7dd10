package com.esri.gw.portal;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.GWCacheManager;
import com.esri.gw.GWEnvironment;
import com.esri.gw.GWFormat;
import com.esri.gw.GWLicenseManager;
import com.esri.gw.GWRequest;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.ServiceProxyManager;
import com.esri.gw.data.GWLimit;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.limits.GWLimitsManager;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.portal.data.GWRolePrivilegesImpl;
import com.esri.gw.portal.security.GWIdentityStoreProviderImpl;
import com.esri.gw.portal.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalCacheManager implements GWCacheManager
{

/** The gw info. */
protected GWInfo gwInfo;

/** The accounts. */
public GWAccounts accounts;
	
/** The environment. */
protected GWEnvironment environment;

/** The content. */
protected GWContent content;

/** The trust manager. */
protected GWTrustManager trustManager;
	
/** The license manager. */
protected GWLicenseManager licenseManager;

/** The security request handler. */
protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;

/** The identity store provider. */
protected GWIdentityStoreProviderImpl identityStoreProvider;

/** The service proxy manager. */
protected ServiceProxyManager serviceProxyManager;

/** The cache. */
protected MemoryCache cache;

private GWLimitsManager limitsManager;

/**
 * Clear the cache.
 */
public void clearCache(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest, GWRolePrivileges loggedInUserPrivileges)
{
	try
	{
		GWMacros.throwForbiddenHE(loggedInUserPrivileges == null);
		
		//Validate format is valid.
		GWMacros.throwInvalidFormatHE(gwRequest.getFormat(), new GWFormat[]{GWFormat.json});
		
		String paramJson = GWUtil.getParamIgnoreCase(decrypt(2649, -19439), request);
		if (GWUtil.isEmpty(paramJson))
		{
			JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decrypt(2655, -1087)), request, response);
			return;
		}
				
		GWRolePrivilegesImpl rolePriv = new GWRolePrivilegesImpl();
		rolePriv.fromJson(loggedInUserPrivileges.toJson());
		String catListJson = GWUtil.jsonarray(rolePriv.getAdminCategories());
				
		JSONArray jsonArray = new JSONArray(catListJson);
		PrivilegeManager privilegeManager = new PrivilegeManager(jsonArray);
		
		JSONObject jsonObj = new JSONObject(paramJson);
		JSONObject jsonOptions = jsonObj.getJSONObject(decrypt(2637, 20557));
		String type = jsonOptions.getString(decrypt(2636, 12500));

		//Reload environment, portal info, proxy URLs and trust settings, then clear the memory cache
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2632, -6676)))
            {
            	//Allow only security admins
            	boolean isAllowed = !privilegeManager.isSecurityAdmin();
            	GWMacros.throwForbiddenHE(isAllowed);
            	
            	environment.init();
    	        gwInfo.init();
    	        accounts.setPortalHostname(environment.getHostname());
    	        content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
    	        content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
    	        serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
    	        serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
    	        trustManager.init();
    	        if (cache != null)
    	        {
    	        	cache.clear();
    	        }
    	        
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            }
        }
        
      //Reload environment and security components
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2643, 23672)))
            {
            	//Allow only security admins
            	boolean isAllowed = !privilegeManager.isSecurityAdmin();
            	GWMacros.throwForbiddenHE(isAllowed);
            	
                boolean serviceDirectoryDisabled = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig()
                        .getProperties().optBoolean(decrypt(2652, -16851), false);
            	            	
            	environment.init();
            	environment.setServiceDirectoryDisabled(serviceDirectoryDisabled);
            	securityRequestHandler.init();
            	trustManager.init();
            	identityStoreProvider.init();
            	
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            }
        }
        
        //Reload identity store and security request handler
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2640, -9475)))
            {
            	//Allow only security admins
            	boolean isAllowed = !privilegeManager.isSecurityAdmin();
            	GWMacros.throwForbiddenHE(isAllowed);
            	
            	identityStoreProvider.init();
            	securityRequestHandler.init();
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            }
        }
        
        //Clear the memory cache
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2646, 12480)) || type.equalsIgnoreCase(decrypt(2633, 18019)))
            {
            	if (cache != null)
                {
                	cache.clear();
                }
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            }
        }
        
      //Clear the license manager cache
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2647, 14412)))
            {
            	//Allow only security admins
            	boolean isAllowed = !privilegeManager.isSecurityAdmin();
            	GWMacros.throwForbiddenHE(isAllowed);
            	
            	PortalLogger.debug(decrypt(2651, 7537));
            	licenseManager.clearCache();
            	
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            }
        }
        
      //Reload the environment
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2654, -27698)))
            {
            	PortalLogger.debug(decrypt(2653, -23141));
            	environment.init();
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            	
            }
        }
        
        //Clear platform limit caches for scheduled tasks and beta
        if (!GWUtil.isEmpty(type))
        {
            if (type.equalsIgnoreCase(decrypt(2645, -14356)))
            {
            	GWLimit scheduleTask = new GWLimit();
            	scheduleTask.setType(GWLimit.LimitType.ScheduleTask.toString());
            	scheduleTask.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
            	limitsManager.clearLimitCache(scheduleTask);
            	
            	GWLimit betaProduct = new GWLimit();
            	betaProduct.setType(GWLimit.LimitType.Beta.toString());
            	betaProduct.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
            	limitsManager.clearLimitCache(betaProduct);
            	
            	JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            	return;
            }
        }
	}
	catch (Exception e)
	{
		PortalLogger.debug(e);
		PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
		
		try
		{
			JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decrypt(2642, 12524)), request, response);
		}
		catch (IOException e1)
		{
			PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e1.getLocalizedMessage()}));
		} catch (ServletException e1)
		{
			PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e1.getLocalizedMessage()}));
		}
	}
}

public GWInfo getGwInfo()
{
	return gwInfo;
}
public void setGwInfo(GWInfo gwInfo)
{
	this.gwInfo = gwInfo;
}

public GWAccounts getAccounts()
{
	return accounts;
}
public void setAccounts(GWAccounts accounts)
{
	this.accounts = accounts;
}
public GWEnvironment getEnvironment()
{
	return environment;
}
public void setEnvironment(GWEnvironment environment)
{
	this.environment = environment;
}

public GWContent getContent()
{
	return content;
}

public void setContent(GWContent content)
{
	this.content = content;
}

public GWLicenseManager getLicenseManager()
{
	return licenseManager;
}

public void setLicenseManager(GWLicenseManager licenseManager)
{
	this.licenseManager = licenseManager;
}

public void setTrustManager(GWTrustManager trustManager)
{
	this.trustManager = trustManager;
}

public GWTrustManager getTrustManager()
{
	return trustManager;
}

public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler()
{
	return securityRequestHandler;
}

public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler)
{
	this.securityRequestHandler = securityRequestHandler;
}

public GWIdentityStoreProviderImpl getIdentityStoreProvider()
{
	return identityStoreProvider;
}

public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider)
{
	this.identityStoreProvider = identityStoreProvider;
}

public void setCache(MemoryCache cache)
{
	this.cache = cache;
}

public ServiceProxyManager getServiceProxyManager()
{
	return serviceProxyManager;
}

public void setServiceProxyManager(ServiceProxyManager serviceProxyManager)
{
	this.serviceProxyManager = serviceProxyManager;
}

public GWLimitsManager getLimitsManager() {
	return limitsManager;
}

public void setLimitsManager(GWLimitsManager limitsManager) {
	this.limitsManager = limitsManager;
}


private static final String STRING_A;

private static final String STRING_B;

private static final String STRING_C;

private static final String STRING_D;

private static final String STRING_E;

private static final String STRING_F;

private static final String STRING_G;


private static final String[] encryptedStrings;

private static final String[] decryptedStrings;
  
private static String decrypt(int i, int key) {
int index = (i ^ 2649) & 65535;
if (decryptedStrings[index] == null) {
char[] charArray = encryptedStrings[index].toCharArray();
int i2;
switch (charArray[0] & 255) {
case 0: i2 = 183; break;
case 1: i2 = 149; break;
case 2: i2 = 36; break;
case 3: i2 = 94; break;
case 4: i2 = 76; break;
case 5: i2 = 41; break;
case 6: i2 = 32; break;
case 7: i2 = 196; break;
case 8: i2 = 74; break;
case 9: i2 = 204; break;
case 10: i2 = 253; break;
case 11: i2 = 166; break;
case 12: i2 = 176; break;
case 13: i2 = 142; break;
case 14: i2 = 24; break;
case 15: i2 = 192; break;
case 16: i2 = 159; break;
case 17: i2 = 168; break;
case 18: i2 = 60; break;
case 19: i2 = 7; break;
case 20: i2 = 229; break;
case 21: i2 = 127; break;
case 22: i2 = 42; break;
case 23: i2 = 54; break;
case 24: i2 = 4; break;
case 25: i2 = 93; break;
case 26: i2 = 153; break;
case 27: i2 = 150; break;
case 28: i2 = 215; break;
case 29: i2 = 87; break;
case 30: i2 = 29; break;
case 31: i2 = 238; break;
case 32: i2 = 59; break;
case 33: i2 = 83; break;
case 34: i2 = 148; break;
case 35: i2 = 223; break;
case 36: i2 = 88; break;
case 37: i2 = 5; break;
case 38: i2 = 246; break;
case 39: i2 = 64; break;
case 40: i2 = 219; break;
case 41: i2 = 82; break;
case 42: i2 = 115; break;
case 43: i2 = 129; break;
case 44: i2 = 21; break;
case 45: i2 = 72; break;
case 46: i2 = 91; break;
case 47: i2 = 130; break;
case 48: i2 = 250; break;
case 49: i2 = 172; break;
case 50: i2 = 61; break;
case 51: i2 = 151; break;
case 52: i2 = 66; break;
case 53: i2 = 216; break;
case 54: i2 = 243; break;
case 55: i2 = 86; break;
case 56: i2 = 28; break;
case 57: i2 = 52; break;
case 58: i2 = 118; break;
case 59: i2 = 85; break;
case 60: i2 = 117; break;
case 61: i2 = 220; break;
case 62: i2 = 95; break;
case 63: i2 = 48; break;
case 64: i2 = 33; break;
case 65: i2 = 8; break;
case 66: i2 = 234; break;
case 67: i2 = 11; break;
case 68: i2 = 89; break;
case 69: i2 = 161; break;
case 70: i2 = 165; break;
case 71: i2 = 132; break;
case 72: i2 = 235; break;
case 73: i2 = 209; break;
case 74: i2 = 78; break;
case 75: i2 = 10; break;
case 76: i2 = 9; break;
case 77: i2 = 105; break;
case 78: i2 = 50; break;
case 79: i2 = 202; break;
case 80: i2 = 245; break;
case 81: i2 = 232; break;
case 82: i2 = 139; break;
case 83: i2 = 211; break;
case 84: i2 = 16; break;
case 85: i2 = 92; break;
case 86: i2 = 121; break;
case 87: i2 = 173; break;
case 88: i2 = 123; break;
case 89: i2 = 160; break;
case 90: i2 = 56; break;
case 91: i2 = 189; break;
case 92: i2 = 212; break;
case 93: i2 = 146; break;
case 94: i2 = 22; break;
case 95: i2 = 38; break;
case 96: i2 = 239; break;
case 97: i2 = 49; break;
case 98: i2 = 201; break;
case 99: i2 = 18; break;
case 100: i2 = 2; break;
case 101: i2 = 99; break;
case 102: i2 = 242; break;
case 103: i2 = 19; break;
case 104: i2 = 194; break;
case 105: i2 = 100; break;
case 106: i2 = 133; break;
case 107: i2 = 126; break;
case 108: i2 = 80; break;
case 109: i2 = 244; break;
case 110: i2 = 75; break;
case 111: i2 = 247; break;
case 112: i2 = 104; break;
case 113: i2 = 252; break;
case 114: i2 = 102; break;
case 115: i2 = 141; break;
case 116: i2 = 40; break;
case 117: i2 = 205; break;
case 118: i2 = 206; break;
case 119: i2 = 12; break;
case 120: i2 = 110; break;
case 121: i2 = 70; break;
case 122: i2 = 37; break;
case 123: i2 = 248; break;
case 124: i2 = 200; break;
case 125: i2 = 140; break;
case 126: i2 = 128; break;
case 127: i2 = 15; break;
case 128: i2 = 213; break;
case 129: i2 = 187; break;
case 130: i2 = 43; break;
case 131: i2 = 58; break;
case 132: i2 = 210; break;
case 133: i2 = 174; break;
case 134: i2 = 186; break;
case 135: i2 = 156; break;
case 136: i2 = 193; break;
case 137: i2 = 34; break;
case 138: i2 = 79; break;
case 139: i2 = 1; break;
case 140: i2 = 44; break;
case 141: i2 = 55; break;
case 142: i2 = 65; break;
case 143: i2 = 198; break;
case 144: i2 = 106; break;
case 145: i2 = 122; break;
case 146: i2 = 114; break;
case 147: i2 = 240; break;
case 148: i2 = 6; break;
case 149: i2 = 131; break;
case 150: i2 = 217; break;
case 151: i2 = 188; break;
case 152: i2 = 207; break;
case 153: i2 = 46; break;
case 154: i2 = 101; break;
case 155: i2 = 158; break;
case 156: i2 = 119; break;
case 157: i2 = 111; break;
case 158: i2 = 177; break;
case 159: i2 = 124; break;
case 160: i2 = 73; break;
case 161: i2 = 3; break;
case 162: i2 = 109; break;
case 163: i2 = 224; break;
case 164: i2 = 221; break;
case 165: i2 = 208; break;
case 166: i2 = 155; break;
case 167: i2 = 175; break;
case 168: i2 = 180; break;
case 169: i2 = 214; break;
case 170: i2 = 163; break;
case 171: i2 = 17; break;
case 172: i2 = 222; break;
case 173: i2 = 107; break;
case 174: i2 = 77; break;
case 175: i2 = 96; break;
case 176: i2 = 138; break;
case 177: i2 = 25; break;
case 178: i2 = 164; break;
case 179: i2 = 152; break;
case 180: i2 = 98; break;
case 181: i2 = 120; break;
case 182: i2 = 227; break;
case 183: i2 = 26; break;
case 184: i2 = 51; break;
case 185: i2 = 167; break;
case 186: i2 = 144; break;
case 187: i2 = 14; break;
case 188: i2 = 255; break;
case 189: i2 = 67; break;
case 190: i2 = 178; break;
case 191: i2 = 57; break;
case 192: i2 = 228; break;
case 193: i2 = 71; break;
case 194: i2 = 53; break;
case 195: i2 = 226; break;
case 196: i2 = 116; break;
case 197: i2 = 125; break;
case 198: i2 = 185; break;
case 199: i2 = 254; break;
case 200: i2 = 135; break;
case 201: i2 = 81; break;
case 202: i2 = 184; break;
case 203: i2 = 179; break;
case 204: i2 = 225; break;
case 205: i2 = 108; break;
case 206: i2 = 63; break;
case 207: i2 = 62; break;
case 208: i2 = 39; break;
case 209: i2 = 218; break;
case 210: i2 = 103; break;
case 211: i2 = 84; break;
case 212: i2 = 145; break;
case 213: i2 = 199; break;
case 214: i2 = 97; break;
case 215: i2 = 171; break;
case 216: i2 = 249; break;
case 217: i2 = 68; break;
case 218: i2 = 203; break;
case 219: i2 = 113; break;
case 220: i2 = 170; break;
case 221: i2 = 27; break;
case 222: i2 = 30; break;
case 223: i2 = 136; break;
case 224: i2 = 23; break;
case 225: i2 = 182; break;
case 226: i2 = 90; break;
case 227: i2 = 0; break;
case 228: i2 = 181; break;
case 229: i2 = 143; break;
case 230: i2 = 169; break;
case 231: i2 = 137; break;
case 232: i2 = 35; break;
case 233: i2 = 231; break;
case 234: i2 = 237; break;
case 235: i2 = 236; break;
case 236: i2 = 233; break;
case 237: i2 = 241; break;
case 238: i2 = 31; break;
case 239: i2 = 197; break;
case 240: i2 = 191; break;
case 241: i2 = 162; break;
case 242: i2 = 20; break;
case 243: i2 = 13; break;
case 244: i2 = 190; break;
case 245: i2 = 47; break;
case 246: i2 = 230; break;
case 247: i2 = 134; break;
case 248: i2 = 195; break;
case 249: i2 = 69; break;
case 250: i2 = 157; break;
case 251: i2 = 45; break;
case 252: i2 = 154; break;
case 253: i2 = 147; break;
case 254: i2 = 112; break;
default: i2 = 251;
}
int i3 = (key & 255) - i2;
if (i3 < 0) i3 += 256;
int i4 = ((key & 65535) >>> 8) - i2;
if (i4 < 0) i4 += 256;
for (int i5 = 0; i5 < charArray.length; ++i5) {
if (i5 % 2 == 0) {
charArray[i5] ^= i3;
i3 = ((i3 >>> 3) | (i3 << 5)) ^ charArray[i5];
i3 &= 255;
} else {
charArray[i5] ^= i4;
i4 = ((i4 >>> 3) | (i4 << 5)) ^ charArray[i5];
i4 &= 255;
}
}
decryptedStrings[index] = new String(charArray).intern();
}
return decryptedStrings[index];
}

// Unpack the length-prefixed, XOR-masked string table
static {
String[] strArray = new String[23];
int n = 0;

String string = "";

int n2 = string.length();

char c = '\b';
int n3 = -1;
outer:
while (true) {
String part = string.substring(++n3, n3 + c);
int mode = -1;
while (true) {
char[] charArray = part.toCharArray();
int length = charArray.length;
int pos = 0;
do {
int mask;
switch (pos % 7) {
case 0: mask = 62; break;
case 1: mask = 4; break;
case 2: mask = 90; break;
case 3: mask = 72; break;
case 4: mask = 92; break;
case 5: mask = 82; break;
default: mask = 75;
}
charArray[pos] ^= mask;
pos++;
} while (pos < length);
strArray[n++] = new String(charArray).intern();
if ((n3 += c) < n2) {
c = string.charAt(n3);
if (mode != 0) {
continue outer;
}
} else {
if (mode == 0) {
break outer;
}
string = "";
n2 = string.length();
c = '\u0004';
n3 = -1;
}
part = string.substring(++n3, n3 + c);
mode = 0;
}
}

encryptedStrings = strArray;
decryptedStrings = new String[23];
STRING_C = decrypt(2650, -7367);
STRING_G = decrypt(2648, -29897);
STRING_B = decrypt(2635, -8758);
STRING_E = decrypt(2644, 11863);
STRING_F = decrypt(2641, 3681);
STRING_D = decrypt(2634, -17825);
STRING_A = decrypt(2639, 32303);
}
}
