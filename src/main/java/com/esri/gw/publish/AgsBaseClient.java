package com.esri.gw.publish;

public abstract class AgsBaseClient {
}
