/*
 * Lists a brand's branch shops and lets the user narrow them by region. initData reads the Brand
 * and issues a GET for the first page. Replies arrive on mHandler, which sends code 0 to
 * doBrandBranchData and code 1 to doBrandRegionBranchData; both fill tempShops and refresh
 * BrandBranchAdapter. The top bar's popup menu can start BrandRegionActivity for a result, and a
 * successful result resets start and posts a region-filtered query. Scrolling to the end loads
 * more pages, of the chosen region once one is picked, while totalCount allows, and tapping a shop
 * opens ShopActivity.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.BrandBranchAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.home.TempShop;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：查看品牌的分店
 */
public class BrandBranchActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Set in initData; falls back to a Brand from the no-argument constructor when the intent has
     * no "Brand" extra.
     */
    private Brand mBrand = null;
    private RecyclerView mContentRV;
    private BrandBranchAdapter mBBAdapter;
    private PopupMenu mPopupMenu;
    private LinearLayoutManager llm;

    /**
     * start is the offset of the page being requested and limit the page size; both go out with
     * every query, and start 0 makes the next reply replace tempShops.
     */
    private int start = 0;
    private int limit = 20;

    /**
     * Read from root.totalCount by doBrandBranchData and doBrandRegionBranchData; the scroll
     * listener compares it with start + limit.
     */
    private int totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_brand_branch);
        initTopBar();
        // The reply handlers use mBBAdapter, which initView creates only after initData has sent
        // the first request.
        initData();
        initView();
    }

    private void initTopBar() {
        final TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        // The popup is anchored to this layout, captured once here and passed to initMore on each
        // right click.
        final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("分店");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_more));
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                BrandBranchActivity.this.finish();
            }

            @Override
            public void rightClick() {
                initMore(mRightLinearLayout);
            }
        });
    }

    private void initMore(LinearLayout mRightLinearLayout) {
        // The menu is built and wired only on the first tap; later taps just show the same
        // instance.
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, mRightLinearLayout);
            mPopupMenu.getMenuInflater().inflate(R.menu.brand_branch_top_more_popup_menu, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(this);
            // 通过反射让弹出菜单显示图标
            try {
                // Reads the private mPopup field of the support PopupMenu to force icons. If the
                // field is missing or inaccessible, the error is printed and the menu still shows,
                // without forced icons.
                Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopupMenu);
                mHelper.setForceShowIcon(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mPopupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.brand_branch_top_more_message:
                Intent mIntent = new Intent(this, MessageActivity.class);
                startActivity(mIntent);
                break;
            // Home opens MainActivity and also closes this screen, while the message entry leaves
            // it on the back stack.
            case R.id.brand_branch_top_more_home:
                Intent mIntent1 = new Intent(this, MainActivity.class);
                startActivity(mIntent1);
                finish();
                break;
            // REQUEST_CODE 0 ties the region picker's result to onActivityResult.
            case R.id.brand_branch_top_more_region:
                Intent mIntent2 = new Intent(this, BrandRegionActivity.class);
                startActivityForResult(mIntent2, REQUEST_CODE);
                break;
        }
        return true;
    }

    private void initView() {
        mContentRV = (RecyclerView) findViewById(R.id.brand_branch_content_rv);
        llm = new LinearLayoutManager(this);
        mContentRV.setLayoutManager(llm);
        mContentRV.setHasFixedSize(true);
        mContentRV.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        mBBAdapter = new BrandBranchAdapter(this);
        mBBAdapter.setOnItemClickListener(new BrandBranchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent mIntent = new Intent(BrandBranchActivity.this, ShopActivity.class);
                // Looks up the shop by adapter position in tempShops, the same list each refresh
                // passes to setTempShops. The shop's domain and TargetType 0 go to ShopActivity.
                mIntent.putExtra("ShopTarget", tempShops.get(position).getDomain());
                mIntent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(mIntent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mContentRV.setAdapter(mBBAdapter);
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops on the last item, e.g. totalCount 30 and start 0, 30-20=10
                // is positive, so start becomes 20 and the next page is fetched; at start 20,
                // 30-40 is negative and nothing more loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = llm.findLastCompletelyVisibleItemPosition();
                    int itemCount = llm.getItemCount();
                    if (lastPosition == (itemCount - 1)) {
                        if ((totalCount - (start + limit)) > 0) {
                            start = start + limit;
                            if (StrUtil.isNull(regionPath)) {
                                getBrandBranchData();
                            } else {
                                getBrandRegionBranchPage();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initData() {
        Intent data = getIntent();
        if (data.hasExtra("Brand")) {
            mBrand = (Brand) data.getSerializableExtra("Brand");
        } else {
            mBrand = new Brand();
        }
        // First page, with start still 0.
        getBrandBranchData();
    }

    /**
     * 取得品牌所有分店
     */
    private String getQueryBmShops;
    /**
     * Reply codes for mHandler: 0 for the brand query, MESSAGE_BRAND_REGION (1) for the region
     * query.
     */
    private final int MESSAGE_BRAND_BRANCH = 0;
    /**
     * Stays null until a reply with start 0 arrives and creates it.
     */
    private List<TempShop> tempShops;

    private void getBrandBranchData() {
        // The URL is rebuilt on every call because it carries bmID, the current start and limit,
        // and the system language.
        getQueryBmShops = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBmShops(mBrand.getBmID(), start, limit, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBmShops, mHandler, MESSAGE_BRAND_BRANCH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doBrandBranchData(byte[] bytes) {
        try {
            if (start == 0) {
                tempShops = new ArrayList<>();
            }
            JSONObject resultJO = new JSONObject(new String(bytes));
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONObject rootJO = resultJO.getJSONObject("root");
                if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
                    totalCount = rootJO.getInt("totalCount");
                }
                if (rootJO.has("shopList") && !rootJO.isNull("shopList")) {
                    JSONArray shopListJA = rootJO.getJSONArray("shopList");
                    for (int i = 0; i < shopListJA.length(); i++) {
                        JSONObject shopListJO = shopListJA.getJSONObject(i);
                        TempShop tempShop = new Gson().fromJson(shopListJO.toString(), TempShop.class);
                        tempShops.add(tempShop);
                    }
                }
            }
            // Unlike the brand grid, the adapter is refreshed even when the reply lacks a root
            // object.
            mBBAdapter.setTempShops(tempShops);
            mBBAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, so its callbacks run on the main thread. The
     * region parser's JSONException is caught here because that method declares it rather than
     * catching it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BRAND_BRANCH:
                    // A failed request brings no reply to parse.
                    if (msg.arg1 != Zenmetro.FAILURE) {
                        doBrandBranchData((byte[]) msg.obj);
                    }
                    break;
                case MESSAGE_BRAND_REGION:
                    try {
                        doBrandRegionBranchData((byte[]) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    });

    private final int REQUEST_CODE = 0;
    /**
     * Region chosen in BrandRegionActivity; empty until a result arrives.
     */
    private String regionPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only RESULT_OK is handled; a cancelled picker leaves the region, the paging
                // offset and the list as they were.
                if (resultCode == RESULT_OK) {
                    String region = data.getStringExtra("Region");
                    regionPath = region;
                    Log.e("MainActivity", "选择地区：" + region);

                    // start goes back to 0 so the filtered reply replaces the current list instead
                    // of appending to it.
                    start = 0;
                    getBrandRegionBranchPage();
                }
                break;
        }
    }

    /**
     * The region query for the current start, from the picked region or from scrolling on in it.
     */
    private void getBrandRegionBranchPage() {
        try {
            getBrandRegionBranchData();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 【品牌】根据地区查询品牌分店
     */
    private final int MESSAGE_BRAND_REGION = 1;

    private void getBrandRegionBranchData() throws IOException, JSONException {
        // Builds the condition object with bmID, regionPath and locale. It travels as the
        // conditionStr form field, next to start and limit sent as decimal strings such as "0" and
        // "20"; org.json's put drops a key whose value is null.
        JSONObject resultJO = new JSONObject();
        resultJO.put("bmID", mBrand.getBmID());
        resultJO.put("regionPath", regionPath);
        resultJO.put("locale", Zenmetro.SYSTEM_CURRENT_LANGUAGE);
        Map<String, String> map = new HashMap<>();
        map.put("start", "" + start);
        map.put("limit", "" + limit);
        map.put("conditionStr", resultJO.toString());
        String getQueryShopByConditions = HttpUrlConstant.getHttpMethod("appBrand/queryBmShopsByConditions.do");
        // Posted as text fields under MESSAGE_BRAND_REGION, so the reply is parsed by
        // doBrandRegionBranchData.
        Zenmetro.mZenmetroRequestUtil.postTextRequest(getQueryShopByConditions, map, mHandler, MESSAGE_BRAND_REGION);
    }

    private void doBrandRegionBranchData(byte[] bytes) throws JSONException {
        if (start == 0) {
            tempShops = new ArrayList<>();
        }
        // Items are added only when the bytes are non-empty, form valid JSON and resMsg is exactly
        // "0". For example, a reply with resMsg "1" and start 0 leaves an empty list, which is
        // still pushed to the adapter below.
        if (!StrUtil.isByteNull(bytes) && !StrUtil.isNull(new String(bytes))) {
            if (StrUtil.isJson(new String(bytes))) {
                JSONObject resultJO = new JSONObject(new String(bytes));
                if (resultJO.has("resMsg") && !resultJO.isNull("resMsg")) {
                    String resMsg = resultJO.getString("resMsg");
                    if ("0".equals(resMsg)) {
                        if (resultJO.has("root") && !resultJO.isNull("root")) {
                            JSONObject rootJO = resultJO.getJSONObject("root");
                            if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
                                totalCount = rootJO.getInt("totalCount");
                            }
                            if (rootJO.has("shopList") && !rootJO.isNull("shopList")) {
                                JSONArray shopListJA = rootJO.getJSONArray("shopList");
                                for (int i = 0; i < shopListJA.length(); i++) {
                                    JSONObject shopListJO = shopListJA.getJSONObject(i);
                                    TempShop tempShop = new Gson().fromJson(shopListJO.toString(), TempShop.class);
                                    tempShops.add(tempShop);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs whether or not any guard passed, so the adapter always shows the current tempShops.
        notifyDataSetChanged();
    }

    /**
     * Activity-level helper with the same name as the adapter method; it first hands tempShops to
     * the adapter, then asks it to redraw.
     */
    private void notifyDataSetChanged() {
        mBBAdapter.setTempShops(tempShops);
        mBBAdapter.notifyDataSetChanged();
    }

    /**
     * Plain finish instead of BaseActivity's double-press exit.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
