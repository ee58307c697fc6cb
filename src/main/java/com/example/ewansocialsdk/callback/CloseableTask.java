/*
 * Closes a resource when an IoTask finishes, flushing it first if it is Flushable; subclasses
 * supply only compute.
 */
package com.example.ewansocialsdk.callback;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public abstract class CloseableTask extends
        IoTask {

    private final Closeable closeable;

    private final boolean suppressCloseErrors;

    protected CloseableTask(final Closeable closeable,
            final boolean suppressCloseErrors) {
        this.closeable = closeable;
        this.suppressCloseErrors = suppressCloseErrors;
    }

    @Override
    protected void finish() throws IOException {
        final Closeable c = closeable;
        try {
            // If the flush fails, the resource is still closed and the flush IOException is
            // rethrown, with any close error dropped.
            if (c instanceof Flushable)
                ((Flushable) c).flush();
        } catch (IOException e) {
            try {
                c.close();
            } catch (IOException ignored) {
                // The flush error is the one reported
            }
            throw e;
        }

        // With suppressCloseErrors set, a failed close is swallowed; otherwise it propagates to
        // IoTask.call.
        if (suppressCloseErrors)
            try {
                c.close();
            } catch (IOException e) {
                // Ignored
            }
        else
            c.close();
    }
}
