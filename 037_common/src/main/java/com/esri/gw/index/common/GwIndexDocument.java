/*
 * Keeps an ordered list of IndexFieldItf entries plus a document-level boost, and answers lookups
 * by field name by scanning that list. Several fields may share a name, and the getters differ in
 * which of them they return.
 */
package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GwIndexDocument")
public class GwIndexDocument implements Serializable, IndexDocumentItf {

    private static final long serialVersionUID = 1L;
    private static final String NOT_SUPPORTED_YET = "Not supported yet.";
    /**
     * Insertion order is kept and duplicate names are allowed.
     */
    private List<IndexFieldItf> fields = new ArrayList<IndexFieldItf>();
    /**
     * Starts at 1.0 and changes only through setBoost.
     */
    private float boost = 1.0f;

    @Override
    public String get(String fieldName) {
        String retVal = null;
        for (IndexFieldItf field : fields) {
            if (field.name().compareTo(fieldName) == 0) {
                retVal = field.stringValue();
                break;
            }
        }
        return retVal;
    }

    @Override
    public void add(IndexFieldItf field) {
        fields.add(field);
    }

    @Override
    public List<IndexFieldItf> getFields() {
        return fields;
    }

    @Override
    public Map<String, IndexFieldItf> getFieldsMap() {
        // Built afresh on each call. For a repeated name the last field added wins, unlike get,
        // which returns the first.
        HashMap<String, IndexFieldItf> retVal = new HashMap<String, IndexFieldItf>();

        for (IndexFieldItf field : fields) {
            retVal.put(field.name(), field);
        }
        return retVal;
    }

    @Override
    public List<IndexFieldItf> getFields(String fieldName) {
        List<IndexFieldItf> retVal = new ArrayList<IndexFieldItf>();

        for (IndexFieldItf field : fields) {
            if (field.name().compareTo(fieldName) == 0) {
                retVal.add(field);
            }
        }
        return retVal;
    }

    @Override
    public float getBoost() {
        return boost;
    }

    @Override
    public void setBoost(float boost) {
        this.boost = boost;
    }
}
