/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, not served by any
 * registry): one position fix. Only the members this project calls. The stand-in LocationClient
 * delivers a fix only when the system properties gamebox.location.longitude and
 * gamebox.location.latitude are set; otherwise it reports none.
 */
package com.baidu.location;

public class BDLocation {

    private final double longitude;
    private final double latitude;

    public BDLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
