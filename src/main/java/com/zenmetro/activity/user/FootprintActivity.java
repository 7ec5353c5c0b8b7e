/*
 * Shows the buyer's collected shops and collected products as two tabs over one list, fetching
 * each list from the server the first time its tab is chosen. selectTab recolors the tabs, then
 * either sends a GET request tagged MESSAGE_SHOP or MESSAGE_PRODUCT to mHandler, or redraws from
 * the list already held. The handler parses the reply bytes, stores the list in shopInfos or
 * productInfos, and redraws only if that tab's indicator image is still visible. The two adapters
 * take turns on the single RecyclerView; each is created once and then given new data. The
 * indicator's visibility is the only record of which tab is active.
 */
package com.zenmetro.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.adapter.user.FootprintProductAdapter;
import com.zenmetro.adapter.user.FootprintShopAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.json.HomeJson;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Listens for taps on both tab containers; each tap goes through selectTab.
 */
public class FootprintActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Null means the product list has not been fetched yet, and selectTab then sends a request;
     * any non-null value, even an empty list, is drawn from memory instead.
     */
    private List<ProductInfo> productInfos;
    /**
     * Same null-means-unfetched rule as productInfos, for the shop tab.
     */
    private List<ShopInfo> shopInfos;
    private int shopTotalCount;
    private int productTotalCount;

    private RecyclerView mFootprintContentRV;

    private RelativeLayout mFootprintProductRL;
    private RelativeLayout mFootprintShopRL;
    private TextView mFootprintTabProductTV;
    private ImageView mFootprintTabProductIV;
    private TextView mFootprintTabShopTV;
    private ImageView mFootprintTabShopIV;

    /**
     * Both adapters are created lazily on first display and then reused, swapped in and out of
     * mFootprintContentRV.
     */
    private FootprintProductAdapter footprintProductAdapter;
    private FootprintShopAdapter footprintShopAdapter;

    /**
     * Passed with each request and matched against msg.what in mHandler, so these two values must
     * stay distinct.
     */
    private final int MESSAGE_PRODUCT = 0;
    private final int MESSAGE_SHOP = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_footprint);

        initTopBar();

        initView();

    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("我的足迹");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.user_top_bar_message));

        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                FootprintActivity.this.finish();
            }

            @Override
            public void rightClick() {
                startActivity(new Intent(FootprintActivity.this, MessageActivity.class));
            }
        });
    }

    private void initView() {

        mFootprintProductRL = (RelativeLayout) findViewById(R.id.footprint_top_product_rl);
        // Relies on the layout's child order: child 0 is the tab label and child 1 the indicator
        // image; reordering the layout makes these casts throw ClassCastException.
        mFootprintTabProductTV = (TextView) mFootprintProductRL.getChildAt(0);
        mFootprintTabProductIV = (ImageView) mFootprintProductRL.getChildAt(1);
        mFootprintProductRL.setOnClickListener(this);


        mFootprintShopRL = (RelativeLayout) findViewById(R.id.footprint_top_shop_rl);
        mFootprintTabShopTV = (TextView) mFootprintShopRL.getChildAt(0);
        mFootprintTabShopIV = (ImageView) mFootprintShopRL.getChildAt(1);
        mFootprintShopRL.setOnClickListener(this);


        mFootprintContentRV = (RecyclerView) findViewById(R.id.footprint_content_rv);
        mFootprintContentRV.setLayoutManager(new LinearLayoutManager(this));
       mFootprintContentRV.addItemDecoration(
                new DividerItemDecoration(FootprintActivity.this, DividerItemDecoration.VERTICAL_LIST));
        // The shop tab is chosen first, so opening the screen immediately starts the shop request.
        selectTab(R.id.footprint_top_shop_rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footprint_top_shop_rl:
                selectTab(R.id.footprint_top_shop_rl);
                break;
            case R.id.footprint_top_product_rl:
                selectTab(R.id.footprint_top_product_rl);
                break;
        }
    }

    private void selectTab(int id){
        // Clearing both tabs first leaves exactly one indicator visible, which the handler depends
        // on to decide whether a reply should be drawn.
        initTopTabBg();
        switch (id){
            case R.id.footprint_top_shop_rl:
                mFootprintTabShopIV.setVisibility(View.VISIBLE);
                mFootprintTabShopTV.setTextColor(ContextCompat.getColor(FootprintActivity.this, R.color.colorAccent));
                // First visit only: no list yet, so one is requested; the reply fills shopInfos
                // and later visits take the else branch.
                if (shopInfos == null) {
                    String collShopIDs = Buyer.getInstance().getCollShopIDs();
                    // When StrUtil.isNull reports no stored IDs, an empty string is sent instead,
                    // so the URL builder never receives null.
                    collShopIDs = StrUtil.isNull(collShopIDs) ? "" : collShopIDs;
                    // The query combines the collected shop IDs with the current system language,
                    // then is wrapped by getHttpMethod.
                    String getShopsUrl = HttpUrlConstant.getHttpMethod(
                            HttpUrlConstant.getQueryShopsByIDs(collShopIDs, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
                    try {
                        // The reply is expected in mHandler as a message whose what equals
                        // MESSAGE_SHOP.
                        Zenmetro.mZenmetroRequestUtil.getRequest(getShopsUrl, mHandler, MESSAGE_SHOP);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(FootprintActivity.this, "获取店铺失败，请稍后重新获取", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Reuses the list already received; no second request is sent.
                    updateShopRV(shopInfos);
                }
                break;
            case R.id.footprint_top_product_rl:
                mFootprintTabProductTV.setTextColor(ContextCompat.getColor(FootprintActivity.this, R.color.colorAccent));
                mFootprintTabProductIV.setVisibility(View.VISIBLE);
                if (productInfos == null) {
                    // Use an empty string when no product IDs are stored
                    String collProductIDs = Buyer.getInstance().getCollProductIDs();
                    collProductIDs = StrUtil.isNull(collProductIDs) ? "" : collProductIDs;
                    String getProductsUrl = HttpUrlConstant.getHttpMethod(
                            HttpUrlConstant.getQueryProductsByProdIDs(
                                    collProductIDs, 0, 20, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
                    try {
                        // The reply is expected in mHandler with what equal to MESSAGE_PRODUCT.
                        Zenmetro.mZenmetroRequestUtil.getRequest(getProductsUrl, mHandler, MESSAGE_PRODUCT);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(FootprintActivity.this, "获取商品失败，请稍后重新获取", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    updateProductRV(productInfos);
                }
                break;
        }
    }

    /**
     * Resets both tabs to black text and hidden indicators; selectTab then highlights one.
     */
    private void initTopTabBg(){
        mFootprintTabProductTV.setTextColor(Color.BLACK);
        mFootprintTabShopTV.setTextColor(Color.BLACK);
        mFootprintTabProductIV.setVisibility(View.GONE);
        mFootprintTabShopIV.setVisibility(View.GONE);
    }

    /**
     * Called with either a cached or a freshly parsed list.
     */
    private void updateShopRV(List<ShopInfo> shopInfos){
        if (footprintShopAdapter == null) {
            footprintShopAdapter = new FootprintShopAdapter(FootprintActivity.this, shopInfos);
            mFootprintContentRV.setAdapter(footprintShopAdapter);
        } else {
            // setAdapter is needed on every call because the product adapter may be attached to
            // the shared RecyclerView; the data is replaced and a full refresh requested.
            mFootprintContentRV.setAdapter(footprintShopAdapter);
            footprintShopAdapter.setShopInfos(shopInfos);
            footprintShopAdapter.notifyDataSetChanged();
        }
    }

    private void updateProductRV(List<ProductInfo> productInfos){
        if (footprintProductAdapter == null) {
            footprintProductAdapter = new FootprintProductAdapter(FootprintActivity.this, productInfos);
            mFootprintContentRV.setAdapter(footprintProductAdapter);
        } else {
            // Re-attaches the product adapter, since the shop adapter may currently own the
            // RecyclerView.
            mFootprintContentRV.setAdapter(footprintProductAdapter);
            footprintProductAdapter.setProductInfos(productInfos);
            footprintProductAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Created with no Looper argument during activity construction, so it is bound to the main
     * thread's looper and its callback may update views.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PRODUCT: {
                    // Reset to an empty list before parsing, so a failed or unparsable reply still
                    // leaves a non-null list; later tab switches then show that empty list rather
                    // than requesting again.
                    productInfos = new ArrayList<>();
                    if (msg.arg1 == Zenmetro.SUCCEED) {
                        try {
                            // The parser returns a map whose "resMsg", "totalCount" and
                            // "ProductInfo" entries are read below.
                            Map<String, Object> result = new HomeJson().parseShopProductFromIdsJson((byte[]) msg.obj);
                            String resMsg;
                            if (result.containsKey("resMsg")) {
                                resMsg = (String) result.get("resMsg");
                                // Only resMsg "0" fills the list; any other code leaves it empty.
                                if ("0".equals(resMsg)) {
                                    if (result.containsKey("totalCount")) {
                                        productTotalCount = (Integer) result.get("totalCount");
                                    }

                                    if (result.containsKey("ProductInfo")) {
                                        productInfos = (List<ProductInfo>) result.get("ProductInfo");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; the tab shows the empty list set
                            // above.
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    // A late answer is kept for its tab and shown only while that tab is chosen.
                    if (mFootprintTabProductIV.getVisibility() == View.VISIBLE) updateProductRV(productInfos);
                    break;
                }
                case MESSAGE_SHOP:{
                    // Same reset as for products: any failure leaves an empty, non-null shop list
                    // that is then cached.
                    shopInfos = new ArrayList<>();
                    if (msg.arg1 == Zenmetro.SUCCEED) {
                        try {
                            Map<String, Object> result = new HomeJson().parseShopInfoByShopIdsJson((byte[]) msg.obj);
                            if (result.containsKey("resMsg")) {
                                String resMsg = (String) result.get("resMsg");
                                // Both the "0" result code and a "ShopInfo" entry are required;
                                // otherwise the list stays empty.
                                if ("0".equals(resMsg) && result.containsKey("ShopInfo")) {
                                    shopInfos = (List<ShopInfo>) result.get("ShopInfo");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mFootprintTabShopIV.getVisibility() == View.VISIBLE) updateShopRV(shopInfos);
                    break;
                }
            }
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;
        }
    });
}
