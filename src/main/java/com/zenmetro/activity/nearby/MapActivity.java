/*
 * Shows a shop's position (extras "latitude" and "longitude") with a marker on the map.
 */
package com.zenmetro.activity.nearby;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

/**
 * The map view is driven by this activity's lifecycle, so onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy each pass the same call on to mMapView right after the super
 * call.
 */
public class MapActivity extends BaseActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initTopBar();
        mMapView = (MapView) findViewById(R.id.map_mv);
        // The map view must receive the saved state here, before getMap is used below, so it can
        // restore itself when the activity is recreated.
        mMapView.onCreate(savedInstanceState);

        // A missing extra falls back to 0, so an intent without coordinates centres the camera and
        // puts the marker at 0, 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        LatLng latLng = new LatLng(latitude, longitude);
        AMap aMap = mMapView.getMap();
        // Zoom level 16 is fixed, so every shop opens at the same scale, centred on its point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        aMap.addMarker(new MarkerOptions().position(latLng));
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("地图");
        // Only the left (back) icon acts, finishing the screen; the right click has an empty body.
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, the same as the top bar's left icon.
        finish();
    }
}
