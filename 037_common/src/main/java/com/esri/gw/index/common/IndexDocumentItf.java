/*
 * Contract for a document made of named IndexFieldItf fields plus a boost, where a name may
 * repeat. GwIndexDocument implements it by scanning an ordered list.
 */
package com.esri.gw.index.common;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "IndexDocumentItf")
public interface IndexDocumentItf {
    public String get(String fieldName);
    public void add(IndexFieldItf field);
    public List<IndexFieldItf> getFields();
    public Map<String, IndexFieldItf> getFieldsMap();
    public List<IndexFieldItf> getFields(String fieldName);
    public float getBoost();
    public void setBoost(float boost);
}
