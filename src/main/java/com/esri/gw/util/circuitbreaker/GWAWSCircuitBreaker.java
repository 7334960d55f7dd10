package com.esri.gw.util.circuitbreaker;

public class GWAWSCircuitBreaker {
}
