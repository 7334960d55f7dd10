package com.esri.arcgis.discovery.admin.security.util;

/** The domain controller of a Windows domain. */
public class DCInfo {
    public String domain;
    public String ldapURL;
}
