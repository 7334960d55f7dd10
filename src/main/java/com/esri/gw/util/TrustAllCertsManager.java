package com.esri.gw.util;

public class TrustAllCertsManager {
}
