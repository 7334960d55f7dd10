/*
 * Collects the per-field schema settings that a configuration parser fills in through the setters:
 * indexing, storing and sorting types, a sortable flag, an optional Lucene analyzer, and the
 * shadow fields copied from this field. ShadowFieldDescriptor extends this class, so a shadow
 * field carries the same settings plus a link back to its source. Only the name is fixed at
 * construction. Every other setting starts out null or false until a setter assigns it.
 */
package com.esri.gw.index.config;

import com.esri.gw.index.common.FieldIndexingType;
import com.esri.gw.index.common.FieldSortType;
import com.esri.gw.index.common.FieldStoreType;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;

/**
 * How one field of an index schema is stored, indexed, sorted and analyzed, with the shadow
 * fields copied from it.
 */
public class FieldDescriptor {
  private final String fieldName;
  private FieldIndexingType indexingType;
  private FieldStoreType storeType;
  private FieldSortType sortType;
  /**
   * Starts false, so a field is not sortable unless setSortable(true) is called.
   */
  private boolean sortable;
  /**
   * Null means no analyzer was configured for this field, and toString then leaves the analyzer
   * out.
   */
  private Analyzer analyzer;
  /**
   * Shadow fields are kept in the order they are added, and duplicates are not checked.
   */
  private final List<ShadowFieldDescriptor> shadowFields = new ArrayList<ShadowFieldDescriptor>();

  public FieldDescriptor(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getFieldName() {
    return fieldName;
  }

  public FieldIndexingType getIndexingType() {
    return indexingType;
  }

  public void setIndexingType(FieldIndexingType indexingType) {
    this.indexingType = indexingType;
  }

  public FieldStoreType getStoreType() {
    return storeType;
  }

  public void setStoreType(FieldStoreType storeType) {
    this.storeType = storeType;
  }

  public FieldSortType getSortType() {
    return sortType;
  }

  public void setSortType(FieldSortType sortType) {
    this.sortType = sortType;
  }

  public boolean isSortable() {
    return sortable;
  }

  public void setSortable(boolean sortable) {
    this.sortable = sortable;
  }

  public Analyzer getAnalyzer() {
    return analyzer;
  }

  public void setAnalyzer(Analyzer analyzer) {
    this.analyzer = analyzer;
  }

  public void addShadowField(ShadowFieldDescriptor shadowField) {
    shadowFields.add(shadowField);
  }

  public boolean hasShadowFields() {
    return !shadowFields.isEmpty();
  }

  public List<ShadowFieldDescriptor> getShadowFields() {
    // This returns the live list, not a copy, so adding to it or removing from it changes this
    // descriptor.
    return shadowFields;
  }

  @Override
  public String toString() {
    // The index, store and sort parts always appear, even when null, while the other parts appear
    // only when set; a fresh FieldDescriptor("title") prints "title index=null store=null
    // sort=null".
    return fieldName + " index=" + indexingType + " store=" + storeType + " sort=" + sortType
        + (sortable ? " sortable" : "") + (analyzer != null ? " analyzer=" + analyzer.getClass().getName() : "")
        + (hasShadowFields() ? " shadows=" + shadowFields : "");
  }
}
