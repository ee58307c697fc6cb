/*
 * Callback interface that delivers a single String result to its implementer.
 */
package com.cw.gamebox.ui;

public interface StringResultListener {
    void onResult(String value);
}
