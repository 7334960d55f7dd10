package com.esri.gw.content.datastore.adaptors;

public class IRemoveSensitiveProperties {
}
