/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose served jar cannot locate here
 * (it needs its own service, key and positioning server): a fix taken from android.location, or a
 * failure carrying a non-zero error code (12: no permission, 13: no provider enabled).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
