package com.cw.download.manager;

import android.util.Log;

/**
 * Writes messages to the log under a tag and priority, and tells whether
 * that tag is loggable at that priority.
 */
class TaggedLogger {

    private String tag;
    private int priority;

    final boolean isLoggable() {
        return Log.isLoggable(this.tag, this.priority);
    }

    final void println(String msg) {
        Log.println(this.priority, this.tag, msg);
    }
}
