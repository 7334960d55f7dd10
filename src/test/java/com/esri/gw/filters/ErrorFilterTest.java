/*
 * Checks that ErrorFilter.generateJsonError, given a 500 HttpException, builds a JSON body that
 * leaves out the exception's message. The request is a dynamic proxy whose handler returns null
 * for every call, so no servlet container is involved, and the response argument is null.
 */
package com.esri.gw.filters;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import com.esri.gw.HttpException;

class ErrorFilterTest {
    @Test
    void anInternalErrorGivesTheGenericJsonErrorWithoutItsMessage() {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ErrorFilterTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);
        HttpException internal = new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Connection to the content database refused", new IllegalStateException());
        String body = ErrorFilter.generateJsonError(request, null, internal, false);
        assertFalse(body.contains("content database"), body);
    }
}
