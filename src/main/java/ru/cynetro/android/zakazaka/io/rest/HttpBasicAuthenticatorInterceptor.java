/*
 * A Spring RestTemplate request interceptor that forwards each request and its body to the next
 * step of the chain and returns that response as it comes. It adds no headers or credentials of
 * its own, and any IOException from the execution reaches the caller.
 */
package ru.cynetro.android.zakazaka.io.rest;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {
    public HttpBasicAuthenticatorInterceptor() {
        super();
    }

    /**
     * The byte array is the request body. Passing it to execute as received lets later
     * interceptors or the real request send it without change.
     */
    @Override
    public ClientHttpResponse intercept(HttpRequest httpRequest, byte[] bytes,
                                        ClientHttpRequestExecution clientHttpRequestExecution) throws IOException {
        // Passes the request through unchanged
        return clientHttpRequestExecution.execute(httpRequest, bytes);
    }
}
