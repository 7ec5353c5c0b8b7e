/*
 * Declares an activity that adds no members to BaseActivity.
 */
package com.zenmetro.activity.home;

import com.zenmetro.activity.BaseActivity;

public class SearchProductActivity extends BaseActivity {
}
