package com.esri.gw.saml.metadata;

public class SPMetadata {
}
