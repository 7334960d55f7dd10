package com.esri.gw.util.circuitbreaker;

import com.amazonaws.AmazonServiceException;
import com.esri.gw.GWException;

import java.util.function.Supplier;

import org.apache.commons.lang3.concurrent.EventCountCircuitBreaker;

/**
 * Runs calls to an AWS service behind a circuit breaker: while the breaker is open (too many
 * recent server-side failures) calls are refused at once; each server-side failure is counted.
 */
public final class GWAWSCircuitBreaker {

    private GWAWSCircuitBreaker() {
    }

    public static <T> T execute(Supplier<T> call, EventCountCircuitBreaker breaker) {
        if (!breaker.checkState()) {
            throw new GWException("The storage service is not available; try again later.");
        }
        try {
            return call.get();
        } catch (AmazonServiceException e) {
            if (e.getErrorType() == AmazonServiceException.ErrorType.Service) {
                breaker.incrementAndCheckState();
            }
            throw e;
        }
    }
}
