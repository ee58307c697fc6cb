/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location, not served by any
 * registry): the options of a LocationClient. Only the members this project calls; the stand-in
 * client reads only the scan span. It delivers a fix only when the system properties
 * gamebox.location.longitude and gamebox.location.latitude are set; otherwise it reports none.
 */
package com.baidu.location;

public class LocationClientOption {

    private String coorType;
    private String serviceName;
    private boolean poiExtraInfo;
    private String addrType;
    private int scanSpan;
    private int priority;
    private boolean disableCache;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        this.poiExtraInfo = poiExtraInfo;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    /** Milliseconds between fixes; below 1000 means a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    int getScanSpan() {
        return scanSpan;
    }
}
