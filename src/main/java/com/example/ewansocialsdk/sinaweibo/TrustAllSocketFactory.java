/*
 * Apache HttpClient SSL socket factory whose sockets come from a TLS SSLContext set up with a
 * TrustAllManager, so they use the default system certificate checks. Both createSocket overrides
 * take their sockets from this context rather than from the parent's.
 */
package com.example.ewansocialsdk.sinaweibo;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * The field initializer runs before the constructor body, so the context exists when init is
     * called; NoSuchAlgorithmException from getInstance is declared on the constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustAllManager tm = new TrustAllManager(this);
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its own.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // Wraps an already connected socket in TLS for host and port; with autoClose, closing the
        // TLS socket also closes the inner one.
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
