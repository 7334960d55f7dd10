package com.esri.gw.saml;

public class SAMLRequest {
}
