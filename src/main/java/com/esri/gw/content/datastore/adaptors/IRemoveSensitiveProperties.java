package com.esri.gw.content.datastore.adaptors;

/** Marks a data store adaptor that strips sensitive properties from what it hands out. */
public interface IRemoveSensitiveProperties {
}
