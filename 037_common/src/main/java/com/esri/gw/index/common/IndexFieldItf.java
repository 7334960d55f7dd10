/*
 * Contract for one indexable field: its name, its string or binary value, its boost, and its
 * stored, indexed, tokenized and compressed flags. GwIndexField implements it, deriving the flags
 * from store and indexing types.
 */
package com.esri.gw.index.common;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "IndexFieldItf")
public interface IndexFieldItf {
    public void setBoost(float boost);
    public float getBoost();
    public String name();
    public String stringValue();
    public byte[] binaryValue();
    public boolean isStored();
    public boolean  isIndexed();
    public boolean isTokenized();   
    public boolean isCompressed();  
    public boolean isBinary();
    public int getBinaryLength();
    public byte[] getBinaryValue(); 
    public byte[] getBinaryValue(byte[] result);
}
