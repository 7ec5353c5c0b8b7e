/*
 * Runs a paged brand search. The typed keyword, or one passed in the Keyword extra, is posted with
 * a start offset and page size to the searchBrand endpoint. Replies arrive asynchronously through
 * mHandler, and doBrandData parses them into a list shared with the RecyclerView adapter. A scroll
 * listener advances start by limit while totalCount says more remain. A new search resets start to
 * zero and records the keyword in search history. Tapping a brand opens one of two brand screens
 * and closes this one.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.SearchBrandAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.home.BrandCondition;
import com.zenmetro.entity.user.SearchHistory;
import com.zenmetro.utils.ScreenUtil;
import com.zenmetro.utils.StrUtil;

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
 * Serves as the click listener for its three top-bar buttons and as the popup menu's item
 * listener.
 */
public class SearchBrandActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private LinearLayoutManager linearLayoutManager;

    private ImageButton mBackImgBtn, mSearchImgBtn, mMoreImgBtn;

    private EditText mSearchET;

    private RecyclerView mContentRV;

    /**
     * start is the offset of the next page and limit its size. totalCount is the server's total
     * from the last reply that carried it. Together they decide whether scrolling fetches more.
     */
    private int start = 0, limit = 20, totalCount;

    /**
     * One condition object is reused for every request; getSearchBrandData overwrites its keywords
     * and locale each time before serializing it.
     */
    private BrandCondition bc = new BrandCondition();

    /**
     * Ties the request sent in getSearchBrandData to its case in mHandler.
     */
    private final int MESSAGE_SEARCH_BRAND = 0;

    /**
     * Handed to the adapter as well. Item clicks index into it, so it must stay in step with what
     * the adapter shows.
     */
    private List<Brand> brands = new ArrayList<>();

    /**
     * Kept between requests so later pages repeat the last searched keyword; an empty string is
     * sent when nothing was entered.
     */
    private String keyword = "";

    private SearchBrandAdapter mSBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_search_brand);

        initTopBar();

        initView();

        // Runs after initView, so it uses the keyword from the Keyword extra when one was given
        // and the empty keyword otherwise.
        getSearchBrandData();
    }

    private void initTopBar() {
        mBackImgBtn = (ImageButton) findViewById(R.id.search_brand_back_img_btn);
        mBackImgBtn.setOnClickListener(this);

        mSearchET = (EditText) findViewById(R.id.search_brand_search_et);

        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True is returned for every editor action, so the keyboard action is always
                // consumed, but only the search action starts a search.
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        doSearch();
                        break;
                }
                return true;
            }
        });

        mSearchImgBtn = (ImageButton) findViewById(R.id.search_brand_search_img_btn);
        mSearchImgBtn.setOnClickListener(this);

        mMoreImgBtn = (ImageButton) findViewById(R.id.search_brand_more_img_btn);
        mMoreImgBtn.setOnClickListener(this);
    }

    /**
     * Builds a new popup menu anchored to the more button on every tap rather than keeping one.
     */
    private void initMore() {
        PopupMenu mPopupMenu = new PopupMenu(this, mMoreImgBtn);
        MenuInflater menuInflater = mPopupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.home_and_message_popup_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);

        // Force the popup menu to show item icons
        try {
            // Reaches the support PopupMenu's private mPopup field by reflection. If the field is
            // absent or inaccessible, the stack trace is printed and the menu is still shown.
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(mPopupMenu);
            menuPopupHelper.setForceShowIcon(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mPopupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Home only closes this screen, while the message item opens MessageActivity and keeps
        // this one. Unknown items do nothing, and every item is reported as handled.
        Intent intent = null;

        switch (item.getItemId()){
            case R.id.home_and_message_popup_menu_home:
                finish();
                break;
            case R.id.home_and_message_popup_menu_message:
                intent = new Intent(this, MessageActivity.class);
                break;
        }

        if(intent != null){
            startActivity(intent);
        }

        return true;
    }

    private void initView() {
        mContentRV = (RecyclerView) findViewById(R.id.search_brand_content_rv);

        linearLayoutManager = new LinearLayoutManager(this);

        mContentRV.setLayoutManager(linearLayoutManager);

        // Tells the RecyclerView that changes to its content never change its own size.
        mContentRV.setHasFixedSize(true);

        mSBAdapter = new SearchBrandAdapter(this, brands);
        mSBAdapter.setOnItemClickListener(new SearchBrandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchBrandActivity.this, BrandBranchActivity.class);
                // Indexes the activity's list, which matches the adapter's after each setBrands
                // call.
                intent.putExtra("Brand", brands.get(position));
                startActivity(intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onButtonClick(View view, int position) {
                // The button inside a row opens the brand's home screen instead of its branch
                // list; both paths close this screen.
                Intent intent = new Intent(SearchBrandActivity.this, BrandHomeActivity.class);
                intent.putExtra("Brand", brands.get(position));
                startActivity(intent);
                finish();
            }
        });

        mContentRV.setAdapter(mSBAdapter);

        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the last item is fully visible
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = linearLayoutManager.getItemCount();

                    // Example: with totalCount 45 and limit 20, pages load at start 0, 20 and 40.
                    // From start 40, 45 - 60 is negative, so no fourth request is made. totalCount
                    // stays 0 until a reply sets it.
                    if(lastPosition == itemCount - 1 && totalCount - (start + limit) > 0){
                        start += limit;
                        getSearchBrandData();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        Intent intent = getIntent();
        if(intent.hasExtra("Keyword")){
            // Whatever StrUtil.isNull rejects becomes the empty keyword.
            keyword = StrUtil.isNull(intent.getStringExtra("Keyword")) ? "" : intent.getStringExtra("Keyword");

            getSearchBrandData();
        }
    }

    /**
     * Starts a new search from the first page. start must be reset before the request so that
     * doBrandData replaces the list instead of appending to it.
     */
    private void doSearch() {
        start = 0;

        // Removes all whitespace, not just the ends, so "red shoes" is sent as "redshoes".
        keyword = mSearchET.getText().toString().trim().replaceAll("\\s*", "");

        keyword = StrUtil.isNull(keyword) ? "" : keyword;

        // Only a non-empty keyword is recorded. An existing history row with that exact name has
        // its count raised by one; otherwise a new row starts at count 1 with the current time.
        if(!StrUtil.isNull(keyword)){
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

        getSearchBrandData();
    }

    /**
     * Serializes the condition to JSON as conditionStr and sends start and limit as strings beside
     * it. The reply later reaches mHandler under MESSAGE_SEARCH_BRAND, and an IOException is only
     * printed.
     */
    private void getSearchBrandData() {
        bc.setKeywords(keyword);
        bc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);

        final String getSearchBrand = HttpUrlConstant.getHttpMethod("appBrand/searchBrand.do");

        Map<String, String> map = new HashMap<>();
        map.put("start", start + "");
        map.put("limit", limit + "");
        map.put("conditionStr", new Gson().toJson(bc));

        try {
            Zenmetro.mZenmetroRequestUtil.postTextRequest(getSearchBrand, map, mHandler, MESSAGE_SEARCH_BRAND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with a callback, so it runs on the looper of the thread that constructs the activity.
     * It reads arg1 as the outcome flag and obj as the raw reply bytes.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_SEARCH_BRAND:
                    // A failed request brings no reply to parse.
                    if (msg.arg1 != Zenmetro.FAILURE) {
                        doBrandData((byte[]) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private void doBrandData(byte[] bytes) {
        try {
            // A reply that is not JSON throws here, before the list is touched, so the adapter and
            // brands keep the same list.
            JSONObject resultJO = new JSONObject(new String(bytes));

            // Only the first page builds a new list, so a fresh search drops earlier results while
            // later pages append. A first-page reply that is not a success still leaves an empty
            // list.
            if(start == 0){
                brands = new ArrayList<>();
            }

            if(resultJO != null && resultJO.has("resMsg") && !resultJO.isNull("resMsg")){
                String resMsg = resultJO.getString("resMsg");

                // Only resMsg "0" leads to reading root. Any other value adds nothing, beyond the
                // reset above.
                if("0".equals(resMsg)){
                    if(resultJO != null && resultJO.has("root") && !resultJO.isNull("root")){
                        JSONObject rootJO = resultJO.getJSONObject("root");

                        // totalCount keeps its previous value when the reply omits it.
                        if(rootJO.has("totalCount") && !rootJO.isNull("totalCount")){
                            totalCount = rootJO.getInt("totalCount");
                        }

                        if(rootJO.has("bmList") && !rootJO.isNull("bmList")){
                            JSONArray bmListJA = rootJO.getJSONArray("bmList");

                            for(int i=0; i<bmListJA.length(); i++){
                                JSONObject bmListJO = bmListJA.getJSONObject(i);

                                // Each bmList entry is turned back into a JSON string and mapped
                                // onto Brand by field name through Gson.
                                Brand brand = new Gson().fromJson(bmListJO.toString(), Brand.class);

                                brands.add(brand);
                            }
                        }
                    }
                }
            }

            // The list is handed over again because a first page replaced it with a new object the
            // adapter did not yet hold.
            mSBAdapter.setBrands(brands);
            mSBAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_brand_back_img_btn:
                finish();
                break;
            case R.id.search_brand_search_img_btn:
                doSearch();
                break;
            case R.id.search_brand_more_img_btn:
                initMore();
                break;
        }
    }

    /**
     * Hides the soft keyboard for the search field whenever the screen closes, whichever path
     * closes it.
     */
    @Override
    public void finish() {
        super.finish();

        ScreenUtil.hideKeyBoard(this, mSearchET);
    }

    /**
     * Back goes through finish so that the keyboard is hidden too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
