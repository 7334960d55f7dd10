package com.esri.gw.async.messages;

public class DownloadLAMessage {
}
