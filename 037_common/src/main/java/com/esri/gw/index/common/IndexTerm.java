/*
 * Pairs a field name with a value and gives such pairs a sort order.
 */
package com.esri.gw.index.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "IndexTerm")
public class IndexTerm implements Serializable, Comparable<IndexTerm> {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String fieldValue;

    /**
     * Private, so callers outside the class must supply both a name and a value.
     */
    private IndexTerm() {
    }

    public IndexTerm(String fieldName, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    @Override
    public int compareTo(IndexTerm compareWith) {
        int retVal = fieldName.compareTo(compareWith.getFieldName());
        if (retVal == 0) {
            retVal = fieldValue.compareTo(compareWith.getFieldValue());
        }
        return retVal;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
