/*
 * Wraps a RequestBody so that uploads report progress. writeTo places a counting ForwardingSink
 * between the wrapped body and OkHttp's sink. Each chunk written adds to a running total, which
 * goes to the listener on the thread doing the write.
 */
package com.cw.gamebox.common;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装一个 RequestBody，写出时把已写字节数和总长度报给 listener（在写请求的线程上调用）。
 */
public class ProgressRequestBody extends RequestBody {

    /** 上传进度 */
    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The total is read once per write. It is whatever the wrapped body reports, so an unknown
        // length is passed through as reported.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counts only after super.write returns, so the reported bytes have already been
                // handed on. For example, three 8192-byte chunks report 8192, 16384 and 24576
                // against the same total.
                written += byteCount;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
        });
        body.writeTo(counting);
        // Needed because Okio.buffer holds bytes. Without the flush, the tail of the body could
        // stay buffered and never reach OkHttp's sink.
        counting.flush();
    }
}
