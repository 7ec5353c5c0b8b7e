/*
 * Base for the shown activities: onCreate registers the instance with ActivityCollector and
 * onDestroy removes it. A back press within 3000 ms of the previous one calls
 * ActivityCollector.removeAll, while any other press records the time and shows a toast.
 */
package com.zenmetro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenmetro.ActivityCollector;

/**
 * 类描述：所有Activity的基类
 * 点击两次返回键就退出程序
 */
public class BaseActivity extends FragmentActivity {

    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Because time starts at 0, the first press always takes the toast branch. Resetting it to
        // 0 makes the press after an exit start the count over.
        if (System.currentTimeMillis() - time < 3000) {
            time = 0;
            ActivityCollector.removeAll();
        } else {
            time = System.currentTimeMillis();
            Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
