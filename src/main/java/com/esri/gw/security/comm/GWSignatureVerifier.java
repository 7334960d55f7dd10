package com.esri.gw.security.comm;

public class GWSignatureVerifier {
}
