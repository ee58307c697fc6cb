/*
 * Wraps one Apache HttpClient that has pooled connections, 60-second timeouts, redirects turned
 * on, a fixed user agent and an interceptor tied back to this object. HTTPS sockets come from
 * TlsSocketFactory. It connects a plain socket, layers TLS over it, runs the handshake and checks
 * the host name before the pool may use the connection. dumpRequest turns a request into a curl
 * command line. It leaves out credential headers unless asked to include them, and it inlines only
 * small bodies that can be read again.
 */
package com.cw.download.manager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Http client with reasonable defaults (timeouts, user agent, redirects) that can dump each
 * request it sends to a {@link TaggedLogger} as a curl command.
 */
public final class HttpRequestLogger {

    // Default connection and socket timeout of 60 seconds.
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final CloseableHttpClient delegate;

    /** Where requests are dumped; null while curl logging is off. */
    volatile TaggedLogger logger;

    private HttpRequestLogger(String userAgent) {
        // The connect timeout bounds TCP setup, and the socket timeout bounds each wait for data,
        // both at 60 seconds.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .setRedirectsEnabled(true)
                .build();
        // The sockets are made here rather than by httpclient's SSLConnectionSocketFactory, whose
        // org.apache.http.conn.ssl relatives the Android framework ships in older versions.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory())
                .build();
        // addInterceptorFirst puts the logging interceptor ahead of the client's built-in request
        // interceptors, so it sees the request before those add their own headers, such as the
        // user agent.
        this.delegate = HttpClientBuilder.create()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .addInterceptorFirst(new RequestLogInterceptor(this))
                .build();
    }

    /** TLS sockets from the platform's default factory, checked with its default host name verifier. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // The socket is plain and unconnected. TLS is added only after connectSocket has
            // connected it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The socket the connection manager passes in is reused when there is one.
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                // Binding to a local address must happen before connect.
                sock.bind(localAddress);
            }
            // A connectTimeout of 0 means no limit, as defined by java.net.Socket.
            sock.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on, so the verifier below checks
            // the name the certificate must match.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the TCP socket under it.
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            // The handshake runs before verification so that the session carries the peer
            // certificates. A failed handshake throws an IOException out of this method.
            sslSocket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
                // On a mismatch the socket is closed before the exception, so the connection never
                // reaches the pool.
                sslSocket.close();
                throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
            }
            return sslSocket;
        }
    }

    /**
     * Create a new HttpClient with reasonable defaults.
     *
     * @param userAgent to report in your HTTP requests
     */
    public static HttpRequestLogger newInstance(String userAgent) {
        // Each call builds a separate client with its own connection pool, which close() shuts
        // down.
        return new HttpRequestLogger(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // The caller must consume or close the response entity so the pooled connection is
        // released for reuse.
        return delegate.execute(request);
    }

    /** Release resources associated with this client. */
    public void close() {
        try {
            // After this, the pool is shut down and later execute calls fail.
            delegate.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates a cURL command equivalent to the given request.
     */
    static String dumpRequest(HttpUriRequest request, boolean logAuthToken) {
        StringBuilder builder = new StringBuilder();
        builder.append("curl ");
        // add in the method
        builder.append("-X ");
        builder.append(request.getMethod());
        builder.append(" ");
        for (Header header : request.getAllHeaders()) {
            // Authorization and Cookie are skipped by exact, case-sensitive name unless
            // logAuthToken is true.
            if (!logAuthToken
                    && (header.getName().equals("Authorization") ||
                        header.getName().equals("Cookie"))) {
                continue;
            }
            builder.append("--header \"");
            // For the common header classes, toString gives "Name: value", which is quoted as a
            // single curl argument.
            builder.append(header.toString().trim());
            builder.append("\" ");
        }
        builder.append("\"");
        builder.append(request.getURI());
        builder.append("\"");

        // Only requests that carry an entity, such as POST or PUT, and only repeatable entities
        // are read, so dumping does not use up a body stream the real send still needs.
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null && entity.isRepeatable()) {
                // getContentLength is negative when the length is unknown, so such bodies are
                // inlined too. A 200-byte body is inlined, while a 1024-byte body gets the marker.
                if (entity.getContentLength() < 1024) {
                    try {
                        builder.append(" --data-ascii \"")
                                .append(EntityUtils.toString(entity))
                                .append("\"");
                    } catch (IOException e) {
                        // A read error falls back to the same marker used for large bodies.
                        builder.append(" [TOO MUCH DATA TO INCLUDE]");
                    }
                } else {
                    builder.append(" [TOO MUCH DATA TO INCLUDE]");
                }
            }
        }
        return builder.toString();
    }
}
