package com.esri.gw.logging;

public class InheritableMapThreadLocal {
}
