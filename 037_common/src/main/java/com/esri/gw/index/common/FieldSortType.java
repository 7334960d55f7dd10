/*
 * Names the sort kinds a field value can use, each with a display name and a lowercase
 * alternative. Two maps built at class initialization turn either spelling back into the constant.
 * GwIndexField keeps one of these, defaulting to STRING.
 */
package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "FieldSortType")
public enum FieldSortType
{
    STRING("String", "string"),
    INT("Int", "int"),
    FLOAT("Float", "float"),
    LONG("Long", "long"),
    DOUBLE("Double", "double"),
    SHORT("Short", "short"),
    CUSTOM("Custom", "custom"),
    BYTE("Byte", "byte"),
    STRING_VAL("StringVal", "string_val");
    
    private static final Map<String, FieldSortType> STRING_TO_ENUM = new HashMap();
    private static final Map<String, FieldSortType> ALT_STRING_TO_ENUM = new HashMap();
    private static final long serialVersionUID = 1L;
    private String name;
    private String altName;

    /**
     * Display names go into one map and alternatives into the other. The two sets of strings share
     * no entry, so a string always maps to a single constant.
     */
    static 
    {
        for (FieldSortType fieldSortType : values())
        {
            STRING_TO_ENUM.put(fieldSortType.name, fieldSortType);
            ALT_STRING_TO_ENUM.put(fieldSortType.altName, fieldSortType);
        }
    }
    
    FieldSortType(String name, String altName)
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
     * Display names are tried first, then alternatives: "StringVal" and "string_val" both give
     * STRING_VAL. Lookups are case-sensitive, so "STRING" gives null.
     */
    public static FieldSortType fromString(String fieldSortTypeStr)
    {
        FieldSortType retVal = STRING_TO_ENUM.get(fieldSortTypeStr);
        if (retVal == null)
        {
            retVal = ALT_STRING_TO_ENUM.get(fieldSortTypeStr);
        }
        return retVal;
    }
}
