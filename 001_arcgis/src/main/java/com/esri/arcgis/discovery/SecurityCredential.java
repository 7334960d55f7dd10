package com.esri.arcgis.discovery;

import java.io.Serializable;

public class SecurityCredential implements Serializable {

    private static final long serialVersionUID = 1L;

    //user/password credential
    private String username = null;
    private String password = null;
   
    //role/group credential
    private String roles = null;
    
    //optional  privilege for both credential
    private String privilege =  defaultPrivilege;
    
    //optional, for token credential
    private String token = null;
    
    //default privilege
    private static final String defaultPrivilege = "";
    
    

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    
    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getRoles() {
        return roles;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    /**
     * convert to a userInfo string made of the username and the roles
     * @return the userinfo string, or null when both username and roles are null
     */
    public String toUserInfoString()
    {
        StringBuilder sb = new StringBuilder();
        
        if(getUsername()==null && getRoles()==null )
        {
            return null;
        }
        
        if(getUsername()!=null)
        {
             sb.append(getUsername());
        }
        
        sb.append("");
        
        if(getRoles()!=null)
        {
             sb.append(getRoles());
        }
        
        return sb.toString();
        
    }

}
