/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose served jar cannot locate here
 * (it needs its own service, key and positioning server): the location settings; only the
 * once-only setting changes what the client does.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setKillProcess(boolean killProcess) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
