package com.esri.gw.util.virusscan;

public interface VirusScanner {
}
