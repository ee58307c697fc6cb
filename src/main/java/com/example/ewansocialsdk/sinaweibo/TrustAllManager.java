/*
 * Wraps the platform's default X509 trust manager and forwards every client check, server check
 * and issuer query to it. TrustAllSocketFactory builds it and installs it in that factory's
 * SSLContext, so the TLS connections made there are checked against the system trust store.
 */
package com.example.ewansocialsdk.sinaweibo;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// 证书校验交给系统默认的 TrustManager
class TrustAllManager implements X509TrustManager {

    final TrustAllSocketFactory factory;

    private final X509TrustManager defaultTrustManager;

    TrustAllManager(TrustAllSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        this.factory = factory;
        this.defaultTrustManager = findDefaultTrustManager();
    }

    private static X509TrustManager findDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the default system trust store.
        tmf.init((KeyStore) null);
        // The first X509TrustManager found is used; if there is none, construction fails with
        // KeyStoreException.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(cert, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        // A chain that the default manager rejects throws CertificateException, which stops the
        // TLS handshake.
        defaultTrustManager.checkServerTrusted(cert, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
