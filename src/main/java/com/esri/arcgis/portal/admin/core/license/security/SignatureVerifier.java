package com.esri.arcgis.portal.admin.core.license.security;

public class SignatureVerifier {
}
