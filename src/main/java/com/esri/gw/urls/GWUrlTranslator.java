package com.esri.gw.urls;

public interface GWUrlTranslator {
}
