package com.esri.gw.async;

public interface JobProcessor {
}
