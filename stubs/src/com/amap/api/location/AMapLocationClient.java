/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose served jar cannot locate here
 * (it needs its own service, key and positioning server): takes the fix from LocationManager's GPS
 * and network providers (the newest last known location, else the next update) and reports it on
 * the main thread, once when onceLocation is set, else on every update. No enabled provider or a
 * SecurityException is reported as a failure.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the real AMap SDK, which works out positions through its own positioning service, this
 * stub only relays fixes from Android's GPS and network providers. Those fixes keep the platform's
 * WGS-84 coordinates rather than the AMap SDK's GCJ-02 ones. The location mode, address and
 * kill-process options are ignored, and updates are requested at a fixed 2000 ms interval.
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        try {
            boolean enabled = false;
            Location last = null;
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    enabled = true;
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
            }
            if (!enabled) {
                post(new AMapLocation(13, "no location provider is enabled"));
                return;
            }
            if (last != null) {
                post(new AMapLocation(last));
                if (option.onceLocation) {
                    return;
                }
            }
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            post(new AMapLocation(12, "no location permission"));
        }
    }

    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(location);
            }
        });
    }

    private void report(AMapLocation location) {
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
