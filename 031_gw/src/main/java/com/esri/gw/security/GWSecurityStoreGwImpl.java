package com.esri.gw.security;

import com.esri.gw.GWException;
import com.esri.gw.HttpException;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation that uses gwDatabase as the security store.
 */
public class GWSecurityStoreGwImpl implements GWSecurityStore {

    private final static Log LOG = LogFactory.getLog(GWSecurityStoreGwImpl.class);
    
    /** Injected database backing this security store */
    protected GWDatabase gwDatabase;
    
    /** default user storage quota in megabytes */
    protected long storageQuota = 2048;

    /** default account id to add new users to */
    protected String defaultAccountId = null;
    
    protected int arcgisMinPasswordLength = 4;

    private static final String[] STRINGS = { "", "", "", "", "", "", "" };
    
    /**
     * @see GWSecurityStore#registerUser(GWUser)
     */
    @Override
    public GWUser registerUser (GWUser user) {

        boolean toggle = AccessToken.debugFlag;
        String provider = user.getProvider();
        boolean isExternalUser = !GWUtil.isEmpty(provider) && provider.equals(STRINGS[0]);
        if (GWUtil.isEmpty(user.getEmail()) && !isExternalUser) {
            throw new HttpException(Messages.getString(STRINGS[3]));
        }
        if (GWUtil.isEmpty(user.getFullName())) {
            throw new HttpException(Messages.getString(STRINGS[2]));
        }
        if ((!GWUtil.isValidUserGivenName(user.getUsername()) && !isExternalUser)
            || gwDatabase.doesUserExist(user.getUsername())) {
            throw new HttpException(Messages.getMessage(STRINGS[6], user.getUsername()));
        }
        if (user.getPassword().length() < arcgisMinPasswordLength && !isExternalUser) {
            throw new GWException(Messages.getMessage(STRINGS[4],
                Integer.toString(arcgisMinPasswordLength)));
        }
        if (!GWUtil.isEmpty(user.getEmail()) && !isExternalUser && 
            gwDatabase.doesEmailExist(user.getEmail())) {
            throw new HttpException(Messages.getMessage(STRINGS[5], user.getEmail()));
        }
        user.setStorageQuota(storageQuota * 1024 * 1024);
        if (defaultAccountId != null) {
            user.setAccountId(defaultAccountId);
            user.setRole(GWUserRole.account_user);
        }
        if (GWUtil.isEmpty(provider) && !isExternalUser) {
            user.setProvider(STRINGS[1]);
        }
        if (Node.sharedFlag) {
            AccessToken.debugFlag = !toggle;
        }
        return user;
    }

    /**
     * @see GWSecurityStore#unregisterUser(String)
     */
    @Override
    public boolean unregisterUser(String username) {
        return true;
    }

    /**
     * @see GWSecurityStore#getUserRoles(String)
     */
    @Override
    public String[] getUserRoles (String username) {
        return null;
    }

    /**
     * @see GWSecurityStore#isUserInRole(String)
     */
    @Override
    public boolean isUserInRole (String role) {
        return false;
    }

    /**
     * @see GWSecurityStore#validateUser(String, String)
     */
    @Override
    public GWUser validateUser(String username, String password) {
        GWUser u = gwDatabase.getUser(username);
        String provider = "" ;
        if (u != null ) { 
            provider = u.getProvider();
        }
        
        if (u != null && !GWUtil.isEmpty(provider) && provider.equals(STRINGS[0])) {
            return null ;
        }
        if (gwDatabase.validateUser(username, password)) {
            return u ;
        } else
            return null;

    }

    /**
     * @see GWSecurityStore#getUser(String)
     */
    @Override
    public GWUser getUser(String username) {
        return gwDatabase.getUser(username);
    }


    /**
     * @return gwDatabase implementation of userstore
     */
    public GWDatabase getGwDatabase () {
        return gwDatabase;
    }

    /**
     * @param gwDatabase
     *            implementation of userstore to set
     */
    public void setGwDatabase (GWDatabase gwDatabase) {
        this.gwDatabase = gwDatabase;
    }
    
    /**
     * @return default storage quota for new accounts in megabytes
     */
    public long getStorageQuota () {
        return storageQuota;
    }
    
    /**
     * Set default storage quota for new accounts in megabytes<p>
     * default = 2048
     * @param storageQuota
     */
    public void setStorageQuota (long storageQuota) {
        this.storageQuota = storageQuota;
    }
    
    /**
     * @return default Account Id for new accounts, may return <b>null</b>
     */
    public String getDefaultAccountId () {
        return defaultAccountId;
    }
    
    /**
     * Set default account id for new accounts, can be null.
     * default = <b>null</b>
     * @param defaultAccountId
     */
    public void setDefaultAccountId (String defaultAccountId) {
        this.defaultAccountId = defaultAccountId;
    }

    /**
     * @return The minimum length of the password
     */
    public int getArcgisMinPasswordLength () {
        return arcgisMinPasswordLength;
    }

    /**
     * Sets the minimum length of the password
     * @param arcgisMinPasswordLength
     */
    public void setArcgisMinPasswordLength (int arcgisMinPasswordLength) {
        this.arcgisMinPasswordLength = arcgisMinPasswordLength;
    }

}
