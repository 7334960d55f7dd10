package com.esri.gw.util;

public class LenientSslSocketFactory {
}
