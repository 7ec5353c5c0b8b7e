/*
 * Shows the message screen from its layout under a top bar titled "消息". The left button closes the
 * screen and the right button does nothing, since rightClick is empty.
 */
package com.zenmetro.activity.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

/**
 * Desc:    消息
 */
public class MessageActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_message);
        initTopBar();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("消息");
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                MessageActivity.this.finish();
            }
            @Override
            public void rightClick() {}
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly, the same as the top bar's left button.
        finish();
    }
}
