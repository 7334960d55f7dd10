package com.esri.gw.async;

public interface JobMessage {
}
