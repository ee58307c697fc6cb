/*
 * Unchecked wrapper that carries an IOException through code that cannot throw checked exceptions;
 * getCause and getIOException return the same wrapped exception.
 */
package com.example.ewansocialsdk.callback;

import java.io.IOException;

public class IoRuntimeException extends RuntimeException {
    @Override
    public Throwable getCause() {
        return getIOException();
    }

    public IoRuntimeException(IOException cause) {
        super(cause);
    }

    public IOException getIOException() {
        return(IOException) super.getCause();
    }

}
