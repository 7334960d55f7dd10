/*
 * Lists the document field names used in the index, each tied to a lowercase string. A map built
 * when the enum class is initialized looks a constant up from that string.
 */
package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DocumentField")
public enum DocumentField
{
    ACCESS("access"),
    ACCESS_INFORMATION("accessinformation"),
    CREATED("created"),
    DESCRIPTION("description"),
    DOC_URL("docurl"),
    EXTENT("extent"),
    GROUP("group"),
    GUID("guid"),
    ID("id"),
    ITEM("item"),
    ITEM_TYPE("itemtype"),
    LICENSE_INFO("licenseinfo"),
    NAME("name"),
    OWNER("owner"),
    SNIPPET("snippet"),
    SPATIAL_REFERENCE("spatialreference"),
    TAGS("tags"),
    THUMBNAIL("thumbnail"),
    TITLE("title"),
    TYPE("type"),
    TYPE_KEYWORDS("typekeywords"),
    UPLOADED("uploaded");
    
    private static final Map<String, DocumentField> STRING_TO_ENUM = new HashMap();
    private static final long serialVersionUID = 1L;
    private String name;
    

    /**
     * Keys come from toString, which returns the lowercase name, so lookup strings match the
     * printed form.
     */
    static 
    {
        for (DocumentField docField : values())
        {
            STRING_TO_ENUM.put(docField.toString(), docField);
        }
    }
    
    DocumentField(String name)
    {
        this.name = name;
    }

    String getName()
    {
        return this.name;
    }
    
    @Override
    public String toString()
    {
        return this.name;
    }
    
    /**
     * Case-sensitive: "typekeywords" gives TYPE_KEYWORDS, while "TypeKeywords" or an unknown
     * string gives null.
     */
    public static DocumentField fromString(String docFieldStr)
    {
        return STRING_TO_ENUM.get(docFieldStr);
    }
}
