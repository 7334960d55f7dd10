package com.esri.gw.content.datastore;

public class CdwDbType {
}
