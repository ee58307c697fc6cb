/*
 * Template for I/O work run as a Callable: call runs compute, turns an IOException into
 * IoRuntimeException, and runs finish in a finally block whether or not compute succeeded.
 */
package com.example.ewansocialsdk.callback;

import java.io.IOException;
import java.util.concurrent.Callable;

public abstract class IoTask implements Callable {

    protected IoTask() {
    }

    @Override
    public Object call() {
        // Set when compute() failed with an I/O error, so a failure in finish() does not mask it
        boolean thrown = false;
        try {
            return compute();
        } catch (final IoRuntimeException e) {
            thrown = true;
            throw e;
        } catch (final IOException e) {
            thrown = true;
            throw new IoRuntimeException(e);
        } finally {
            try {
                finish();
            } catch (final IOException e) {
                // A finish error is raised only when compute did not fail with an I/O error;
                // otherwise the compute error wins and the finish error is dropped.
                if (!thrown)
                    throw new IoRuntimeException(e);
            }
        }
    }

    protected abstract Object compute() throws IOException;

    protected abstract void finish() throws IOException;
}
