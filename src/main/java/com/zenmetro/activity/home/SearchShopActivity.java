/*
 * Shows a paged list of shops that match a keyword and a region, with a drawer for picking the
 * region. onCreate reads the keyword and region from the intent, sets up the list, builds the
 * region tree from Zenmetro.REGIONS and sends the first request. Each request posts sc as JSON,
 * and the reply passes through mHandler to doSearchShop, which fills tempShops and refreshes the
 * adapter. Scrolling to the end raises start by limit and fetches the next page. A region picked
 * in the drawer resets start to 0, so the list is replaced.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.home.RegionTreeNodeAdapter;
import com.zenmetro.adapter.home.SearchShopAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.home.ShopCondition;
import com.zenmetro.entity.home.TempShop;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        DrawerLayout.DrawerListener {
    @Bind(R.id.search_shop_dl)
    DrawerLayout mDrawerDL;
    @Bind(R.id.search_shop_drawer_ll)
    LinearLayout mDrawerLL;
    @Bind(R.id.search_product_shop_back_img_btn)
    ImageButton mBackImgBtn;
    @Bind(R.id.search_product_shop_region_ll)
    LinearLayout mRegionLL;
    @Bind(R.id.search_product_shop_region_tv)
    TextView mRegionNameTV;
    @Bind(R.id.search_product_shop_search_ll)
    LinearLayout mSearchLL;
    @Bind(R.id.search_product_shop_more_img_btn)
    ImageButton mMoreImgBtn;
    @Bind(R.id.search_shop_search_result_rv)
    RecyclerView mSearchResultRV;
    /* region */
    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    private List<Region> mRegions;
    /**
     * Holds the raw region text sent with the search. The drawer shows its translation from
     * I18N_PARAMETER_JSON but stores and sends this untranslated value.
     */
    private String region = "";
    private AndroidTreeView mTreeView;
    private View regionTreeView;
    private TreeNode root;
    /* search shop */
    private final String getQueryShopByConditions = HttpUrlConstant.getHttpMethod("appShop/queryShopByConditions.do");
    private String keyword = "";
    private SearchShopAdapter mSShopAdapter;
    /**
     * One ShopCondition is reused for every request. Limit and locale are set once in initData,
     * and the other fields are set before each send.
     */
    private ShopCondition sc = new ShopCondition();
    /**
     * Paging state: start is the offset of the next page, limit is the page size, and totalCount
     * is the total from the last reply. The scroll listener reads totalCount to decide whether
     * another page exists.
     */
    private int start = 0;
    private int limit = 20;
    private int totalCount = 0;
    private final int MESSAGE_SEARCH_SHOP = 0;
    /**
     * Built with no Looper argument, so messages are handled on the thread that constructs the
     * activity, which lets doSearchShop touch views. msg.obj is read as the raw response bytes.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SEARCH_SHOP:
                    // A failed request brings no reply to parse.
                    if (msg.arg1 != Zenmetro.FAILURE) {
                        doSearchShop((byte[]) msg.obj);
                    }
                    break;
            }
            return true;
        }
    });
    private LinearLayoutManager mSearchResultLM;
    private List<TempShop> tempShops;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search_shop);
        // Binding must come first because initView and doRegion use the bound views. initView also
        // fills mRegions, which doRegion reads, so these two calls must stay in this order.
        ButterKnife.bind(this);
        initData();
        initView();
        doRegion();
        // The first page is requested only after initData has filled keyword, region and sc, and
        // after initView has created the adapter the reply goes to.
        searchShop();
    }
    /**
     * Reads the optional "Keyword" and "Region" extras; without them the search sends empty
     * strings. finish() does not end this method, so a null intent would still reach hasExtra.
     */
    private void initData() {
        Intent data = getIntent();
        if (data == null) {
            finish();
        }
        if (data.hasExtra("Keyword")) {
            keyword = data.getStringExtra("Keyword");
        }
        if (data.hasExtra("Region")) {
            region = data.getStringExtra("Region");
        }
        sc.setLimit(limit);
        sc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
    }
    @Override
    @OnClick(value = { R.id.search_product_shop_more_img_btn, R.id.search_product_shop_back_img_btn
            , R.id.search_product_shop_search_ll, R.id.search_product_shop_region_ll })
    public void onClick(View v) {
        // Handles the four ids wired in the view binder. The search row opens a separate search
        // screen rather than searching here.
        switch (v.getId()) {
            case R.id.search_product_shop_back_img_btn:
                finish();
                break;
            case R.id.search_product_shop_region_ll:
                mDrawerDL.openDrawer(Gravity.LEFT);
                break;
            case R.id.search_product_shop_more_img_btn:
                initMore(mMoreImgBtn);
                break;
            case R.id.search_product_shop_search_ll:
                startActivity(new Intent(this, com.zenmetro.activity.search.SearchActivity.class));
                break;
        }
    }
    private void initView() {
        // doRegion builds the drawer tree from this shared region list.
        mRegions = Zenmetro.REGIONS;
        mDrawerDL.setDrawerListener(this);
        mSearchResultRV.setHasFixedSize(true);
        mSearchResultLM = new LinearLayoutManager(this);
        mSearchResultRV.setLayoutManager(mSearchResultLM);
        mSShopAdapter = new SearchShopAdapter(this);
        // Item clicks open the shop by its domain. position indexes tempShops, the list that
        // doSearchShop hands to the adapter.
        mSShopAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchShopActivity.this, ShopActivity.class);
                intent.putExtra("ShopTarget", tempShops.get(position).getDomain());
                intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(intent);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        mSearchResultRV.setAdapter(mSShopAdapter);
        mSearchResultRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checks only when scrolling stops, and loads more only when the last item is
                // fully visible and the server reported rows beyond the current page. Example:
                // with totalCount 45 and limit 20, start goes from 0 to 20 (45-20=25>0), then from
                // 20 to 40 (45-40=5>0), then stops because 45-60 is negative.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = mSearchResultLM.findLastCompletelyVisibleItemPosition();
                    int itemCount = mSearchResultLM.getItemCount();
                    if (lastPosition == (itemCount - 1) && (totalCount - (start + limit)) > 0){
                        start = start + limit;
                        searchShop();
                    }
                }
            }
        });
    }
    /**
     * Keyword, region and start are copied into sc on every call; a region picked in the drawer
     * resets start and searches again at once.
     */
    private void searchShop() {
        sc.setKeywords(keyword);
        sc.setRegion(region);
        sc.setStart(start);
        try {
            // The reply is handled as a MESSAGE_SEARCH_SHOP message on mHandler. An IOException is
            // only printed.
            Zenmetro.mZenmetroRequestUtil.postRequest(getQueryShopByConditions, new Gson().toJson(sc)
                    , mHandler, MESSAGE_SEARCH_SHOP);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void doSearchShop(byte[] bytes) {
        try {
            // new String(bytes) decodes the reply with the platform default charset.
            JSONObject resultJO = new JSONObject(new String(bytes));
            // start 0 means a new search (first load or region change), so the list is replaced.
            // Any later page is appended to the existing list.
            if (start == 0) {
                tempShops = new ArrayList<>();
            }
            // A missing or null root, totalCount or shopInfos is skipped rather than treated as an
            // error. In that case totalCount keeps its previous value, and the adapter is still
            // refreshed with whatever the list holds.
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONObject rootJO = resultJO.getJSONObject("root");
                if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")){
                    totalCount = rootJO.getInt("totalCount");
                }

                if (rootJO.has("shopInfos") && !rootJO.isNull("shopInfos")) {
                    JSONArray shopInfosJA = rootJO.getJSONArray("shopInfos");
                    for (int i = 0; i < shopInfosJA.length(); i++) {
                        final JSONObject shopInfosJO = shopInfosJA.getJSONObject(i);
                        // Gson maps each entry to a TempShop through the entry's string form.
                        TempShop tempShop = new Gson().fromJson(shopInfosJO.toString(), TempShop.class);
                        tempShops.add(tempShop);
                    }
                }
            }
            // notifyDataSetChanged redraws every row, not just the appended page.
            mSShopAdapter.setTempShops(tempShops);
            mSShopAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }
    @Override
    public void onDrawerOpened(View drawerView) {

    }
    @Override
    public void onDrawerClosed(View drawerView) {
        // mTreeView is null when there were no regions. On close every node is collapsed and each
        // country row gets the expand icon back, so the drawer reopens in its initial state.
        if (mTreeView != null) {
            mTreeView.collapseAll();
            List<TreeNode> children = root.getChildren();
            for (TreeNode treeNode : children) {
                ((RegionTreeNodeAdapter)treeNode.getViewHolder()).selectIV.setImageDrawable(expandDrawable);
            }
        }
    }
    @Override
    public void onDrawerStateChanged(int newState) {

    }
    private void initMore(View view) {
        PopupMenu mPopupMenu = new PopupMenu(this, view);
        mPopupMenu.getMenuInflater().inflate(R.menu.home_and_message_popup_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        try {
            // Reads PopupMenu's private mPopup field by reflection to call setForceShowIcon on its
            // MenuPopupHelper. If the field is absent or inaccessible, the error is logged and the
            // menu is still shown.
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
        return true;
    }
    /**
     * Builds a three-level tree (country, province, city) from Zenmetro.REGIONS and adds it to the
     * drawer; with no regions no tree is built and mTreeView stays null.
     */
    private void doRegion() {
        try {
            // Both icons are loaded before the tree is built, so the click listeners and
            // onDrawerClosed can use them. collapseDrawable marks an open node and expandDrawable
            // a closed one.
            expandDrawable = ContextCompat.getDrawable(this, R.mipmap.region_expand);
            collapseDrawable = ContextCompat.getDrawable(this, R.mipmap.region_collapse);
            if (mRegions != null && mRegions.size() > 0) {
                root = TreeNode.root();
                for (final Region countryRegion : mRegions) {
                    // Labels are translated through I18N_PARAMETER_JSON. A region text with no
                    // entry throws JSONException, which ends the whole build in the catch below
                    // and leaves mTreeView null.
                    final TreeNode country = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                    final RegionTreeNodeAdapter countryRTNAdapter = new RegionTreeNodeAdapter(this, 0, 10, false);
                    countryRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            // Works as an accordion: every sibling under the parent is collapsed
                            // and its icon reset, then this country is expanded, so at most one
                            // country is open at a time.
                            List<TreeNode> children = country.getParent().getChildren();
                            for (TreeNode treeNode : children) {
                                ((RegionTreeNodeAdapter)treeNode.getViewHolder()).selectIV.setImageDrawable(expandDrawable);
                                mTreeView.collapseNode(treeNode);
                            }
                            mTreeView.expandNode(country);
                            countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            // The icon follows isExpanded after the expand call instead of
                            // assuming the node opened.
                            if(country.isExpanded()) {
                                countryRTNAdapter.selectIV.setImageDrawable(collapseDrawable);
                            } else {
                                countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            }
                        }
                        @Override
                        public void onItemLongClick() {

                        }
                    });
                    country.setViewHolder(countryRTNAdapter);
                    // Clicking a country selects it as the search region. The label shows the
                    // translation, region keeps the raw text, start resets to 0 so doSearchShop
                    // replaces the list, and the drawer closes.
                    country.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(TreeNode node, Object value) {
                            try {
                                mRegionNameTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            region = countryRegion.getText();
                            start = 0;
                            searchShop();
                            mDrawerDL.closeDrawer(Gravity.LEFT);
                        }
                    });
                    if (countryRegion.getChildren() != null && countryRegion.getChildren().size() > 0) {
                        for (final Region provinceRegion : countryRegion.getChildren()) {
                            final TreeNode province = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                            final RegionTreeNodeAdapter provinceRTNAdapter = new RegionTreeNodeAdapter(this, 15, 8, false);
                            provinceRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick() {
                                    // Applies the same accordion rule one level down, collapsing
                                    // only the provinces of the same country.
                                    List<TreeNode> children = province.getParent().getChildren();
                                    for (TreeNode treeNode : children) {
                                        ((RegionTreeNodeAdapter)treeNode.getViewHolder()).selectIV.setImageDrawable(expandDrawable);
                                        mTreeView.collapseNode(treeNode);
                                    }
                                    mTreeView.expandNode(province);
                                    if(province.isExpanded()) {
                                        provinceRTNAdapter.selectIV.setImageDrawable(collapseDrawable);
                                    } else {
                                        provinceRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                                    }
                                }
                                @Override
                                public void onItemLongClick() {

                                }
                            });
                            province.setViewHolder(provinceRTNAdapter);
                            // Uses the same selection steps as a country, with the province's
                            // text.
                            province.setClickListener(new TreeNode.TreeNodeClickListener() {
                                @Override
                                public void onClick(TreeNode node, Object value) {
                                    try {
                                        mRegionNameTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    region = provinceRegion.getText();
                                    start = 0;
                                    searchShop();
                                    mDrawerDL.closeDrawer(Gravity.LEFT);
                                }
                            });
                            if (provinceRegion.getChildren() != null && provinceRegion.getChildren().size() > 0) {
                                for (final Region cityRegion : provinceRegion.getChildren()) {
                                    TreeNode city = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(cityRegion.getText()));
                                    // Cities get no item listener and no children. Clicking one
                                    // selects it the same way as the other levels.
                                    final RegionTreeNodeAdapter cityRTNAdapter = new RegionTreeNodeAdapter(this, 70, 6, true);
                                    city.setViewHolder(cityRTNAdapter);
                                    city.setClickListener(new TreeNode.TreeNodeClickListener() {
                                        @Override
                                        public void onClick(TreeNode node, Object value) {
                                            try {
                                                mRegionNameTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(cityRegion.getText()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            region = cityRegion.getText();
                                            start = 0;
                                            searchShop();
                                            mDrawerDL.closeDrawer(Gravity.LEFT);
                                        }
                                    });
                                    province.addChildren(city);
                                }
                            }
                            // A node is attached only after its own subtree is complete. A country
                            // is added to root even when it has no provinces.
                            country.addChildren(province);
                        }
                    }
                    root.addChildren(country);
                }
                // The tree view is created only after the whole tree is built and is added to the
                // drawer once, since onCreate calls this method a single time.
                mTreeView = new AndroidTreeView(this, root);
                mTreeView.setDefaultAnimation(true);
                regionTreeView = mTreeView.getView();
                mDrawerLL.addView(regionTreeView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // The system back key acts like the toolbar back button and simply finishes the activity.
        finish();
    }
}
