package com.esri.gw.util.download;

public class URLDownloader {
}
