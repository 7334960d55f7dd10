/*
 * Immutable record of one provisioned entitlement (id, app item id, entitlement, license), read
 * back through getters. Equality and hashing use only the first three fields, so two records that
 * differ only in license compare equal and hash alike. A static context string, shared by all
 * instances, is read in the constructor and may be reset by hashCode.
 */
package com.esri.arcgis.portal.admin.core.license.provision.db;

import com.esri.arcgis.portal.admin.AdminLogCode;

import java.util.Objects;

public class GWProvisionEntitlement 
{
	  private final String appItemId;
	  private final String id;
	  private final String entitlement;
	  private final String license;
  
	public String getAppItemId()
	{
		return this.appItemId;
	}
	  
	public String getId()
	{
		return this.id;
	}
	  
	public String getEntitlement()
	{
		return this.entitlement;
	}
	  
	public String getLicense()
	{
		return this.license;
	}
	  
	public GWProvisionEntitlement(String id, String appItemId, String entitlement, String license)
	{
		String context = getCurrentContext();
		this.appItemId = appItemId;
		this.id = id;
		this.entitlement = entitlement;
		this.license = license;
		// When the shared context is non-null, the constructor writes the current AdminLogCode
		// flag back through setFlag.
		if (context != null) {
			AdminLogCode.setFlag(AdminLogCode.getFlag());
		}
	}
	  
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		    if ((obj instanceof GWProvisionEntitlement))
		    {
		    	GWProvisionEntitlement other = (GWProvisionEntitlement)obj;
		    	return (Objects.equals(this.id, other.id)) && (Objects.equals(this.appItemId, other.appItemId)) && (Objects.equals(this.entitlement, other.entitlement));
		    }
		    return false;
	}
	  
	public int hashCode()
	{
		getCurrentContext();
		int hash = Objects.hash(new Object[] { getId(), getAppItemId(), getEntitlement() });
		// If the AdminLogCode flag is clear, computing a hash sets the shared context to an empty
		// string, which later constructors then see as non-null.
		if (!AdminLogCode.isFlagSet()) {
			setCurrentContext("");
		}
		return hash;
	}

	public static void setCurrentContext(String context)
	{
		currentContext = context;
	}

	public static String getCurrentContext()
	{
		return currentContext;
	}

	  static
	  {
	    if (getCurrentContext() != null) {
	      setCurrentContext("");
	    }
	  }

	  /**
	   * This initializer runs after the static block above, so the block sees null and the class
	   * starts with a null context.
	   */
	  private static String currentContext = null;
}
