package com.example.ewansocialsdk.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The share SDK's activities that are created and not yet destroyed.
 */
public class ActivityRegistry {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void register(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
