/*
 * Shows one product's page: it reads a product ID from the launching intent, asks the server for
 * that product, and parses the reply into photo lists, selectable property values and a delivery
 * template before filling the views. Every network reply comes back as a byte array through
 * mHandler, whose message code sends it to doProductInfo, doUserinfo or doUpdateFavorites. The
 * product reply comes first and is the only trigger of the user request. Favorites requests go out
 * later on demand. Click listeners are attached only after a product parses, so the property
 * popup, the region drawer and the favorite toggle all read state that doProductInfo has already
 * filled.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.ProductCommentAdapter;
import com.zenmetro.adapter.home.ProductPhotoAdapter;
import com.zenmetro.adapter.home.RegionTreeNodeAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.DeliveryTemplate;
import com.zenmetro.entity.home.DeliveryTemplateExtends;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.fragment.home.ProductDetailsFragment;
import com.zenmetro.fragment.home.ProductReviewsFragment;
import com.zenmetro.json.HomeJson;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.NoScrollViewPager;
import com.zenmetro.view.PagerSlidingTabStrip;
import com.zenmetro.view.TopBar;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reply and event codes for mHandler. MESSAGE_ADD and MESSAGE_SUBTRACT are never used as a
     * message's what; they travel in arg1 of a MESSAGE_COUNT message, so their values only need to
     * differ from each other.
     */
    private final int MESSAGE_PRODUCTINFO = 0, MESSAGE_COUNT = 1, MESSAGE_ADD = 2, MESSAGE_SUBTRACT = 3,
            MESSAGE_USERINFO = 4, MESSAGE_UPDATE_FAVORITES = 5;
    /**
     * countTV is bound only when the property popup opens, and the MESSAGE_COUNT case reads it, so
     * count messages must come from that popup's buttons.
     */
    private TextView mProductNameTV, mProductsPriceTV, mCurrencyTV, countTV, mBuyParametersTV, mDistributionTV,
            mProductFavoriteTV;
    private RelativeLayout mBuyParametersRL, mDistributionRL;
    private ProductPhotoAdapter mPhotoAdapter;
    private ViewPager mPhotoVP;
    private LinearLayout mProductFavoriteLL, mProductShopLL, mSlidingMenuLL;
    private Button mProductAddtocartBtn;
    private DrawerLayout mDrawerLayout;
    private ImageView mProductFavoriteIV;
    private PagerSlidingTabStrip mTabStrip;
    private NoScrollViewPager mCommentVP;
    private ProductCommentAdapter mProductCommentAdapter;
    private PopupWindow mPopupWindow;
    private ProductInfo mProductInfo;
    private int mProductID;
    /**
     * Maps a photo type to its photo file names in the order the reply lists them. doProductInfo
     * fills it and nothing clears it. The same map goes to the photo adapter and the details
     * fragment, and the color preview reads type "1".
     */
    private HashMap<String, ArrayList<String>> photos = new HashMap<>();
    /**
     * Set only when the product reply's IsBuy field reads "true"; otherwise it stays false.
     */
    private boolean isBuy = false;
    /**
     * Maps each property key to its candidate values, which become one row of tags in the popup.
     * As a HashMap it gives no fixed key order, so rows and labels may not follow the server's
     * order.
     */
    private Map<String, ArrayList<String>> proKeyValue = new HashMap<>();
    /**
     * Holds at most one chosen value per property key. It lives across popup openings, and each
     * opening resets every key that has values back to its first value.
     */
    private Map<String, String> selectKeyValue = new HashMap<>();
    /**
     * Text of the current selection, shared by the page label and the popup. setView appends key
     * names to it, while the popup and tag taps replace it with a new builder.
     */
    private StringBuilder selectSB = new StringBuilder();
    private DeliveryTemplate mDeliveryTemplate;
    private AndroidTreeView treeView;
    /**
     * Region code of the last tree node the user tapped in the delivery drawer.
     */
    private String selectRegion;
    /**
     * Stays true while a favorites update is in flight, so repeated taps send no second request.
     * doUpdateFavorites clears it and makes the button clickable again.
     */
    private boolean favoriteing = false;

    /**
     * Created with the activity and with no Looper argument, so its callback runs on the
     * activity's thread and can touch views directly.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PRODUCTINFO:
                    doProductInfo((byte[]) msg.obj);
                    break;
                case MESSAGE_COUNT:
                    // Reads the current quantity back from the label, which holds the digits this
                    // case last wrote.
                    int count = Integer.valueOf(countTV.getText().toString().trim().replace("\\s*", ""));
                    if (msg.arg1 == MESSAGE_ADD) {
                        // Adding stops at the product's stock and subtracting stops at zero.
                        // Example: with stock 3 and count 3, add leaves 3; with count 0, subtract
                        // leaves 0.
                        if (count < mProductInfo.getStock()) {
                            countTV.setText(++count + "");
                        }
                    } else {
                        if (count > 0) {
                            countTV.setText(--count + "");
                        }
                    }
                    break;
                case MESSAGE_USERINFO:
                    doUserinfo((byte[]) msg.obj);
                    break;
                case MESSAGE_UPDATE_FAVORITES:
                    doUpdateFavorites((byte[]) msg.obj);
                    break;
            }
            // Returning true tells the Handler the message was consumed.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_product);
        // Views are bound before initData starts the request, so the view fields are set by the
        // time any reply is handled.
        initTopBar();
        initView();
        initData();
    }

    /**
     * Sets the back icon and page title; the left button closes the page and the right button has
     * no action.
     */
    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("商品");
        //设置TopBar 按钮点击事件
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    private void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_product_drawer_layout);
        // Locked closed, the drawer cannot be swiped open by the user. onClick still opens it from
        // code for region choice.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mSlidingMenuLL = (LinearLayout) findViewById(R.id.home_product_sliding_menu_ll);
        mPhotoVP = (ViewPager) findViewById(R.id.home_product_photo_vp);
        mPhotoAdapter = new ProductPhotoAdapter(ProductActivity.this);
        mPhotoVP.setAdapter(mPhotoAdapter);
        mProductNameTV = (TextView) findViewById(R.id.home_product_description_tv);
        mProductsPriceTV = (TextView) findViewById(R.id.home_product_price_tv);
        mCurrencyTV = (TextView) findViewById(R.id.home_product_currency_tv);
        mBuyParametersRL = (RelativeLayout) findViewById(R.id.home_product_buy_parameters_rl);
        mBuyParametersTV = (TextView) findViewById(R.id.home_product_buy_parameters_tv);
        mDistributionRL = (RelativeLayout) findViewById(R.id.home_product_distribution_rl);
        mDistributionTV = (TextView) findViewById(R.id.home_product_distribution_tv);
        mProductFavoriteLL = (LinearLayout) findViewById(R.id.home_product_favorite_ll);
        mProductFavoriteIV = (ImageView) findViewById(R.id.home_product_favorite_iv);
        mProductFavoriteTV = (TextView) findViewById(R.id.home_product_favorite_tv);
        mProductShopLL = (LinearLayout) findViewById(R.id.home_product_shop_ll);
        mProductAddtocartBtn = (Button) findViewById(R.id.home_product_addtocart_btn);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.home_product_tabs);
        mCommentVP = (NoScrollViewPager) findViewById(R.id.home_product_comment_nsvp);
        mCommentVP.setNoScroll(true);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing intent or missing extra shows the "product does not exist" toast and leaves
        // the page empty.
        if (intent == null || !intent.hasExtra("productID")) {
            toastProIsNull();
        } else {
            // -1 is the fallback when the extra is not an int, so it is treated the same as a
            // missing ID.
            mProductID = intent.getIntExtra("productID", -1);
            if (mProductID == -1) {
                toastProIsNull();
            } else {
                getProductData();
            }
        }
    }

    /**
     * Fetches the logged-in buyer's record so the favorite icon can show this product's state.
     * With no buyer, or a buyer ID that is null or 0, no request is sent and the icon keeps its
     * default.
     */
    private void getUserinfo() {
        if (Buyer.getInstance() == null) {
            return;
        }
        Long buyID = Buyer.getInstance().getBuyID();
        if (buyID == null || buyID == 0) {
            return;
        }
        // The reply is routed back through mHandler as MESSAGE_USERINFO and handled by doUserinfo.
        String getQueryBuyerById = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBuyerById(buyID));
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBuyerById, mHandler, MESSAGE_USERINFO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared Buyer with the server copy and marks the product as favorited if its ID
     * is in the buyer's list. This runs only after mProductInfo is set, because getUserinfo is
     * called from doProductInfo once the product has been parsed.
     */
    private void doUserinfo(byte[] bytes) {
        if (!StrUtil.isByteNull(bytes) && !StrUtil.isNull(new String(bytes)) && StrUtil.isJson(new String(bytes))) {
            try {
                JSONObject resultJO = new JSONObject(new String(bytes));
                if (resultJO.has("root") && !resultJO.isNull("root")) {
                    JSONObject rootJO = resultJO.getJSONObject("root");
                    Buyer buyer = new Gson().fromJson(rootJO.toString(), Buyer.class);
                    Buyer.setBuyer(buyer);
                    String collProductIDs = buyer.getCollProductIDs();
                    // Both sides are wrapped in commas so only a whole entry matches: product 12 does
                    // not match a list holding "112"; doUpdateFavorites uses the same test.
                    if (!StrUtil.isNull(collProductIDs) && ("," + collProductIDs + ",").contains("," + mProductInfo.getProductID() + ",")) {
                        mProductFavoriteIV.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.home_product_collect_on));
                        mProductFavoriteTV.setText("已收藏");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the product for mProductID in the current system language. The reply reaches
     * doProductInfo through MESSAGE_PRODUCTINFO, and a request that fails to start shows the "does
     * not exist" toast.
     */
    private void getProductData() {
        String getProductInfo = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getProductInfo(mProductID, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getProductInfo, mHandler, MESSAGE_PRODUCTINFO);
        } catch (IOException e) {
            e.printStackTrace();
            toastProIsNull();
        }
    }

    /**
     * Parses the product reply. Any missing level, a resMsg other than "0", or a parse error ends
     * in toastProIsNull, which tells the user the product does not exist.
     */
    private void doProductInfo(byte[] bytes) {
        if (!StrUtil.isByteNull(bytes) && StrUtil.isJson(new String(bytes))) {
            try {
                JSONObject resultJO = new JSONObject(new String(bytes));
                if (resultJO.has("resMsg") && !resultJO.isNull("resMsg")) {
                    String resMsg = resultJO.getString("resMsg");
                    if (!"0".equals(resMsg)) {
                        toastProIsNull();
                    } else {
                        if (resultJO.has("root") && !resultJO.isNull("root")) {
                            JSONObject rootJO = resultJO.getJSONObject("root");
                            if (rootJO.has("ProductInfo") && !rootJO.isNull("ProductInfo")) {
                                // The user request goes out only once mProductInfo is parsed, since
                                // its reply reads it; a parse that throws sends no request.
                                JSONObject productInfoJO = rootJO.getJSONObject("ProductInfo");
                                mProductInfo = new HomeJson().parseProductInfo(productInfoJO);
                                getUserinfo();
                                // PhotoName and PhotoType are parallel comma lists paired by
                                // index, and entries past the shorter list are dropped. Example:
                                // names "a,b,c" with types "1,1,2" give {"1": [a, b], "2": [c]}.
                                if (!StrUtil.isNull(mProductInfo.getPhotoName()) && !StrUtil.isNull(mProductInfo.getPhotoType())) {
                                    String[] photoNames = mProductInfo.getPhotoName().split(",");
                                    String[] photoTypes = mProductInfo.getPhotoType().split(",");
                                    for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                                        if (!photos.containsKey(photoTypes[i])) {
                                            photos.put(photoTypes[i], new ArrayList<String>());
                                        }
                                        photos.get(photoTypes[i]).add(photoNames[i]);
                                    }
                                }
                                // Key groups and value groups come from
                                // StrUtil.getSplitCharacterSet. Inside key group i, the key at
                                // position j takes value group j. Example: one key group
                                // "color,size" with value groups "red,blue" and "S,M" gives
                                // color→[red, blue] and size→[S, M]. A key repeated in a later
                                // group appends its values again.
                                if (!StrUtil.isNull(mProductInfo.getPropKey()) && !StrUtil.isNull(mProductInfo.getPropValue())) {
                                    List<String> keys = StrUtil.getSplitCharacterSet(mProductInfo.getPropKey());
                                    List<String> values = StrUtil.getSplitCharacterSet(mProductInfo.getPropValue());
                                    for (int i = 0; i < keys.size(); i++) {
                                        String[] keyStr = keys.get(i).split(",");
                                        if (i < values.size()) {
                                            for (int j = 0; j < keyStr.length; j++) {
                                                String key = keyStr[j];
                                                // A key with no value group of its own (fewer value
                                                // groups than keys) gets no values and no row.
                                                String[] valueStr = j < values.size() ? values.get(j).split(",") : new String[0];
                                                for (int k = 0; k < valueStr.length; k++) {
                                                    if (!proKeyValue.containsKey(key)) {
                                                        proKeyValue.put(key, new ArrayList<String>());
                                                    }
                                                    proKeyValue.get(key).add(valueStr[k]);
                                                }
                                            }
                                        } else {
                                            // Key groups beyond the last value group still add
                                            // their keys, with empty lists, so they show as titled
                                            // rows with no tags.
                                            for (int j = 0; j < keyStr.length; j++) {
                                                String key = keyStr[j];
                                                if (!proKeyValue.containsKey(key)) {
                                                    proKeyValue.put(key, new ArrayList<String>());
                                                }
                                            }
                                        }
                                    }
                                }
                                // Built here because both fragments take mProductInfo and photos,
                                // which are complete only at this point.
                                initProductComment();
                                if (rootJO.has("IsBuy") && !rootJO.isNull("IsBuy")) {
                                    if ("true".equals(rootJO.getString("IsBuy"))) {
                                        isBuy = true;
                                    }
                                }
                                // Gson maps the template itself. The extends array is then parsed
                                // one element at a time and set on the template, so setView can
                                // read it as a list.
                                if (rootJO.has("Logistics") && !rootJO.isNull("Logistics")) {
                                    JSONObject logisticsJO = rootJO.getJSONObject("Logistics");
                                    mDeliveryTemplate = new Gson().fromJson(logisticsJO.toString(), DeliveryTemplate.class);
                                    if (logisticsJO.has("deliveryTemplateExtends") && !logisticsJO.isNull("deliveryTemplateExtends")) {
                                        List<DeliveryTemplateExtends> dtesList = new ArrayList<>();
                                        JSONArray dtesJA = logisticsJO.getJSONArray("deliveryTemplateExtends");
                                        for (int i = 0; i < dtesJA.length(); i++) {
                                            JSONObject dteJO = dtesJA.getJSONObject(i);
                                            DeliveryTemplateExtends dte = new Gson().fromJson(dteJO.toString(), DeliveryTemplateExtends.class);
                                            dtesList.add(dte);
                                        }
                                        mDeliveryTemplate.setDeliveryTemplateExtends(dtesList);
                                    }
                                }
                                // Runs last, once every map and the template are filled. A
                                // JSONException thrown inside it reaches the catch below, which
                                // shows the toast even if some views were already set.
                                setView();
                            } else {
                                toastProIsNull();
                            }
                        } else {
                            toastProIsNull();
                        }
                    }
                } else {
                    toastProIsNull();
                }
            } catch (JSONException e) {
                toastProIsNull();
                e.printStackTrace();
            } catch (ParseException e) {
                toastProIsNull();
                e.printStackTrace();
            }
        } else {
            toastProIsNull();
        }
    }

    /**
     * Attaches all click listeners here and nowhere else, so none of the page's buttons react
     * until a product reply parses. It then pushes photos and text into the views and builds the
     * region tree.
     */
    private void setView() throws JSONException {
        mBuyParametersRL.setOnClickListener(this);
        mDistributionRL.setOnClickListener(this);
        mProductFavoriteLL.setOnClickListener(this);
        mProductShopLL.setOnClickListener(this);
        mProductAddtocartBtn.setOnClickListener(this);
        // Photos reach the pager adapter only when at least one photo type was parsed.
        if (mProductInfo != null && photos != null && photos.size() > 0) {
            mPhotoAdapter.setProductInfo(mProductInfo);
            mPhotoAdapter.setPhotos(photos);
            mPhotoAdapter.notifyDataSetChanged();
        }
        // The name shown comes from the first entry of the product's extends list.
        mProductNameTV.setText(mProductInfo.getProductInfoExtends().get(0).getProductName());
        Double price = mProductInfo.getPrice();
        // A null price leaves the price blank and skips the currency, so no currency shows without
        // a price.
        mProductsPriceTV.setText(price == null ? "" : mProductInfo.getPrice() + "");
        String currency = mProductInfo.getCurrency();
        if (price != null && !StrUtil.isNull(currency)) {
            // The currency code is looked up in I18N_PARAMETER_JSON. An absent code throws
            // JSONException out of setView.
            mCurrencyTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(currency));
        }
        if (proKeyValue != null && proKeyValue.size() > 0) {
            // Builds the prompt from each key's display name. A key missing from the table is
            // skipped by its own catch rather than aborting setView.
            for (String key : proKeyValue.keySet()) {
                try {
                    selectSB.append("" + Zenmetro.I18N_PARAMETER_JSON.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mBuyParametersTV.setText("请选择： " + selectSB);
        }
        // Builds a single-level tree of deliverable regions from every template entry's
        // comma-separated region list. Each distinct code becomes one node, and allRegion drops
        // duplicates. Example: entries "a,b" and "b,c" give nodes a, b and c.
        if (mDeliveryTemplate != null) {
            List<DeliveryTemplateExtends> dtes = mDeliveryTemplate.getDeliveryTemplateExtends();
            if (dtes != null && dtes.size() > 0) {
                List<String> allRegion = new ArrayList<>();
                TreeNode root = TreeNode.root();
                for (final DeliveryTemplateExtends dte : dtes) {
                    String region = dte.getRegion();
                    if (!StrUtil.isNull(region)) {
                        String[] regions = dte.getRegion().split(",");
                        if (regions != null && regions.length > 0) {
                            for (final String regionCode : regions) {
                                if (!StrUtil.isNull(regionCode)) {
                                    if (root == null || root.getChildren() == null) {
                                        continue;
                                    }
                                    // The empty-root case adds the first code with no duplicate
                                    // check, since allRegion is still empty. Later codes go
                                    // through the contains test below.
                                    if (root.getChildren().size() == 0) {
                                        allRegion.add(regionCode);
                                        // The node's label is the code's display name. A code
                                        // missing from the table throws JSONException out of
                                        // setView, and no tree is added.
                                        final TreeNode regionTN = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(regionCode));
                                        regionTN.setViewHolder(new RegionTreeNodeAdapter(this, 0, 10, true));
                                        regionTN.setClickListener(new TreeNode.TreeNodeClickListener() {
                                            @Override
                                            public void onClick(TreeNode node, Object value) {
                                                // The click keeps the code for later use and shows
                                                // the node's value, which is the display name given
                                                // to the node, in the delivery label.
                                                selectRegion = regionCode;
                                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                                mDistributionTV.setText("配送至： " + value.toString());
                                            }
                                        });
                                        root.addChild(regionTN);
                                    } else {
                                        if (!allRegion.contains(regionCode)) {
                                            allRegion.add(regionCode);
                                            final TreeNode regionTN = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(regionCode));
                                            regionTN.setViewHolder(new RegionTreeNodeAdapter(this, 0, 10, true));
                                            regionTN.setClickListener(new TreeNode.TreeNodeClickListener() {
                                                @Override
                                                public void onClick(TreeNode node, Object value) {
                                                    selectRegion = regionCode;
                                                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                                    mDistributionTV.setText("配送至： " + value.toString());
                                                }
                                            });
                                            root.addChild(regionTN);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The tree view is created and added to the drawer only when at least one template
                // entry exists.
                treeView = new AndroidTreeView(this, root);
                treeView.setDefaultAnimation(true);
                mSlidingMenuLL.addView(treeView.getView());
            }
        }
    }


    /**
     * Sets up two pages, details and reviews, with their tab titles. The adapter is attached to
     * the pager before the tab strip is bound to it.
     */
    private void initProductComment() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ProductDetailsFragment(ProductActivity.this, mProductInfo, photos));
        fragments.add(new ProductReviewsFragment(ProductActivity.this, mProductInfo));
        List<String> titles = new ArrayList<>();
        titles.add("商品详情");
        titles.add("评价");
        mProductCommentAdapter = new ProductCommentAdapter(getSupportFragmentManager(), ProductActivity.this, fragments, titles);
        mCommentVP.setAdapter(mProductCommentAdapter);
        mTabStrip.setViewPager(mCommentVP);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the five listeners attached in setView; other view IDs are ignored.
        switch (v.getId()) {
            case R.id.home_product_buy_parameters_rl:
                showPopupWindowForProduct();
                break;
            case R.id.home_product_distribution_rl:
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.home_product_favorite_ll:
                doFavorite();
                break;
            case R.id.home_product_shop_ll:
                Intent intent = new Intent(ProductActivity.this, ShopActivity.class);
                // The shop page gets the shop ID as a string, together with a target type that
                // says how to read it.
                intent.putExtra("ShopTarget", mProductInfo.getShopID() + "");
                intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_ID);
                startActivity(intent);
                break;
            case R.id.home_product_addtocart_btn:
                // Add to cart only shows a toast saying the feature is being upgraded.
                Toast.makeText(ProductActivity.this, "该功能正在升级", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Toggles this product in the buyer's favorites and sends the whole list to the server.
     * Whether to add or remove is decided by the favorite label's text, which doUserinfo and
     * doUpdateFavorites set from the server's list. The button stays disabled until the reply
     * arrives.
     */
    private void doFavorite() {
        if (favoriteing) {
            return;
        }
        mProductFavoriteLL.setClickable(false);
        favoriteing = true;
        Long buyID = Buyer.getInstance().getBuyID();
        // With no buyer ID, the guard and the button are reset at once and a toast asks the user
        // to log in.
        if (buyID == null || buyID == 0) {
            favoriteing = false;
            mProductFavoriteLL.setClickable(true);
            Toast.makeText(ProductActivity.this, "收藏失败，请登录", Toast.LENGTH_SHORT).show();
        } else {
            if (!StrUtil.isNull(Buyer.getInstance().getCollProductIDs())) {
                String mProductFavorite = mProductFavoriteTV.getText().toString().trim().replace("\\s*", "");
                String[] cps = Buyer.getInstance().getCollProductIDs().split(",");
                StringBuffer sb = new StringBuffer();
                // Rebuilds the list without this product. Each entry must parse as an integer.
                // Example: removing 7 from "3,7,9" gives "3", then "3," trimmed back to "3" at 7,
                // then "3,9". Removing 7 from "7,9" gives "9".
                if ("已收藏".equals(mProductFavorite)) {
                    for (int i = 0; i < cps.length; i++) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        if (Integer.valueOf(cps[i]) != mProductID) {
                            sb.append(cps[i]);
                        } else {
                            if (sb.toString().endsWith(",")) {
                                sb.delete(sb.length() - 1, sb.length());
                            }
                        }
                    }
                    Buyer.getInstance().setCollProductIDs(sb.toString());
                } else if ("收藏".equals(mProductFavorite)) {
                    // Adding appends ",id" to the existing list. An empty list takes the bare ID
                    // below instead.
                    Buyer.getInstance().setCollProductIDs(Buyer.getInstance().getCollProductIDs() + "," + mProductID);
                }
            } else {
                Buyer.getInstance().setCollProductIDs(mProductID + "");
            }
            // The request carries the shop list unchanged, the updated product list and the buyer
            // ID. The reply is handled by doUpdateFavorites.
            String getUpdateFavorites = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getUpdateFavorites(Buyer.getInstance().getCollShopIDs(), Buyer.getInstance().getCollProductIDs(), Buyer.getInstance().getBuyID()));
            try {
                Zenmetro.mZenmetroRequestUtil.getRequest(getUpdateFavorites, mHandler, MESSAGE_UPDATE_FAVORITES);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the in-flight guard before checking the reply, so a bad or empty reply still lets the
     * user tap again.
     */
    private void doUpdateFavorites(byte[] bytes) {
        favoriteing = false;
        mProductFavoriteLL.setClickable(true);
        if (!StrUtil.isByteNull(bytes) && !StrUtil.isNull(new String(bytes)) && StrUtil.isJson(new String(bytes))) {
            try {
                JSONObject resultJO = new JSONObject(new String(bytes));
                // This reply keeps the buyer under "buyer", unlike the "root" key in the user-info
                // reply. The icon and label follow the server's list, whether the toggle worked or
                // not.
                if (resultJO.has("buyer") && !resultJO.isNull("buyer")) {
                    JSONObject buyerJO = resultJO.getJSONObject("buyer");
                    Buyer buyer = new Gson().fromJson(buyerJO.toString(), Buyer.class);
                    Buyer.setBuyer(buyer);
                    String collProductIDs = buyer.getCollProductIDs();
                    if (!StrUtil.isNull(collProductIDs) && ("," + collProductIDs + ",").contains("," + mProductInfo.getProductID() + ",")) {
                        mProductFavoriteIV.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.home_product_collect_on));
                        mProductFavoriteTV.setText("已收藏");
                    } else {
                        mProductFavoriteIV.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.home_product_collect_off));
                        mProductFavoriteTV.setText("收藏");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new full-screen popup each time it opens. It has one single-choice tag row per
     * property key with the first value preselected, quantity buttons that go through mHandler,
     * and a preview image that follows color choices.
     */
    private void showPopupWindowForProduct() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindow_home_product, null, false);
        ImageButton cancelImgBtn = (ImageButton) view.findViewById(R.id.home_product_popupwindow_cancel_imgbtn);
        cancelImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows the current selection. If none exists, it rebuilds a prompt from
                // the key names instead.
                if (!StrUtil.isNull(selectSB.toString())) {
                    mBuyParametersTV.setText("已选择：" + String.valueOf(selectSB));
                } else {
                    if (proKeyValue != null && proKeyValue.size() > 0) {
                        for (String key : proKeyValue.keySet()) {
                            try {
                                selectSB.append(Zenmetro.I18N_PARAMETER_JSON.getString(key) + " ");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mBuyParametersTV.setText("请选择 " + String.valueOf(selectSB));
                    }
                }
                mPopupWindow.dismiss();
            }
        });
        final SimpleDraweeView productMainSDV = (SimpleDraweeView) view.findViewById(R.id.home_product_popupwindow_main_sdv);
        TextView priceTV = (TextView) view.findViewById(R.id.home_product_popupwindow_price_tv);
        Double price = mProductInfo.getPrice();
        // A null price is shown as "online purchase not supported" instead of a number.
        priceTV.setText(price == null ? "不支持在线购买" : "价格：" + price);
        TextView stockTV = (TextView) view.findViewById(R.id.home_product_popupwindow_stock_tv);
        int stock = mProductInfo.getStock();
        stockTV.setText("库存：" + stock);
        final TextView selectTV = (TextView) view.findViewById(R.id.home_product_popupwindow_select_tv);
        LinearLayout cpLL = (LinearLayout) view.findViewById(R.id.home_product_popupwindow_addview_ll);
        // Cleared here so the text built below reflects only this opening's preselections.
        selectSB = new StringBuilder();
        try {
            for (final String key : proKeyValue.keySet()) {
                final ArrayList<String> values = proKeyValue.get(key);
                final LinearLayout contentLL = new LinearLayout(ProductActivity.this);
                LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentLL.setLayoutParams(contentLP);
                contentLL.setOrientation(LinearLayout.VERTICAL);
                contentLL.setBackgroundColor(0);
                TextView titleTV = new TextView(ProductActivity.this);
                LinearLayout.LayoutParams titleTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleTvLp.topMargin = 20;
                titleTV.setLayoutParams(titleTvLp);
                titleTV.setTextColor(0xff000000);
                titleTV.setTextSize(Zenmetro.scaledDensity * 10);
                titleTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(key));
                contentLL.addView(titleTV);
                TagFlowLayout parameterTFL = new TagFlowLayout(ProductActivity.this);
                LinearLayout.LayoutParams parameterLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parameterLp.bottomMargin = 20;
                parameterLp.topMargin = 20;
                parameterTFL.setLayoutParams(parameterLp);
                // Only one tag per row can be chosen at a time.
                parameterTFL.setMaxSelectCount(1);
                TagAdapter<String> tagAdapter = new TagAdapter<String>(values) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView valueTV = (TextView) LayoutInflater.from(ProductActivity.this)
                                .inflate(R.layout.item_product_parameter, parent, false);
                        try {
                            valueTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(s));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return valueTV;
                    }
                };
                parameterTFL.setAdapter(tagAdapter);
                parameterTFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        // Tapping an unchosen value selects it, tapping the chosen value clears
                        // the key, and tapping another value replaces it. The label is then
                        // rebuilt as "name-value " for every chosen key.
                        String selected = selectKeyValue.get(key);
                        String value = values.get(position);
                        if (StrUtil.isNull(selected)) {
                            selectKeyValue.put(key, value);
                        } else if (selected.equals(value)) {
                            selectKeyValue.remove(key);
                        } else {
                            selectKeyValue.put(key, value);
                        }
                        selectSB = new StringBuilder();
                        for (String selectKey : selectKeyValue.keySet()) {
                            try {
                                selectSB.append(Zenmetro.I18N_PARAMETER_JSON.getString(selectKey) + "-" + Zenmetro.I18N_PARAMETER_JSON.getString(selectKeyValue.get(selectKey)) + " ");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        selectTV.setText("选择： " + String.valueOf(selectSB));
                        // Only keys ending in "color" change the preview, using type "1" photos.
                        // Tapping any other row switches the preview to Zenmetro.getNullImgPro.
                        if (key.endsWith("color")) {
                            if (photos != null && photos.size() > 0 && photos.containsKey("1")) {
                                ArrayList<String> photoNames = photos.get("1");
                                if (photoNames != null && photoNames.size() > 0) {
                                    String imgUrl;
                                    // Each photo overwrites the image in turn until the first one
                                    // whose name starts with the value, which stays. A photo that
                                    // does not match yields a URL with an empty name, so without a
                                    // match the preview ends on that.
                                    for (String photoName : photoNames) {
                                        imgUrl = HttpUrlConstant.getProductImgRes(mProductInfo.getShopID(), mProductInfo.getProductID(), !photoName.startsWith(value) ? "" : photoName);
                                        imgUrl = HttpUrlConstant.getHttpMethod(imgUrl);
                                        productMainSDV.setImageURI(Uri.parse(imgUrl));
                                        if (photoName.startsWith(value)) {
                                            break;
                                        }
                                    }
                                } else {
                                    productMainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                                }
                            } else {
                                productMainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                            }
                        } else {
                            productMainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                        }
                        return true;
                    }
                });
                // Preselects the first value of each row, both in the tag view and in
                // selectKeyValue, and updates the label and color preview the same way a tap
                // would.
                ArrayList<String> proKeyValues = proKeyValue.get(key);
                if (proKeyValues != null && proKeyValues.size() > 0) {
                    tagAdapter.setSelectedList(0);
                    selectKeyValue.put(key, proKeyValues.get(0));
                    selectSB = new StringBuilder();
                    for (String selectKey : selectKeyValue.keySet()) {
                        try {
                            selectSB.append(Zenmetro.I18N_PARAMETER_JSON.getString(selectKey) + "-" + Zenmetro.I18N_PARAMETER_JSON.getString(selectKeyValue.get(selectKey)) + " ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    selectTV.setText("选择： " + selectSB);
                    if (key.endsWith("color") && photos != null && photos.size() > 0  && photos.containsKey("1")) {
                        ArrayList<String> photoNames = photos.get("1");
                        if (photoNames != null && photoNames.size() > 0) {
                            String imgUrl;
                            for (String photoName : photoNames) {
                                imgUrl = HttpUrlConstant.getProductImgRes(mProductInfo.getShopID(), mProductInfo.getProductID(), !photoName.startsWith(proKeyValues.get(0)) ? "" : photoName);
                                imgUrl = HttpUrlConstant.getHttpMethod(imgUrl);
                                productMainSDV.setImageURI(Uri.parse(imgUrl));
                                if (photoName.startsWith(proKeyValues.get(0))) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // A row is its title, the tag flow and a 2-pixel divider, stacked vertically.
                contentLL.addView(parameterTFL);
                ImageView lineIV = new ImageView(ProductActivity.this);
                LinearLayout.LayoutParams lineIvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lineIV.setLayoutParams(lineIvLp);
                lineIV.setBackgroundColor(Color.parseColor("#9D9AAD"));
                contentLL.addView(lineIV);
                cpLL.addView(contentLL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebound on every opening, so the count handler always edits the popup currently shown.
        countTV = (TextView) view.findViewById(R.id.home_product_popupwindow_count_btn);
        Button subtractCountBtn = (Button) view.findViewById(R.id.home_product_popupwindow_subtract_count_btn);
        subtractCountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button posts a message instead of editing the label, so the stock and zero
                // limits in the handler apply to both buttons.
                Message countMsg = new Message();
                countMsg.what = MESSAGE_COUNT;
                countMsg.arg1 = MESSAGE_SUBTRACT;
                mHandler.sendMessage(countMsg);
            }
        });
        Button addCountBtn = (Button) view.findViewById(R.id.home_product_popupwindow_add_count_btn);
        addCountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message countMsg = new Message();
                countMsg.what = MESSAGE_COUNT;
                countMsg.arg1 = MESSAGE_ADD;
                mHandler.sendMessage(countMsg);
            }
        });
        Button addToCartBtn = (Button) view.findViewById(R.id.home_product_popupwindow_addtocart_btn);
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ProductActivity.this, "该功能正在升级", Toast.LENGTH_SHORT).show();
            }
        });
        // Fills the screen, and focusable lets it take input ahead of the page. The
        // semi-transparent grey background dims the page behind it.
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        ColorDrawable cw = new ColorDrawable(Color.argb(155, 55, 55, 55));
        mPopupWindow.setBackgroundDrawable(cw);
        mPopupWindow.setAnimationStyle(R.style.home_produce_item_popupwindow_anim);
        // Shown at the bottom of the root drawer layout, using the popup animation style.
        mPopupWindow.showAtLocation((View) findViewById(R.id.home_product_drawer_layout), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Shows "the product you visited does not exist". Every failed step of loading ends here, and
     * the page stays open.
     */
    private void toastProIsNull() {
        Toast.makeText(ProductActivity.this, "您访问的商品不存在", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
