package com.esri.gw.webhooks;

public class WebhookStatus {
}
