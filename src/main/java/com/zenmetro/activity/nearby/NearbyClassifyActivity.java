/*
 * Shows the categories held in Zenmetro.classifies as a vertical list and hands the chosen one
 * back to the activity that started it. onCreate sets up the top bar first and then the list. The
 * bar's back button finishes, and its more button opens a popup menu. Tapping a row returns
 * RESULT_OK with that row's description under the "Classify" extra. Pressing back also returns
 * RESULT_OK, with an empty string under the same key, so the caller gets a result either way.
 */
package com.zenmetro.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.adapter.nearby.NearbyClassifyAdapter;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NearbyClassifyActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Activity-owned copy of the global categories; the adapter and the row click handler both
     * index this same list, so their positions line up.
     */
    private List<Classify> classifies;
    private RecyclerView mContentRV;
    private NearbyClassifyAdapter mNCAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_classify);
        initTopBar();
        initView();
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("分类");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_more));

        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                initMore(mRightLinearLayout);
            }
        });
    }

    /**
     * Builds a new popup anchored to the top bar's right area on every press of the more button,
     * so nothing is cached between presses.
     */
    private void initMore(LinearLayout mRightLinearLayout) {
        PopupMenu mPopupMenu = new PopupMenu(this, mRightLinearLayout);
        mPopupMenu.getMenuInflater().inflate(R.menu.nearby_classify_top_more_popup_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        // Reads the support PopupMenu's private "mPopup" helper by reflection so that menu icons
        // are shown; if the field is absent or not accessible, the stack trace is printed and the
        // menu still opens without forced icons.
        try {
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper helper = (MenuPopupHelper) field.get(mPopupMenu);
            helper.setForceShowIcon(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mPopupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the message item sets an intent. Home finishes without calling setResult, so the
        // caller gets the Activity default of RESULT_CANCELED with no data, and any other id does
        // nothing.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.nearby_classify_top_more_home:
                finish();
                break;
            case R.id.nearby_classify_top_more_message:
                intent = new Intent(this, MessageActivity.class);
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
        return true;
    }

    private void initView() {
        mContentRV = (RecyclerView) findViewById(R.id.nearby_classify_content_rv);
        mContentRV.setLayoutManager(new LinearLayoutManager(this));
        mContentRV.setHasFixedSize(true);
        mContentRV.addItemDecoration(new DividerItemDecoration(NearbyClassifyActivity.this, DividerItemDecoration.VERTICAL_LIST));

        // Copies the global list so the adapter's list is separate from the list object in
        // Zenmetro.classifies.
        classifies = new ArrayList<Classify>();
        for (Classify classify : Zenmetro.classifies) {
            classifies.add(classify);
        }
        mNCAdapter = new NearbyClassifyAdapter(this, classifies);
        mNCAdapter.setOnItemClickListener(new NearbyClassifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent data = new Intent();
                // Returns only the description string, not the object; for example, tapping the
                // third row sends classifies.get(2).getDescription().
                data.putExtra("Classify", classifies.get(position).getDescription());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mContentRV.setAdapter(mNCAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // An empty string, not a cancel result, marks "no choice", so callers must test the
        // extra's value rather than the result code.
        data.putExtra("Classify", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
