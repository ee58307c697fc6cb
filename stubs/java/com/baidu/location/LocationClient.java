/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, not served by any
 * registry). Only the members this project calls. It has no positioning of its own: after start()
 * it delivers one fix on the main thread to the registered listeners, read from the system
 * properties gamebox.location.longitude and gamebox.location.latitude, when both are set and are
 * numbers; otherwise it reports none. With a scan span of 1000 ms or more it repeats the fix at
 * that interval until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readFix();
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private static BDLocation readFix() {
        String longitude = System.getProperty("gamebox.location.longitude");
        String latitude = System.getProperty("gamebox.location.latitude");
        if (longitude == null || latitude == null) {
            return null;
        }
        try {
            return new BDLocation(Double.parseDouble(longitude.trim()), Double.parseDouble(latitude.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
