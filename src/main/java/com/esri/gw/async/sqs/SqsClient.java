package com.esri.gw.async.sqs;

public class SqsClient {
}
