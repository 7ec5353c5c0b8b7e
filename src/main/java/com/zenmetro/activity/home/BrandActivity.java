/*
 * Shows brands in a three-column grid: onCreate sets up the top bar and list, then posts a
 * brand-search request whose reply comes back on mHandler as bytes. doBrandData turns the JSON
 * root into Brand objects, each with an optional list of carousel entries, appends them to brands
 * and hands the list to BrandAdapter. A scroll listener advances start by limit and asks again
 * when the grid rests on its last item and totalCount says more remain. Tapping a brand with a
 * non-empty bmID opens BrandHomeActivity with the Brand as the "Brand" extra.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.BrandAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.home.BrandCarousel;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：品牌
 */
public class BrandActivity extends BaseActivity {

    private RecyclerView mContentRV;
    private BrandAdapter mBAdapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Paging offset and page size; start 0 means the next reply replaces the list instead of
     * appending to it.
     */
    private int start = 0;
    private int limit = 20;

    /**
     * Total brand count from the last reply. It is 0 until one arrives, which keeps the paging
     * check false, since 0 - 20 is negative.
     */
    private int totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_brand);
        initTopBar();
        initView();
        getSearchBrandData();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("品牌");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.user_top_bar_message));
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                BrandActivity.this.finish();
            }

            @Override
            public void rightClick() {
                startActivity(new Intent(BrandActivity.this, MessageActivity.class));
            }
        });
    }

    private void initView() {
        mContentRV = (RecyclerView) findViewById(R.id.brand_content_rv);
        gridLayoutManager = new GridLayoutManager(this, 3);
        mContentRV.setLayoutManager(gridLayoutManager);
        mContentRV.setHasFixedSize(true);
        // brands is initialised where it is declared further down, before onCreate runs, so the
        // adapter never receives null here.
        mBAdapter = new BrandAdapter(this, brands);
        mBAdapter.setOnItemClickListener(new BrandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the activity's current brands field, which doBrandData may have replaced
                // with a new list after a reset.
                Brand brand = brands.get(position);
                if (brand != null && !StrUtil.isNull(brand.getBmID())) {
                    Intent intent = new Intent(BrandActivity.this, BrandHomeActivity.class);
                    intent.putExtra("Brand", brand);
                    startActivity(intent);
                } else {
                    Toast.makeText(BrandActivity.this, "该品牌不存在", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mContentRV.setAdapter(mBAdapter);
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging check, e.g. totalCount 45, limit 20: 45-20=25 loads start 20, then
                // 45-40=5 loads start 40, and 45-60 is negative, so scrolling further does
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = gridLayoutManager.getItemCount();
                    if (lastPosition == (itemCount - 1)) {
                        if ((totalCount - (start + limit)) > 0) {
                            start = start + limit;
                            getSearchBrandData();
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

    /**
     * 【首页】搜索品牌
     */
    private String getSearchBrand = HttpUrlConstant.getHttpMethod("appBrand/searchBrand.do");
    /**
     * Message code the request utility is given for the reply, matched in mHandler to reach
     * doBrandData.
     */
    private final int MESSAGE_BRAND = 0;
    private List<Brand> brands = new ArrayList<>();

    private void getSearchBrandData() {
        try {
            // The page travels in the query and the body is empty; the reply is delivered to
            // mHandler under MESSAGE_BRAND with the body as a byte array in msg.obj.
            Zenmetro.mZenmetroRequestUtil.postRequest(getSearchBrand + "?start=" + start + "&limit=" + limit, null, mHandler, MESSAGE_BRAND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, so its callbacks run on the main thread where the
     * adapter may be touched; returning true marks each message as handled.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BRAND:
                    doBrandData((byte[]) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * 将返回值的数据对应到实体类当中
     *
     * @param bytes
     */
    private void doBrandData(byte[] bytes) {
        try {
            JSONObject resultJO = new JSONObject(new String(bytes));
            // A first page resets the list; any later page appends to what is already there.
            if (start == 0) {
                brands = new ArrayList<>();
            }
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONObject rootJO = resultJO.getJSONObject("root");
                if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
                    totalCount = rootJO.getInt("totalCount");
                }
                if (rootJO.has("bmList") && !rootJO.isNull("bmList")) {
                    JSONArray bmListJA = rootJO.getJSONArray("bmList");
                    for (int i = 0; i < bmListJA.length(); i++) {
                        JSONObject bmListJO = bmListJA.getJSONObject(i);
                        // Gson fills the Brand from the whole JSON object; the carousel array is
                        // parsed separately below and attached with setBrandCarousels.
                        Brand brand = new Gson().fromJson(bmListJO.toString(), Brand.class);
                        if (bmListJO.has("indexCarousels") && !bmListJO.isNull("indexCarousels")) {
                            List<BrandCarousel> brandCarousels = new ArrayList<>();
                            JSONArray BCJA = bmListJO.getJSONArray("indexCarousels");
                            for (int j = 0; j < BCJA.length(); j++) {
                                JSONObject BCJO = BCJA.getJSONObject(j);
                                BrandCarousel brandCarousel = new Gson().fromJson(BCJO.toString(), BrandCarousel.class);
                                brandCarousels.add(brandCarousel);
                            }
                            brand.setBrandCarousels(brandCarousels);
                        }
                        brands.add(brand);
                    }
                }
                // The adapter is only refreshed when the reply has a root object; a reply without
                // one leaves the grid unchanged.
                mBAdapter.setBrands(brands);
                mBAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // On a parse error the method stops where it failed and skips the adapter refresh.
            e.printStackTrace();
        }
    }

    /**
     * Plain finish, overriding BaseActivity's double-press exit.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
