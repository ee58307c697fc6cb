/*
 * Copies an input stream to an output stream in chunks, then lets CloseableTask flush and close
 * the given closeable; compute returns the request.
 */
package com.example.ewansocialsdk.callback;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class CopyStreamTask extends CloseableTask {
    final HttpRequest2 result;
    private final InputStream input;
    private final OutputStream output;

    CopyStreamTask(final HttpRequest2 request, final Closeable closeable,
            final boolean ignoreCloseExceptions, final InputStream input,
            final OutputStream output) {
        super(closeable, ignoreCloseExceptions);
        this.result = request;
        this.input = input;
        this.output = output;
    }

    @Override
    public Object compute() throws IOException {
        return copy();
    }

    public HttpRequest2 copy() throws IOException {
        // The chunk size comes from the request's bufferSize.
        int bufferSize = result.bufferSize;
        final byte[] buffer = new byte[bufferSize];
        int read;

        // read returns -1 only at end of stream, and each pass writes just the bytes read: an
        // 8192-byte buffer over 20000 bytes gives writes of 8192, 8192 and 3616.
        while ((read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);

        return result;
    }
}
