package com.esri.gw.async;

public class SimpleJobMessage {
}
