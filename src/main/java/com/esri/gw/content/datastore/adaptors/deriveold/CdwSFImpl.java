package com.esri.gw.content.datastore.adaptors.deriveold;

public class CdwSFImpl {
}
