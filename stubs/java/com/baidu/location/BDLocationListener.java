/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location, not served by any
 * registry): receives the fixes of a LocationClient. Only the members this project calls. The
 * stand-in LocationClient delivers a fix only when the system properties
 * gamebox.location.longitude and gamebox.location.latitude are set; otherwise it reports none.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
