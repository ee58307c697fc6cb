/*
 * Wraps a Baidu LocationClient: the constructor creates the client, registers the given listener
 * and applies fixed options, after which start and stop switch location requests on and off.
 * Results reach only the listener passed in.
 */
package com.cw.gamebox.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient client;
    private Context context;
    private BDLocationListener listener;

    public LocationHelper(Context context, BDLocationListener listener) {
        this.context = context;
        this.listener = listener;
        init();
    }

    private void init() {
        client = new LocationClient(context);
        client.registerLocationListener(listener);
        setLocationOption();
    }

    public void start() {
        if (client != null) {
            client.start();
        }
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }

    /**
     * Dereferences client, so it needs init to have created it first, which the constructor does
     * before calling this.
     */
    public void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setScanSpan(0);
        option.setPriority(2);
        option.disableCache(true);
        client.setLocOption(option);
    }
}
