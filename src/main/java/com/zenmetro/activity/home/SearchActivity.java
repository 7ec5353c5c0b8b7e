/*
 * Runs a search screen with a region picker, a keyword box and a single result list. The top bar's
 * search button opens a popup menu that records the keyword in the local search history, then
 * starts a shop search, a product search or a hand-off to a brand search screen. Requests go
 * through Zenmetro.mZenmetroRequestUtil with mHandler and a message code. The handler parses the
 * JSON reply into the shop or product adapter. One RecyclerView switches between a history list, a
 * linear shop list and a two-column product grid, and paging state (start, limit, totalCount) is
 * shared by all search types.
 */
package com.zenmetro.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.home.RegionTreeNodeAdapter;
import com.zenmetro.adapter.search.SearchHistoryAdapter;
import com.zenmetro.adapter.home.SearchProductAdapter;
import com.zenmetro.adapter.home.SearchShopAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.entity.home.ProductCondition;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ProductInfoExtends;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.home.ShopCondition;
import com.zenmetro.entity.home.TempShop;
import com.zenmetro.entity.user.SearchHistory;
import com.zenmetro.utils.StrUtil;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the top bar and its own listener for the search popup menu.
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener{

    private DrawerLayout mSearchDL;
    private LinearLayout mDrawerLL;

    private LinearLayout mRegionLL;
    private TextView mRegionTV;
    private EditText mSearchET;
    private ImageButton mSearchImgBtn;
    private TextView mCancelTV;

    private PopupMenu mPopupMenu;

    private RecyclerView mSContentRV;
    private SearchShopAdapter mSShopAdapter;
    private SearchProductAdapter mSProductAdapter;


    private SearchHistoryAdapter mSHistoryAdapter;

    private LinearLayoutManager shopLM;
    private GridLayoutManager productGM;
    private List<SearchHistory> searchHistories;

    /**
     * Paging window shared by every search type: start is the offset of the next page, limit its
     * size, and totalCount the server-reported total used to decide whether another page exists.
     */
    private int start = 0;
    private int limit = 20;
    private int totalCount = 0;

    /**
     * Last submitted keyword after trimming; copied into the shop and product conditions on each
     * request.
     */
    private String keyword = "";

    private List<Region> mRegions;

    private AndroidTreeView mTreeView;
    private TreeNode root;
    private View regionTreeView;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    //SHOP
    private ShopCondition sc = new ShopCondition();
    /**
     * Shop results; replaced on a first page and appended to on later pages, and indexed by
     * position when a shop row is tapped.
     */
    private List<TempShop> tempShops = null;
    private final String getQueryShopByConditions = HttpUrlConstant.getHttpMethod("appShop/queryShopByConditions.do");

    //PRODUCT
    private ProductCondition pc = new ProductCondition();
    private final String getQueryProductsByConditions = HttpUrlConstant.getHttpMethod("appProduct/queryProductsByConditions.do");

    /**
     * Product results for both keyword and category searches; the product adapter's click handler
     * indexes into this list by position.
     */
    private List<ProductInfo> productInfos;

    /**
     * Holds one of the MESSAGE_SEARCH_* codes, so the same value picks the request in sendRequest
     * and the load-more routine in the scroll listener; it starts as the product code before any
     * search runs.
     */
    private int SEARCH_TYPE = 1;
    private static final int MESSAGE_SEARCH_SHOP = 0;
    private static final int MESSAGE_SEARCH_PRODUCT = 1;
    private static final int MESSAGE_SEARCH_CLASSIFY_PRODUCT = 2;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity;
     * every request call passes this handler with the code below, and the callback expects msg.obj
     * to be the raw response bytes.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_SEARCH_SHOP:
                    doSearchShop((byte[]) msg.obj);
                    break;
                case MESSAGE_SEARCH_PRODUCT:
                    doSearchProduct((byte[]) msg.obj);
                    break;
                case MESSAGE_SEARCH_CLASSIFY_PRODUCT:
                    doSearchClassifyProduct((byte[]) msg.obj);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private Classify classify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        initTopBar();
        initView();
        initData();
        doRegion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history on every resume so entries saved before a brand hand-off or elsewhere
        // show up; an empty result leaves the adapter untouched.
        getSearchHistory();
        doSearchHistory();
    }

    /**
     * 初始化TopBar空间参数
     * 设置监听
     */
    private void initTopBar(){
        // Besides wiring the top bar, this also creates the shop and product adapters, so it must
        // run before any search is started.
        mRegionTV = (TextView) findViewById(R.id.view_search_topbar_region_tv);
        mRegionLL = (LinearLayout) findViewById(R.id.view_search_topbar_region_ll);
        mRegionLL.setOnClickListener(this);

        mSearchET = (EditText) findViewById(R.id.view_search_topbar_search_et);
        mSearchImgBtn = (ImageButton) findViewById(R.id.view_search_topbar_search_img_btn);
        mSearchImgBtn.setOnClickListener(this);
        mCancelTV = (TextView) findViewById(R.id.view_search_topbar_cancel_tv);
        mCancelTV.setOnClickListener(this);

        mSShopAdapter = new SearchShopAdapter(this);
        mSShopAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchActivity.this,ShopActivity.class);
                // Position maps straight into tempShops, which relies on the adapter having been
                // given that same list in doSearchShop.
                intent.putExtra("ShopTarget",tempShops.get(position).getDomain());
                intent.putExtra("TargetType",ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mSProductAdapter = new SearchProductAdapter(this);
        mSProductAdapter.setOnItemClickListener(new SearchProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchActivity.this,ProductActivity.class);
                // Same position-to-list rule as the shop list, here against productInfos.
                intent.putExtra("productID",productInfos.get(position).getProductID());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    /**
     * Sets up the drawer and the shared result list, which starts with the history adapter under
     * the linear layout manager.
     */
    private void initView(){
        mSearchDL = (DrawerLayout) findViewById(R.id.search_drawer_dl);
        mSearchDL.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // mTreeView and root are set together in doRegion, so a non-null tree implies root
                // exists; after collapsing, only the top-level icons are reset to the expand
                // image.
                if(mTreeView != null){
                    mTreeView.collapseAll();
                    List<TreeNode> children = root.getChildren();
                    for (TreeNode treeNode : children) {
                        RegionTreeNodeAdapter adapter = (RegionTreeNodeAdapter) treeNode.getViewHolder();
                        adapter.selectIV.setImageDrawable(expandDrawable);
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        mDrawerLL = (LinearLayout) findViewById(R.id.search_drawer_ll);
        mSContentRV = (RecyclerView) findViewById(R.id.search_history_rv);
        shopLM = new LinearLayoutManager(this);
        productGM = new GridLayoutManager(this, 2);

        // Both layout managers are kept as fields so search methods can swap between the shop list
        // and the two-column product grid without rebuilding them.
        mSContentRV.setLayoutManager(shopLM);
        mSContentRV.setHasFixedSize(true);
        mSHistoryAdapter = new SearchHistoryAdapter(this);
        mSHistoryAdapter.setOnItemClickListener(new SearchHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a history entry only fills the search box; the user still has to choose
                // a search type from the popup menu.
                mSearchET.setText(searchHistories.get(position).getName());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mSContentRV.setAdapter(mSHistoryAdapter);

        // Paging fires only when scrolling stops, and SEARCH_TYPE decides which load-more routine
        // runs.
        mSContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        switch (SEARCH_TYPE){
                            case MESSAGE_SEARCH_SHOP:
                                loadMoreShop(newState);
                                break;
                            case MESSAGE_SEARCH_PRODUCT:
                                loadMoreProduct(newState);
                                break;
                            case MESSAGE_SEARCH_CLASSIFY_PRODUCT:
                                loadMoreClassifyProduct(newState);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Requests the next shop page when the last row is fully visible and more results remain on
     * the server.
     */
    private void loadMoreShop(int newState) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            int lastPosition = shopLM.findLastCompletelyVisibleItemPosition();
            int itemCount = shopLM.getItemCount();
            // With no items both sides are -1 (no visible position versus a count of 0 minus 1),
            // so this passes, but the totalCount check below still gates the request.
            if(lastPosition == (itemCount - 1)){
                // Example with totalCount 45 and limit 20: start 0 gives 25 > 0, so start becomes
                // 20; 45 - 40 = 5 > 0, so start becomes 40; 45 - 60 is negative, so paging stops.
                if((totalCount - (start + limit)) > 0){
                    start = start + limit;
                    searchShop();
                }
            }
        }
    }

    /**
     * Same paging rule as loadMoreShop, measured on the product grid's manager.
     */
    private void loadMoreProduct(int newState) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            int lastPosition = productGM.findLastCompletelyVisibleItemPosition();
            int itemCount = productGM.getItemCount();
            if(lastPosition == (itemCount - 1)){
                if((totalCount - (start + limit)) > 0){
                    start = start + limit;
                    searchProduct();
                }
            }
        }
    }

    /**
     * Category paging uses the same grid and window but re-issues the category GET rather than the
     * condition POST.
     */
    private void loadMoreClassifyProduct(int newState) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            int lastPosition = productGM.findLastCompletelyVisibleItemPosition();
            int itemCount = productGM.getItemCount();
            if(lastPosition == (itemCount - 1)){
                if((totalCount - (start + limit)) > 0){
                    start = start + limit;
                    searchClassifyProduct();
                }
            }
        }
    }

    /**
     * The menu is built once and reused on later clicks.
     */
    private void showSearchPopupMenu(){
        if(mPopupMenu == null){
            mPopupMenu = new PopupMenu(this,mSearchImgBtn);
            mPopupMenu.getMenuInflater().inflate(R.menu.search_popup_menu,mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(this);
            // 利用反射对参数进行设置[解决Android中PopupMenu 没有图标显示问题]
            try {
                // Reads the support PopupMenu's private mPopup helper so its icons can be forced
                // visible; if the field is not found or cannot be read, the exception is printed
                // and the menu shows without icons.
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
        // Hides the keyboard before the results replace the history list.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);

        // Whitespace at both ends is removed by trim before the keyword is stored and sent.
        keyword = mSearchET.getText().toString().trim().replace("\\s*","");

        if(!StrUtil.isNull(keyword)){
            // One history row per distinct name: a repeat bumps its count by one, and a new name
            // starts at count 1 with the current time; an empty keyword is not recorded but the
            // search still runs with blank keywords.
            List<SearchHistory> searchHistories = SearchHistory.where("name=?", keyword).find(SearchHistory.class);
            if(searchHistories != null && searchHistories.size() > 0){
                SearchHistory searchHistory = searchHistories.get(0);
                searchHistory.setCount(searchHistory.getCount() + 1);
                searchHistory.update(searchHistory.getId());
            }else{
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.setCount(1);
                searchHistory.setCreateDate(System.currentTimeMillis());
                searchHistory.setName(keyword);
                searchHistory.save();
            }
        }

        // Resetting start makes the response parser begin a new list instead of appending to the
        // previous search's results.
        start = 0;
        Intent intent = null;
        switch (item.getItemId()){
            case R.id.search_popup_menu_shop:
                // SEARCH_TYPE must be set before searching because sendRequest and the scroll
                // listener both switch on it.
                SEARCH_TYPE = MESSAGE_SEARCH_SHOP;
                searchShop();
                break;
            case R.id.search_popup_menu_product:
                SEARCH_TYPE = MESSAGE_SEARCH_PRODUCT;
                searchProduct();
                break;
            case R.id.search_popup_menu_brand:
                // A brand search is handed to another screen with the keyword, and this activity
                // finishes after starting it.
                intent = new Intent(this,SearchBrandActivity.class);
                intent.putExtra("Keyword",keyword);
                break;
            default:
                break;
        }

        if(intent != null){
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reads the launch intent: a Region extra filters both condition objects and starts a shop
     * search, and a Classify extra starts a category product search.
     */
    private void initData(){
        mRegions = Zenmetro.REGIONS;
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra("Region")){
                String region = intent.getStringExtra("Region");
                try {
                    // The region code is looked up in the shared translation JSON; if the key is
                    // missing the label keeps its old text, but the region is still applied below.
                    mRegionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(region));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pc.setRegion(region);
                sc.setRegion(region);
                SEARCH_TYPE = MESSAGE_SEARCH_SHOP;
                searchShop();
            }

            // If both extras are present, both requests are sent and SEARCH_TYPE ends as the
            // category type, so paging follows the category grid.
            if(intent.hasExtra("Classify")){
                SEARCH_TYPE = MESSAGE_SEARCH_CLASSIFY_PRODUCT;
                classify = (Classify) intent.getSerializableExtra("Classify");
                if(classify != null){
                    searchClassifyProduct();
                }
            }
        }
    }

    /**
     * Category search ignores the keyword and region, and pages by categoryID with the shared
     * start and limit through a GET.
     */
    private void searchClassifyProduct(){
        if(classify != null){
            // Layout manager and adapter are swapped only when they differ, so later pages do not
            // reset the list.
            if(mSContentRV.getLayoutManager() != productGM){
                mSContentRV.setLayoutManager(productGM);
            }

            if(mSContentRV.getAdapter() != mSProductAdapter){
                mSContentRV.setAdapter(mSProductAdapter);
            }

            int categoryID = classify.getCategoryID();

            // The query is built by HttpUrlConstant from the category, the fixed "3" argument and
            // the paging window.
            String getQueryCategoryProducts = HttpUrlConstant.getHttpMethod(
                    HttpUrlConstant.getQueryCategoryProducts(
                            categoryID,
                            "3",
                            start,
                            limit)
            );

            try {
                Zenmetro.mZenmetroRequestUtil.getRequest(getQueryCategoryProducts,mHandler,MESSAGE_SEARCH_CLASSIFY_PRODUCT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a category reply into productInfos and pushes it to the product adapter.
     */
    private void doSearchClassifyProduct(byte[] result){
        try {
            JSONObject resultJO = new JSONObject(new String(result));
            // Only the first page starts a new list; later pages append to the list built by
            // earlier replies.
            if(start == 0){
                productInfos = new ArrayList<>();
            }

            // totalCount is updated only when the reply carries it, otherwise the previous
            // search's total stays in effect for paging.
            if(resultJO.has("root") && !resultJO.isNull("root")){
                JSONObject rootJO = resultJO.getJSONObject("root");
                if(rootJO.has("totalCount") && !rootJO.isNull("totalCount")){
                    totalCount = rootJO.getInt("totalCount");
                }

                if(rootJO.has("productInfos") && !rootJO.isNull("productInfos")){
                    JSONArray productInfosJA = rootJO.getJSONArray("productInfos");
                    for(int i = 0; i < productInfosJA.length(); i ++){
                        JSONObject productInfoJO = productInfosJA.getJSONObject(i);
                        ProductInfo productInfo =  new Gson().fromJson(productInfoJO.toString(), ProductInfo.class);

                        // Extension entries are parsed one by one with Gson and set on the
                        // product, replacing whatever Gson produced for that field.
                        if(productInfoJO.has("productInfoExtends") && !productInfoJO.isNull("productInfoExtends")){
                            List<ProductInfoExtends> piess = new ArrayList<ProductInfoExtends>();
                            JSONArray piesJA = productInfoJO.getJSONArray("productInfoExtends");

                            for(int k = 0; k < piesJA.length(); k++){
                                JSONObject piesJO = piesJA.getJSONObject(k);
                                ProductInfoExtends pies = new Gson().fromJson(piesJO.toString(),ProductInfoExtends.class);
                                piess.add(pies);
                            }

                            productInfo.setProductInfoExtends(piess);
                        }

                        productInfos.add(productInfo);
                    }
                }
            }

            // On a JSON error nothing below runs, so the adapter keeps showing its previous data.
            mSProductAdapter.setProductInfos(productInfos);
            mSProductAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the current condition object as the POST body for shop or product searches; the
     * category type falls to the default branch and sends nothing, which is why
     * searchClassifyProduct issues its own request.
     */
    private void sendRequest(){
        try {
            switch (SEARCH_TYPE){
                case MESSAGE_SEARCH_SHOP:
                    Zenmetro.mZenmetroRequestUtil.postRequest(getQueryShopByConditions,new Gson().toJson(sc),mHandler,MESSAGE_SEARCH_SHOP);
                    break;
                case MESSAGE_SEARCH_PRODUCT:
                    Zenmetro.mZenmetroRequestUtil.postRequest(getQueryProductsByConditions,new Gson().toJson(pc),mHandler,MESSAGE_SEARCH_PRODUCT);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the list to shop mode and fills the shop condition with the paging window, locale
     * and keyword; the region set from the drawer or the intent is kept from earlier.
     */
    private void searchShop(){
        if(mSContentRV.getLayoutManager() != shopLM){
            mSContentRV.setLayoutManager(shopLM);
        }

        if(mSContentRV.getAdapter() != mSShopAdapter){
            mSContentRV.setAdapter(mSShopAdapter);
        }

        sc.setStart(start);
        sc.setLimit(limit);
        sc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
        // Keywords are cleared first so an empty search does not reuse the previous keyword left
        // in sc.
        sc.setKeywords("");
        if(!StrUtil.isNull(keyword)){
            sc.setKeywords(keyword);
        }

        sendRequest();
    }

    /**
     * Parses a shop reply into tempShops, starting fresh on the first page and appending on later
     * ones, then refreshes the shop adapter.
     */
    private void doSearchShop(byte[] result){
        try {
            JSONObject resultJO = new JSONObject(new String(result));
            if(start == 0){
                tempShops = new ArrayList<TempShop>();
            }

            if(resultJO.has("root") && !resultJO.isNull("root")){
                JSONObject rootJO = resultJO.getJSONObject("root");
                if(rootJO.has("totalCount") && !rootJO.isNull("totalCount")){
                    totalCount = rootJO.getInt("totalCount");
                }

                if(rootJO.has("shopInfos") && !rootJO.isNull("shopInfos")){
                    JSONArray shopInfosJA = rootJO.getJSONArray("shopInfos");
                    for(int i=0;i<shopInfosJA.length();i++){
                        JSONObject shopInfosJO = shopInfosJA.getJSONObject(i);
                        TempShop tempShop = new Gson().fromJson(shopInfosJO.toString(),TempShop.class);
                        tempShops.add(tempShop);
                    }
                }
            }
            // The adapter receives the same list instance that the click handler indexes into.
            mSShopAdapter.setTempShops(tempShops);
            mSShopAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Product counterpart of searchShop: grid layout, product adapter, then the condition POST
     * built from pc.
     */
    private void searchProduct(){
        if(mSContentRV.getLayoutManager() != productGM){
            mSContentRV.setLayoutManager(productGM);
        }

        if(mSContentRV.getAdapter() != mSProductAdapter){
            mSContentRV.setAdapter(mSProductAdapter);
        }

        pc.setStart(start);
        pc.setLimit(limit);
        pc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);

        pc.setKeywords("");

        if(!StrUtil.isNull(keyword)){
            pc.setKeywords(keyword);
        }

        sendRequest();
    }

    /**
     * Same parsing as doSearchClassifyProduct, including the first-page reset, the optional
     * totalCount and the per-product extension list.
     */
    private void doSearchProduct(byte[] result){
        try {
            JSONObject resultJO = new JSONObject(new String(result));
            if(start == 0){
                productInfos = new ArrayList<>();
            }

            if(resultJO.has("root") && !resultJO.isNull("root")){
                JSONObject rootJO = resultJO.getJSONObject("root");
                if(rootJO.has("totalCount") && !rootJO.isNull("totalCount")){
                    totalCount = rootJO.getInt("totalCount");
                }

                if(rootJO.has("productInfos") && !rootJO.isNull("productInfos")){
                    JSONArray productInfosJA = rootJO.getJSONArray("productInfos");
                    for(int i = 0; i < productInfosJA.length(); i ++){
                        JSONObject productInfoJO = productInfosJA.getJSONObject(i);
                        ProductInfo productInfo =  new Gson().fromJson(productInfoJO.toString(), ProductInfo.class);

                        if(productInfoJO.has("productInfoExtends") && !productInfoJO.isNull("productInfoExtends")){
                            List<ProductInfoExtends> piess = new ArrayList<ProductInfoExtends>();
                            JSONArray piesJA = productInfoJO.getJSONArray("productInfoExtends");

                            for(int k = 0; k < piesJA.length(); k++){
                                JSONObject piesJO = piesJA.getJSONObject(k);
                                ProductInfoExtends pies = new Gson().fromJson(piesJO.toString(),ProductInfoExtends.class);
                                piess.add(pies);
                            }

                            productInfo.setProductInfoExtends(piess);
                        }

                        productInfos.add(productInfo);
                    }
                }
            }

            mSProductAdapter.setProductInfos(productInfos);
            mSProductAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The region row opens the left drawer, the search button shows the type menu, and cancel
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_search_topbar_region_ll:
                mSearchDL.openDrawer(Gravity.LEFT);
                break;
            case R.id.view_search_topbar_search_img_btn:
                showSearchPopupMenu();
                break;
            case R.id.view_search_topbar_cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Loads every stored history row.
     */
    private void getSearchHistory(){
        searchHistories = SearchHistory.findAll(SearchHistory.class);
    }

    /**
     * An empty result leaves the adapter with whatever it showed before.
     */
    private void doSearchHistory() {
        if(searchHistories != null && searchHistories.size() > 0){
            mSHistoryAdapter.setSearchHistories(searchHistories);
            mSHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a three-level country, province and city tree from mRegions inside the drawer, with
     * labels looked up in the translation JSON.
     */
    private void doRegion(){
        try {
            expandDrawable = ContextCompat.getDrawable(this, R.mipmap.region_expand);
            collapseDrawable = ContextCompat.getDrawable(this, R.mipmap.region_collapse);
            // A missing translation throws out of the whole loop, so mTreeView stays null and no
            // tree is added to the drawer.
            if(mRegions != null && mRegions.size() > 0){
                root = TreeNode.root();
                for(final Region countryRegion : mRegions){
                    // Each country node gets a view holder whose item click works as an accordion,
                    // and a node click that picks the region.
                    final TreeNode country = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                    final RegionTreeNodeAdapter countryRTNAdapter = new RegionTreeNodeAdapter(this,0,10,false);
                    countryRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            // Collapses every sibling, including this node, then expands this one,
                            // so at most one country stays open; the icon then follows the node's
                            // expanded state.
                            TreeNode parent = country.getParent();
                            List<TreeNode> children = parent.getChildren();
                            for(TreeNode treeNode : children){
                                RegionTreeNodeAdapter adapter = (RegionTreeNodeAdapter) treeNode.getViewHolder();
                                adapter.selectIV.setImageDrawable(expandDrawable);
                                mTreeView.collapseNode(treeNode);
                            }
                            mTreeView.expandNode(country);

                            countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            if (country.isExpanded()) {
                                countryRTNAdapter.selectIV.setImageDrawable(collapseDrawable);
                            }else {
                                countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            }
                        }

                        @Override
                        public void onItemLongClick() {

                        }
                    });
                    country.setViewHolder(countryRTNAdapter);
                    // Choosing a region only updates the label and both conditions and closes the
                    // drawer; the next search from the popup menu uses it.
                    country.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(TreeNode node, Object value) {
                            try {
                                mRegionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sc.setRegion(countryRegion.getText());
                            pc.setRegion(countryRegion.getText());
                            mSearchDL.closeDrawer(Gravity.LEFT);
                        }
                    });


                    // Province nodes follow the same accordion and selection rules, one level
                    // down.
                    if(countryRegion.getChildren() != null && countryRegion.getChildren().size() > 0){
                        for(final Region provinceRegion : countryRegion.getChildren()){
                            final TreeNode province = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                            final RegionTreeNodeAdapter provinceRTNAdapter = new RegionTreeNodeAdapter(this,15,8,false);
                            provinceRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick() {
                                    TreeNode parent = province.getParent();
                                    List<TreeNode> children = parent.getChildren();
                                    for(TreeNode treeNode : children){
                                        RegionTreeNodeAdapter adapter = (RegionTreeNodeAdapter) treeNode.getViewHolder();
                                        adapter.selectIV.setImageDrawable(expandDrawable);
                                        mTreeView.collapseNode(treeNode);
                                    }
                                    mTreeView.expandNode(province);

                                    if (province.isExpanded()) {
                                        provinceRTNAdapter.selectIV.setImageDrawable(collapseDrawable);
                                    }else {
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
                                        mRegionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sc.setRegion(provinceRegion.getText());
                                    pc.setRegion(provinceRegion.getText());
                                    mSearchDL.closeDrawer(Gravity.LEFT);
                                }
                            });

                            if(provinceRegion.getChildren() != null && provinceRegion.getChildren().size() > 0){
                                for(final Region cityRegion : provinceRegion.getChildren()){
                                    final TreeNode city = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(cityRegion.getText()));
                                    // City nodes are leaves, so they get only the selection click
                                    // and no expand handler.
                                    final RegionTreeNodeAdapter cityRTNAdapter = new RegionTreeNodeAdapter(this,70,6,true);
                                    city.setViewHolder(cityRTNAdapter);
                                    city.setClickListener(new TreeNode.TreeNodeClickListener() {
                                        @Override
                                        public void onClick(TreeNode node, Object value) {
                                            try {
                                                mRegionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(cityRegion.getText()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            sc.setRegion(cityRegion.getText());
                                            pc.setRegion(cityRegion.getText());
                                            mSearchDL.closeDrawer(Gravity.LEFT);
                                        }
                                    });
                                    // Children are attached after their listeners are set, and
                                    // each country is added to root only after its whole subtree
                                    // is built.
                                    province.addChildren(city);
                                }
                            }

                            country.addChildren(province);
                        }
                    }
                    root.addChildren(country);
                }

                // The tree view is created once all nodes exist, and its view is appended to the
                // drawer container.
                mTreeView = new AndroidTreeView(this, root);
                mTreeView.setDefaultAnimation(true);
                regionTreeView = mTreeView.getView();
                mDrawerLL.addView(regionTreeView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
 }
