/*
 * Runs the search page: a top bar with a region picker, a keyword box and a search button, a left
 * drawer holding a country, province and city tree built from Zenmetro.REGIONS, and a list of past
 * searches. onCreate binds the views with ButterKnife before initView and doRegion, because both
 * use the bound fields. onResume then reloads the history rows from the SearchHistory store and
 * pushes them to the adapter. Tapping a tree node stores that region's text key in region, shows
 * its label looked up in Zenmetro.I18N_PARAMETER_JSON and closes the drawer. The search button
 * opens a popup menu; choosing an item records the keyword in history, starts the shop, product or
 * brand search with Keyword and Region extras, and then finishes this activity.
 */
package com.zenmetro.activity.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.SearchBrandActivity;
import com.zenmetro.activity.home.SearchProductActivity;
import com.zenmetro.activity.home.SearchShopActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.home.RegionTreeNodeAdapter;
import com.zenmetro.adapter.search.SearchHistoryAdapter;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.user.SearchHistory;
import com.zenmetro.utils.StrUtil;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    @Bind(R.id.search_topbar_region_ll) LinearLayout mRegionLL;//切换区域布局
    @Bind(R.id.search_topbar_region_tv) TextView mRegionNameTV;//区域名称
    @Bind(R.id.search_topbar_search_et) EditText mSearchET;//搜索框
    @Bind(R.id.search_topbar_search_img_btn) ImageButton mSearchImgBtn;//搜索
    @Bind(R.id.search_topbar_cancel_tv) TextView mCancelTV;//取消
    @Bind(R.id.search_wrap_dl) DrawerLayout mDrawerDL;//侧滑插件
    @Bind(R.id.search_wrap_drawer_ll) LinearLayout mDrawerLL;//侧滑内容
    @Bind(R.id.search_wrap_history_rv) RecyclerView mHistoryRV;//历史搜索

    //TreeView
    private TreeNode root;
    /**
     * Stays null until doRegion builds the tree, which happens only when the region list is
     * non-empty and every label key resolves; onDrawerClosed checks it for null for that reason.
     */
    private AndroidTreeView mTreeView;
    //View
    private View regionTreeView;

    private List<Region> mRegions;
    private Drawable expandDrawable, collapseDrawable;
    /**
     * keyword holds the trimmed search text last recorded. region holds the text key of the last
     * tapped tree node and stays empty when no node was tapped, so a search then carries an empty
     * Region extra.
     */
    private String keyword = "", region = "";
    /**
     * Rows last loaded in onResume; the history click handler indexes this list, which is the same
     * list handed to the adapter, so positions match.
     */
    private List<SearchHistory> mSearchHistories;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    /**
     * Created on the first press and kept, so later presses reuse the same menu.
     */
    private PopupMenu mPopupMenu;
    private LinearLayoutManager mHistoryLM;

    /**
     * 首次加载获取数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run before initView and doRegion, which dereference the bound views.
        ButterKnife.bind(this);

        initView();

        doRegion();
    }

    /**
     * 再次加载获取数据
     */
    @Override
    protected void onResume() {
        super.onResume();

        getSearchHistory();
        doSearchHistory();
    }

    private void initView() {
        // Shares the global list rather than copying it; doRegion reads it once to build the tree.
        mRegions = Zenmetro.REGIONS;

        //Drawer
        mDrawerDL.setDrawerListener(this);
        //SearchHistory
        mHistoryRV.setHasFixedSize(true);
        mHistoryLM = new LinearLayoutManager(this);
        mHistoryRV.setLayoutManager(mHistoryLM);
        mSearchHistoryAdapter = new SearchHistoryAdapter(this);
        mSearchHistoryAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Copies the tapped entry's name into the search box without searching; the user
                // still has to press the search button.
                mSearchET.setText(mSearchHistories.get(position).getName());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mHistoryRV.setAdapter(mSearchHistoryAdapter);

        //写入20条示例搜索历史记录
        for (int i = 0; i < 20; i++) {
            keyword = mSearchET.getText().toString().trim().replace("\\s*", "");
            // Each pass replaces the keyword with a numbered sample name. On the first creation,
            // names 搜索0 to 搜索19 are inserted with count 1, and each later creation of this
            // activity raises all twenty counts by one.
            keyword = "搜索" + i;
            if (!StrUtil.isNull(keyword)) {
                // Looks up an existing row with the same name. The first match is updated in place
                // by its id; otherwise a new row starts at count 1 with the current time as its
                // creation date.
                List<SearchHistory> histories = SearchHistory.where("name=?", keyword).find(SearchHistory.class);
                if (histories != null && histories.size() > 0) {
                    SearchHistory history = histories.get(0);
                    history.setCount(history.getCount() + 1);
                    history.update(history.getId());
                } else {
                    SearchHistory h = new SearchHistory();
                    h.setCount(1);
                    h.setCreateDate(System.currentTimeMillis());
                    h.setName(keyword);
                    h.save();
                }
            }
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
        //在页面关闭时，收缩NodeTree并且反转图标
        if (mTreeView != null) {
            // collapseAll closes every level, while the loop below resets only the icons of the
            // top-level country nodes to the expand image.
            mTreeView.collapseAll();
            List<TreeNode> children = root.getChildren();
            for (TreeNode child : children) {
                // Every country node was given a RegionTreeNodeAdapter in doRegion, so this cast
                // holds for each child of root.
                RegionTreeNodeAdapter holder = (RegionTreeNodeAdapter) child.getViewHolder();
                holder.selectIV.setImageDrawable(expandDrawable);
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Reached through the view binder, which forwards clicks from these three ids; any other id
     * falls to default and does nothing.
     */
    @OnClick({R.id.search_topbar_cancel_tv, R.id.search_topbar_region_ll, R.id.search_topbar_search_img_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_topbar_region_ll:
                mDrawerDL.openDrawer(Gravity.LEFT);
                break;
            case R.id.search_topbar_cancel_tv:
                finish();
                break;
            case R.id.search_topbar_search_img_btn:
                showSearchPopupMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 显示搜索的弹出菜单
     */
    private void showSearchPopupMenu() {
        // The menu, its listener and the icon setting are set up only on the first press.
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, mSearchImgBtn);
            mPopupMenu.getMenuInflater().inflate(R.menu.search_popup_menu, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(this);
            //显示Menu图标
            try {
                // Reaches the support PopupMenu's private "mPopup" helper to force icons to show;
                // on failure the trace is printed and the menu still appears without them.
                Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper helper = (MenuPopupHelper) field.get(mPopupMenu);
                helper.setForceShowIcon(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mPopupMenu.show();
    }

    /**
     * 弹出菜单的功能事件
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        //搜索历史记录
        keyword = mSearchET.getText().toString().trim().replace("\\s*", "");
        // The keyword is recorded before the switch, so it is counted even when the item id
        // matches none of the three searches. An empty box records nothing but still starts the
        // search with an empty Keyword.
        if (!StrUtil.isNull(keyword)) {
            // A repeated keyword raises the count of the first matching row, so a row at count 3
            // becomes 4; a new keyword is saved with count 1 and the current time.
            List<SearchHistory> histories = SearchHistory.where("name=?", keyword).find(SearchHistory.class);
            if (histories != null && histories.size() > 0) {
                SearchHistory history = histories.get(0);
                history.setCount(history.getCount() + 1);
                history.update(history.getId());
            } else {
                SearchHistory h = new SearchHistory();
                h.setCount(1);
                h.setCreateDate(System.currentTimeMillis());
                h.setName(keyword);
                h.save();
            }
        }

        Intent intent = null;
        //跳转到搜索页面
        switch (item.getItemId()) {
            case R.id.search_popup_menu_shop:
                intent = new Intent(this, SearchShopActivity.class);
                intent.putExtra("Keyword", keyword);
                intent.putExtra("Region", region);
                break;
            case R.id.search_popup_menu_product:
                intent = new Intent(this, SearchProductActivity.class);
                intent.putExtra("Keyword", keyword);
                intent.putExtra("Region", region);
                break;
            case R.id.search_popup_menu_brand:
                intent = new Intent(this, SearchBrandActivity.class);
                intent.putExtra("Keyword", keyword);
                intent.putExtra("Region", region);
                break;
        }
        // Finishing right after starting the search removes this page from the back stack, so
        // going back from the results skips it.
        if(null!=intent){
            startActivity(intent);
            finish();
        }
        return true;
    }

    private void getSearchHistory() {
        // Reads every stored row; this must run before doSearchHistory, which only pushes what
        // this call loaded.
        mSearchHistories = SearchHistory.findAll(SearchHistory.class);
    }

    private void doSearchHistory() {
        // A null or empty result leaves the adapter's current list unchanged rather than clearing
        // it.
        if (mSearchHistories != null && mSearchHistories.size() > 0) {
            mSearchHistoryAdapter.setSearchHistories(mSearchHistories);
            mSearchHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void doRegion() {
        try {
            // The icons are loaded first because every node listener below swaps between these two
            // images.
            expandDrawable = ContextCompat.getDrawable(this, R.mipmap.region_expand);
            collapseDrawable = ContextCompat.getDrawable(this, R.mipmap.region_collapse);
            // With no regions, neither the tree nor mTreeView is built, and the drawer stays
            // empty.
            if (mRegions != null && mRegions.size() > 0) {
                root = TreeNode.root();

                for (final Region countryRegion : mRegions) {
                    // Labels are looked up in Zenmetro.I18N_PARAMETER_JSON by the region's text key.
                    // A missing key throws JSONException, and the catch at the end then skips
                    // building the tree entirely.
                    final TreeNode country = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                    //自定义的节点视图
                    final RegionTreeNodeAdapter countryRTNAdapter = new RegionTreeNodeAdapter(this, 0, 10, false);
                    // Handles the node's own view tap. It collapses every sibling, including this
                    // node, and resets their icons, then expands this node, so only one country is
                    // open at a time; the icon shows collapse when the node ends up expanded.
                    countryRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            // mTreeView is assigned only after the outer loop finishes, but this
                            // code runs on a later tap, by which time it is set.
                            for (TreeNode treeNode : country.getParent().getChildren()) {
                                RegionTreeNodeAdapter holder = (RegionTreeNodeAdapter) treeNode.getViewHolder();
                                holder.selectIV.setImageDrawable(expandDrawable);
                                mTreeView.collapseNode(treeNode);
                            }
                            mTreeView.expandNode(country);
                            countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            if (country.isExpanded()) {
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
                    // Tapping a country also selects it as the search region. The stored value is
                    // the region's text key, while the label shown is the string looked up for
                    // that key.
                    country.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(TreeNode node, Object value) {
                            try {
                                mRegionNameTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            region = countryRegion.getText();
                            mDrawerDL.closeDrawer(Gravity.LEFT);
                        }
                    });

                    if (countryRegion.getChildren() != null && countryRegion.getChildren().size() > 0) {
                        for (final Region provinceRegion : countryRegion.getChildren()) {
                            final TreeNode province = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                            //自定义的节点视图
                            final RegionTreeNodeAdapter provinceRTNAdapter = new RegionTreeNodeAdapter(this, 15, 8, false);
                            // Uses the same one-open-at-a-time handling as for countries, limited
                            // to the provinces under the same country.
                            provinceRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick() {
                                    for (TreeNode treeNode : province.getParent().getChildren()) {
                                        RegionTreeNodeAdapter holder = (RegionTreeNodeAdapter) treeNode.getViewHolder();
                                        holder.selectIV.setImageDrawable(expandDrawable);
                                        mTreeView.collapseNode(treeNode);
                                    }
                                    mTreeView.expandNode(province);
                                    if (province.isExpanded()) {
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
                            province.setClickListener(new TreeNode.TreeNodeClickListener() {
                                @Override
                                public void onClick(TreeNode node, Object value) {
                                    try {
                                        mRegionNameTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    region = provinceRegion.getText();
                                    mDrawerDL.closeDrawer(Gravity.LEFT);
                                }
                            });

                            if (provinceRegion.getChildren() != null && provinceRegion.getChildren().size() > 0) {
                                for (final Region cityRegion : provinceRegion.getChildren()) {
                                    final TreeNode city = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(cityRegion.getText()));
                                    //自定义的节点视图
                                    final RegionTreeNodeAdapter cityRTNAdapter = new RegionTreeNodeAdapter(this, 70, 6, true);
                                    // Cities are leaves: they get no expand handler, only the
                                    // click listener that selects the region.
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
                                            mDrawerDL.closeDrawer(Gravity.LEFT);
                                        }
                                    });
                                    // Each child is attached before its parent is added to the
                                    // next level up, so the whole subtree exists before the tree
                                    // view is created.
                                    province.addChildren(city);
                                }
                            }
                            country.addChildren(province);
                        }
                    }
                    root.addChildren(country);
                }
                // Created only after all nodes are attached; its view is then added to the
                // drawer's content layout.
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
        finish();
    }
}
