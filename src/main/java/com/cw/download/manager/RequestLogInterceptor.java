/*
 * Logs each outgoing HTTP request through HttpRequestLogger's TaggedLogger when that logger exists
 * and its tag is loggable.
 */
package com.cw.download.manager;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * A request interceptor to dump requests to a configurable logger.
 */
class RequestLogInterceptor implements HttpRequestInterceptor {
    final HttpRequestLogger requestLogger;

    RequestLogInterceptor(HttpRequestLogger dumper) {
        this.requestLogger = dumper;
    }
    @Override
    public void process(HttpRequest request, HttpContext ctx) {
        TaggedLogger logger = this.requestLogger.logger;
        // Checking isLoggable first avoids building the dump string when nothing would be written;
        // requests that are not HttpUriRequest are skipped.
        if (null != logger && logger.isLoggable()) {
            if (request instanceof HttpUriRequest) {
                String result = HttpRequestLogger.dumpRequest((HttpUriRequest) request, false);
                logger.println(result);
            }
        }
    }
}
