package com.esri.gw.async.messages;

public class SendMarketplaceEmailsMessage {
}
