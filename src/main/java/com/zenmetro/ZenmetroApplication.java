/*
 * Initializes LitePal with this application when the process starts, before any activity's
 * onCreate.
 */
package com.zenmetro;

import android.app.Application;

import org.litepal.LitePalApplication;

public class ZenmetroApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        LitePalApplication.initialize(this);
    }
}
