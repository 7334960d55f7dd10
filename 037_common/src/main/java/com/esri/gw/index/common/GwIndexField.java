/*
 * Describes one named string field for indexing: its value, boost and sort type, plus stored,
 * compressed, indexed and tokenized flags. The main constructor derives those flags from a
 * FieldStoreType and a FieldIndexingType. Name and value are fixed at construction, and after that
 * only the boost can change. The binary accessors throw UnsupportedOperationException.
 */
package com.esri.gw.index.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GwIndexField")
public class GwIndexField implements Serializable, IndexFieldItf {

    private static final long serialVersionUID = 1L;
    private static final String NOT_SUPPORTED_YET = "Not supported yet.";
    private final String name;
    private final Object value;
    /**
     * Starts at 1.0 whichever constructor is used.
     */
    private float boost = 1.0f;
    private boolean isStored = false;
    /**
     * These defaults are what the constructor's switches start from: a field begins indexed and
     * tokenized, not stored and not compressed.
     */
    private boolean isIndexed = true;
    private boolean isTokenized = true;
    private boolean isCompressed = false;
    private FieldSortType sortType = FieldSortType.STRING;

    /**
     * Gives a stored, indexed, untokenized field with STRING sort.
     */
    public GwIndexField(String name, String value) {
        this(name, value, FieldStoreType.YES, FieldIndexingType.NOT_ANALYZED_NO_NORMS, FieldSortType.STRING);
    }

    public GwIndexField(String name, String value, FieldStoreType storeType, FieldIndexingType indexingType) {
        this(name, value, storeType, indexingType, FieldSortType.STRING);
    }

    public GwIndexField(String name, String value, FieldStoreType storeType, FieldIndexingType indexingType, FieldSortType sortType) {
        this.name = name;
        this.value = value;

        // A null storeType or indexingType makes its switch throw NullPointerException. The
        // default branches fire only for a constant these cases do not list.
        switch (storeType) {
            case COMPRESS:
                isStored = true;
                // COMPRESS sets both flags, YES sets stored only, and NO leaves both false.
                isCompressed = true;
                break;

            case YES:
                isStored = true;
                break;

            case NO:
                break;

            default:
                throw new IllegalArgumentException("Unhandled or invalid field store type" + storeType);
        }

        switch (indexingType) {
            // Both analyzed kinds keep the indexed and tokenized defaults, so no flag here records
            // whether norms are kept.
            case ANALYZED:
                break;

            case ANALYZED_NO_NORMS:
                break;

            case NOT_ANALYZED:
                isTokenized = false;
                break;

            // NO clears both flags. For example, indexingType NO with storeType YES gives a field
            // that is stored but neither indexed nor tokenized.
            case NO:
                isIndexed = false;
                isTokenized = false;
                break;

            case NOT_ANALYZED_NO_NORMS:
                isTokenized = false;
                break;

            default:
                throw new IllegalArgumentException("Unhandled or invalid field indexing type" + indexingType);
        }

        // Stored as given, so a null sortType replaces the STRING default with null.
        this.sortType = sortType;
    }

    @Override
    public String stringValue() {
        String retVal = null;
        if (value instanceof String) {
            retVal = (String) value;
        }
        return retVal;
    }

    @Override
    public void setBoost(float boost) {
        this.boost = boost;
    }

    @Override
    public float getBoost() {
        return boost;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public byte[] binaryValue() {
        throw new UnsupportedOperationException(NOT_SUPPORTED_YET); 
    }

    @Override
    public boolean isStored() {
        return isStored;
    }

    @Override
    public boolean isIndexed() {
        return isIndexed;
    }

    @Override
    public boolean isTokenized() {
        return isTokenized;
    }

    @Override
    public boolean isCompressed() {
        return isCompressed;
    }

    @Override
    public boolean isBinary() {
        throw new UnsupportedOperationException(NOT_SUPPORTED_YET);
    }

    @Override
    public int getBinaryLength() {
        throw new UnsupportedOperationException(NOT_SUPPORTED_YET); 
    }

    @Override
    public byte[] getBinaryValue() {
        throw new UnsupportedOperationException(NOT_SUPPORTED_YET);
    }

    @Override
    public byte[] getBinaryValue(byte[] result) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_YET); 
    }

    public FieldSortType getSortType() {
        return sortType;
    }
}
