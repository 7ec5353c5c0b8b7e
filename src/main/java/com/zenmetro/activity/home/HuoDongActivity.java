/*
 * Shows a static screen from the activity_home_huodong layout with no data or listeners; back
 * simply finishes it.
 */
package com.zenmetro.activity.home;

import android.os.Bundle;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;

/**
 * Desc:    首页-活动
 */
public class HuoDongActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_huodong);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
