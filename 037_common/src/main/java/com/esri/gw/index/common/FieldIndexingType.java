/*
 * Lists the ways a field can be indexed, each with a display name and a lowercase underscore
 * spelling, and turns either spelling back into the constant. GwIndexField reads these constants
 * to set its indexed and tokenized flags.
 */
package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "FieldIndexingType")
public enum FieldIndexingType
{
    NO("No", "no"),
    ANALYZED("Analyzed", "analyzed"),	
    NOT_ANALYZED("NotAnalyzed", "not_analyzed"),
    NOT_ANALYZED_NO_NORMS("NotAnalyzedNoNorms", "not_analyzed_no_norms"),
    ANALYZED_NO_NORMS("AnalyzedNoNorms", "analyzed_no_norms");
    
    private static final Map<String, FieldIndexingType> STRING_TO_ENUM = new HashMap();
    private static final Map<String, FieldIndexingType> ALT_STRING_TO_ENUM = new HashMap();
    private static final long serialVersionUID = 1L;
    private String name;
    private String altName;

    /**
     * Both the display name and the alternative spelling go into STRING_TO_ENUM, so either one
     * resolves in the first lookup of fromString.
     */
    static 
    {
        for (FieldIndexingType fieldIndexingType : values())
        {
            STRING_TO_ENUM.put(fieldIndexingType.name, fieldIndexingType);
            STRING_TO_ENUM.put(fieldIndexingType.altName, fieldIndexingType);
        }
    }

    FieldIndexingType(String name, String altName)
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
     * Case-sensitive: "NotAnalyzed" and "not_analyzed" both give NOT_ANALYZED, while an unknown
     * string gives null.
     */
    public static FieldIndexingType fromString(String fieldIndexingTypeStr)
    {
        FieldIndexingType retVal = STRING_TO_ENUM.get(fieldIndexingTypeStr);
        if (retVal == null)
        {
            retVal = ALT_STRING_TO_ENUM.get(fieldIndexingTypeStr);
        }
        return retVal;
    }
}
