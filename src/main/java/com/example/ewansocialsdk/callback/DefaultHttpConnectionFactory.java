/*
 * Default HttpConnectionFactory that opens connections straight from the URL, with or without a
 * proxy; a URL whose connection is not an HttpURLConnection makes the cast throw
 * ClassCastException.
 */
package com.example.ewansocialsdk.callback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

class DefaultHttpConnectionFactory implements
        HttpConnectionFactory {

    @Override
    public HttpURLConnection openConnection(URL url)
            throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpURLConnection openConnection(final URL url,
            final Proxy proxy) throws IOException {
        return(HttpURLConnection) url.openConnection(proxy);
    }
}
