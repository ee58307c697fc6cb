/*
 * Buffered output stream that can also write strings, encoding them with the charset named at
 * construction after HttpRequest2 normalizes the name.
 */
package com.example.ewansocialsdk.callback;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class EncodingOutputStream extends BufferedOutputStream {
    private final CharsetEncoder encoder;

    public EncodingOutputStream(final OutputStream out, final String charsetName, final int bufferSize) {
        super(out, bufferSize);
        encoder = Charset.forName(HttpRequest2.normalizeCharset(charsetName)).newEncoder();
    }

    public EncodingOutputStream writeString(final String value) throws IOException {
        // encode returns a buffer whose backing array can be larger than its content, so only
        // bytes up to limit are written.
        final ByteBuffer bytes = encoder.encode(CharBuffer.wrap(value));
        super.write(bytes.array(), 0, bytes.limit());
        return this;
    }
}
