package com.example.ewansocialsdk.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.example.ewansocialsdk.util.AppConfig;

/**
 * A small HTTP request over HttpURLConnection: multipart form fields and files are written as they
 * are added, code() sends the request and body() reads the answer. I/O errors are thrown as
 * IoRuntimeException.
 */
public class HttpRequest2 {

    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CRLF = "\r\n";
    private static final String BOUNDARY = "00content0boundary00";

    private final URL url;
    private final String requestMethod;
    private HttpURLConnection connection;
    private EncodingOutputStream output;
    private boolean multipart;

    /** Size of the buffer used to copy streams. */
    int bufferSize = 8192;

    public HttpRequest2(final CharSequence url, final String method) {
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new IoRuntimeException(e);
        }
        this.requestMethod = method;
    }

    public static HttpRequest2 post(final CharSequence url) {
        return new HttpRequest2(url, "POST");
    }

    /** An empty or null charset name means UTF-8. */
    static String normalizeCharset(final String charset) {
        if (charset != null && charset.length() > 0)
            return charset;
        return CHARSET_UTF8;
    }

    private HttpURLConnection getConnection() throws IOException {
        if (connection == null) {
            connection = HttpConnectionFactory.DEFAULT.openConnection(url);
            connection.setRequestMethod(requestMethod);
            connection.setConnectTimeout(AppConfig.connectTimeout);
            connection.setReadTimeout(AppConfig.readTimeout);
        }
        return connection;
    }

    private void startPart() throws IOException {
        if (!multipart) {
            multipart = true;
            getConnection().setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            getConnection().setDoOutput(true);
            output = new EncodingOutputStream(getConnection().getOutputStream(), CHARSET_UTF8, bufferSize);
            output.writeString("--" + BOUNDARY + CRLF);
        } else
            output.writeString(CRLF + "--" + BOUNDARY + CRLF);
    }

    private void writePartHeader(final String name, final String filename, final String contentType)
            throws IOException {
        final StringBuilder header = new StringBuilder();
        header.append("Content-Disposition: form-data; name=\"").append(name);
        if (filename != null)
            header.append("\"; filename=\"").append(filename);
        header.append('"').append(CRLF);
        if (contentType != null)
            header.append("Content-Type: ").append(contentType).append(CRLF);
        header.append(CRLF);
        output.writeString(header.toString());
    }

    /** Adds a form field part. */
    public HttpRequest2 addField(final String name, final String value) {
        try {
            startPart();
            writePartHeader(name, null, null);
            output.writeString(value);
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
        return this;
    }

    /** Adds a file part with the stream's content; the stream is closed after it is copied. */
    public HttpRequest2 addFile(final String name, final String filename, final String contentType,
            final InputStream part) {
        try {
            startPart();
            writePartHeader(name, filename, contentType);
            copy(part, output);
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
        return this;
    }

    private HttpRequest2 copy(final InputStream input, final OutputStream output) {
        return (HttpRequest2) new CopyStreamTask(this, input, true, input, output).call();
    }

    /** Ends the multipart body, if any, and closes the request's output. */
    private void closeOutput() throws IOException {
        if (output == null)
            return;
        if (multipart)
            output.writeString(CRLF + "--" + BOUNDARY + "--" + CRLF);
        output.close();
        output = null;
    }

    /** Sends the request, if not sent yet, and returns the response status code. */
    public int code() {
        try {
            closeOutput();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
    }

    /** The response body, decoded with the charset the response names (UTF-8 if none). */
    public String body() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream stream;
            if (code() < HttpURLConnection.HTTP_BAD_REQUEST)
                stream = getConnection().getInputStream();
            else {
                stream = getConnection().getErrorStream();
                if (stream == null)
                    stream = getConnection().getInputStream();
            }
            copy(stream, bytes);
            return bytes.toString(normalizeCharset(charset()));
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
    }

    /** The charset parameter of the response's Content-Type, or null. */
    private String charset() throws IOException {
        final String contentType = getConnection().getHeaderField("Content-Type");
        if (contentType == null)
            return null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.regionMatches(true, 0, "charset=", 0, 8))
                return param.substring(8).replace("\"", "");
        }
        return null;
    }
}
