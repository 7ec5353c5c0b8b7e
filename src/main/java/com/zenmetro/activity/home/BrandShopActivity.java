/*
 * Shows a fixed screen from its layout only; it holds no state and sets up no data or listeners.
 */
package com.zenmetro.activity.home;

import android.os.Bundle;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;

/**
 * Desc:    品牌
 */
public class BrandShopActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_brand_shop);
    }
}
