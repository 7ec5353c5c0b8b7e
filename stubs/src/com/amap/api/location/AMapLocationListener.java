/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose served jar cannot locate here
 * (it needs its own service, key and positioning server): the callback that receives each fix or
 * failure.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
