/*
 * Lists whether a field's value is stored, stored compressed, or not stored, with display and
 * alternative spellings, and resolves either spelling back to a constant. GwIndexField's
 * constructor turns the chosen constant into its stored and compressed flags.
 */
package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "FieldStoreType")
public enum FieldStoreType
{
    COMPRESS("Compress", "compress"),
    YES("Yes", "stored"),
    NO("No", "not_stored");
    
    private static final Map<String, FieldStoreType> STRING_TO_ENUM = new HashMap();
    private static final Map<String, FieldStoreType> ALT_STRING_TO_ENUM = new HashMap();
    private static final long serialVersionUID = 1L;
    private String name;
    private String altName;

    static 
    {
        for (FieldStoreType fieldStoreType : values())
        {
            STRING_TO_ENUM.put(fieldStoreType.name, fieldStoreType);
            ALT_STRING_TO_ENUM.put(fieldStoreType.altName, fieldStoreType);
        }
    }
    
    FieldStoreType(String name, String altName)
    {
        this.name = name;
        this.altName = altName;
    }

    String getName()
    {
        return this.name;
    }
    
    String getAltName()
    {
        return this.altName;
    }
    
    @Override
    public String toString()
    {
        return this.name;
    }
    
    /**
     * Tries the display name, then the alternative: "Yes" and "stored" give YES, "not_stored"
     * gives NO, and anything else, including "Stored", gives null.
     */
    public static FieldStoreType fromString(String fieldStoreTypeStr)
    {
        FieldStoreType retVal = STRING_TO_ENUM.get(fieldStoreTypeStr);
        if (retVal == null)
        {
            retVal = ALT_STRING_TO_ENUM.get(fieldStoreTypeStr);
        }
        return retVal;
    }
}
