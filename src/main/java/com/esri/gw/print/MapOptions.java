package com.esri.gw.print;

public class MapOptions {
}
