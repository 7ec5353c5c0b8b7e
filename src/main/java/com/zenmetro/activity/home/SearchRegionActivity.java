/*
 * Shows the shops of one region, given in the "Region" extra, as a three-column grid loaded page
 * by page from the queryShopByConditions endpoint. The ShopCondition sc holds the filter (region,
 * locale and an optional business scope) plus start/limit paging, and Gson serializes it for each
 * POST. The reply comes back through mHandler, and doSearchRegionData parses it into searchShops,
 * which the adapter renders. Scrolling to the last fully visible item moves start forward by limit
 * while more results remain. Choosing a classification from the popup menu restarts paging at zero
 * with the new scope.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.nearby.NearbyClassifyActivity;
import com.zenmetro.adapter.home.SearchRegionAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.SearchShop;
import com.zenmetro.entity.home.ShopCondition;
import com.zenmetro.utils.StrUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营区域页面
 */
public class SearchRegionActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    @Bind(R.id.search_region_back_img_btn)
    ImageButton mBackImgBtn;
    @Bind(R.id.search_region_city_tv)
    TextView mCityTV;
    @Bind(R.id.search_region_search_ll)
    LinearLayout mSearchLL;
    @Bind(R.id.search_region_more_img_btn)
    ImageButton mMoreImgBtn;
    @Bind(R.id.search_region_content_rv)
    RecyclerView mContentRV;

    private SearchRegionAdapter mSRAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Total number of matching shops as last reported by the server, compared with start + limit
     * to decide whether another page exists; it stays zero until the first reply.
     */
    private int totalCount;
    /**
     * Shops loaded so far across all pages: replaced by a fresh list when a page at start 0
     * arrives and appended to otherwise, and indexed by position in the item click listener.
     */
    private List<SearchShop> searchShops = new ArrayList<SearchShop>();
    private String getQueryShopByConditions = HttpUrlConstant.getHttpMethod("appShop/queryShopByConditions.do");

    /**
     * Query sent with every request: region and locale are set once in initData, bizScope after a
     * classification is chosen, and start and limit just before each send.
     */
    private ShopCondition sc = new ShopCondition();
    /**
     * Offset of the next page, moved forward by limit when scrolling reaches the end and reset to
     * 0 when the filter changes.
     */
    private int start = 0;
    private int limit = 20;
    /**
     * The what code attached to search replies, which handleMessage uses to route the response
     * bytes.
     */
    private final int MESSAGE_SEARCH_REGION = 0;
    private final int REQUESTCODE_CLASSIFY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search_region);

        ButterKnife.bind(this);

        initData();
    }

    /**
     * Requires a non-empty "Region" extra; without one the activity finishes before the list or
     * any request is created, so initView and the first fetch run only for a valid region.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("Region")) {
            String region = intent.getStringExtra("Region");
            if (!StrUtil.isNull(region)) {
                sc.setRegion(region);
                sc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);

                initView();

                getSearchRegionData();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initView() {
        // Three shops per row; the scroll listener below uses this same manager to find the last
        // visible position.
        gridLayoutManager = new GridLayoutManager(this, 3);
        mContentRV.setLayoutManager(gridLayoutManager);
        mContentRV.setHasFixedSize(true);
        // The adapter starts with the empty field list, and later pages reach it through
        // setSearchShops in doSearchRegionData.
        mSRAdapter = new SearchRegionAdapter(this, searchShops);
        mContentRV.setAdapter(mSRAdapter);
        mSRAdapter.setOnItemClickListener(new SearchRegionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchRegionActivity.this, ShopActivity.class);
                intent.putExtra("ShopTarget", searchShops.get(position).getDomain());
                intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The check runs only once scrolling stops, so a fling triggers at most one page
                // request when it settles at the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = gridLayoutManager.getItemCount();
                    if (lastPosition == itemCount - 1) {
                        // Example with limit 20 and totalCount 45: at start 0, 45 - 20 = 25 > 0,
                        // so start becomes 20; at start 20, 5 > 0, so start becomes 40; at start
                        // 40, 45 - 60 < 0, so no further request is made. Before any reply
                        // totalCount is 0, so no extra page is requested.
                        if (totalCount - (start + limit) > 0) {
                            start = start + limit;
                            getSearchRegionData();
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

    private void getSearchRegionData() {
        try {
            // Paging values are copied into sc right before serializing, so each POST carries the
            // current offset.
            sc.setStart(start);
            sc.setLimit(limit);
            // mHandler and MESSAGE_SEARCH_REGION are handed over so the reply is routed back to
            // handleMessage with that code; an IOException here is only logged and no page
            // arrives.
            Zenmetro.mZenmetroRequestUtil.postRequest(getQueryShopByConditions, new Gson().toJson(sc), mHandler, MESSAGE_SEARCH_REGION);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doSearchRegionData(byte[] bytes) {
        try {
            // Expects a root object holding totalCount and a shopInfos array; missing or null keys
            // are skipped rather than treated as errors, and a JSONException is only logged.
            JSONObject resultJO = new JSONObject(new String(bytes));
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONObject rootJO = resultJO.getJSONObject("root");
                if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
                    totalCount = rootJO.getInt("totalCount");
                }
                if (rootJO.has("shopInfos") && !rootJO.isNull("shopInfos")) {
                    // A page at offset 0 starts a new list, so a first load or a new
                    // classification replaces earlier results instead of appending to them.
                    if (start == 0) {
                        searchShops = new ArrayList<SearchShop>();
                    }
                    JSONArray shopInfosJA = rootJO.getJSONArray("shopInfos");
                    for (int i = 0; i < shopInfosJA.length(); i++) {
                        JSONObject shopInfoJO = shopInfosJA.getJSONObject(i);

                        SearchShop searchShop = new Gson().fromJson(shopInfoJO.toString(), SearchShop.class);

                        // The regionPath array is flattened into one comma-separated string, so
                        // ["a","b","c"] becomes "a,b,c" and an empty array gives an empty string.
                        if (shopInfoJO.has("regionPath") && !shopInfoJO.isNull("regionPath")) {
                            JSONArray regionPathJA = shopInfoJO.getJSONArray("regionPath");
                            String rp = "";
                            for (int j = 0; j < regionPathJA.length(); j++) {
                                if (j > 0) {
                                    rp += ",";
                                }
                                rp += regionPathJA.getString(j);
                            }
                            searchShop.setRegionPaths(rp);
                        }

                        searchShops.add(searchShop);
                    }
                }
            }
            // The adapter is handed the list again because searchShops may have been replaced by a
            // new instance above.
            mSRAdapter.setSearchShops(searchShops);
            mSRAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.search_region_back_img_btn, R.id.search_region_search_ll, R.id.search_region_more_img_btn})
    public void onClick(View v) {
        Intent intent = null;
        // Only the search row sets intent; back and more act directly, so the shared startActivity
        // below runs only for search.
        switch (v.getId()) {
            case R.id.search_region_back_img_btn:
                finish();
                break;
            case R.id.search_region_search_ll:
                intent = new Intent(this, SearchActivity.class);
                break;
            case R.id.search_region_more_img_btn:
                initMore();
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void initMore() {
        // A new popup, anchored to the more button, is built on every tap.
        PopupMenu mPopupMenu = new PopupMenu(this, mMoreImgBtn);
        mPopupMenu.getMenuInflater().inflate(R.menu.search_region_more_popup_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        try {
            // Force the popup menu to show item icons via its private helper
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopupMenu);
            mHelper.setForceShowIcon(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mPopupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Home starts MainActivity and closes this screen.
            case R.id.search_region_top_more_home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.search_region_top_more_classify:
                Intent intent1 = new Intent(this, NearbyClassifyActivity.class);
                // Started for a result so that onActivityResult can apply the chosen
                // classification.
                startActivityForResult(intent1, REQUESTCODE_CLASSIFY);
                break;
            case R.id.search_region_top_more_message:
                Intent intent2 = new Intent(this, MessageActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
        // Returning true marks every item as handled, including ones no case matches.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_CLASSIFY:
                if (resultCode == RESULT_OK) {
                    String classify = data.getStringExtra("Classify");
                    // Resetting start to 0 makes doSearchRegionData replace the list with the
                    // filtered results, while the region set in initData stays in the query.
                    start = 0;
                    sc.setBizScope(classify);
                    getSearchRegionData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Created while the activity is constructed on the main thread, so replies are parsed and the
     * adapter is updated on that thread's looper.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SEARCH_REGION:
                    // msg.obj holds the raw response body as a byte array; a failed request brings
                    // none.
                    if (msg.arg1 != Zenmetro.FAILURE) {
                        doSearchRegionData((byte[]) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
}
