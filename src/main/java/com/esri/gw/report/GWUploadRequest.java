package com.esri.gw.report;

public class GWUploadRequest<T> {
}
