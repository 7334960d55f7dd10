package com.esri.arcgis.discovery.persistence.objectstore;

/** The object store holds no object of the key asked for. */
public class ObjectNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
