/*
 * Abstraction for opening HttpURLConnections, so that how connections are created can be replaced;
 * DEFAULT opens them straight from the URL.
 */
package com.example.ewansocialsdk.callback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public interface HttpConnectionFactory {

    public static final HttpConnectionFactory DEFAULT = new DefaultHttpConnectionFactory();

    HttpURLConnection openConnection(URL url) throws IOException;

    HttpURLConnection openConnection(URL url, Proxy proxy)
            throws IOException;
}
