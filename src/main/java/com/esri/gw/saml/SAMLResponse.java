package com.esri.gw.saml;

public class SAMLResponse {
}
