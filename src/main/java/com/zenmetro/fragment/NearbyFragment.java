/*
 * Shows shops near the device's current position in a paged, pull-to-refresh list. A one-shot AMap
 * location fix sets a box of half a degree on each side of the position in the shared
 * NearbyCondition, which is posted as JSON. The reply comes back through mHandler to doNearbyData,
 * which parses the shops, works out each one's distance from the fix, sorts them and hands the
 * list to the adapter. Scrolling to the end, pull-to-refresh, choosing a category and showing the
 * fragment again each rewrite start or bizScope in nc and then call getNearbyData, and mRequesting
 * allows only one pending request at a time.
 */
package com.zenmetro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.activity.nearby.NearbyClassifyActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.nearby.NearbyAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.entity.nearby.NearbyCondition;
import com.zenmetro.utils.ComparatorDistance;
import com.zenmetro.utils.StrUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced for the constructor that takes a Context; the no-argument
 * constructor leaves context null until onCreateView fills it from the host activity.
 */
@SuppressLint("ValidFragment")
public class NearbyFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, AMapLocationListener {

    /**
     * Query conditions shared by every request path: bounds, paging window, locale and category
     * (bizScope, where an empty value means no category filter). Gson turns the whole object into
     * the request body.
     */
    private NearbyCondition nc = new NearbyCondition();

    private Context context;

    private View view;
    private ImageButton mMoreImgBtn;
    private TextView mClssifyNameTV;
    private SwipeRefreshLayout mSRL;
    private RecyclerView mNearbyContentRV;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationClientOption;
    /**
     * Position of the last good fix; doNearbyData measures every shop's distance from it.
     */
    private LatLng locationLatLng;

    private NearbyAdapter mNearbyAdapter;

    /**
     * The what code passed to postRequest and matched in handleMessage.
     */
    private final int MESSAGE_NEARBY = 0;
    private List<ShopInfo> shopInfos;

    /**
     * Row count reported by the last successful reply; the scroll listener compares it against
     * start + limit to decide whether another page exists.
     */
    private int totalCount;
    private int pageCount;
    /**
     * Offset of the page being requested; 0 means a fresh query that replaces the list.
     */
    private int start = 0;
    private int limit = 20;
    private final int REQUESTCODE_CLASSIFY = 0;

    String getQueryShopByMapConditions = HttpUrlConstant.getHttpMethod("appShop/queryShopByMapConditions.do");

    /**
     * True while a fix is expected; onHiddenChanged starts a new fix only when this is false.
     */
    private boolean mLocationing = false;
    /**
     * Guards against overlapping requests: set when a post starts, cleared when its reply is
     * handled or the post throws IOException.
     */
    private boolean mRequesting = false;

    /**
     * Built with the looper of the thread that creates the fragment, so doNearbyData updates views
     * on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_NEARBY:
                    // A failed request brings no body; it ends like an unreadable reply.
                    doNearbyData(msg.arg1 == Zenmetro.FAILURE ? new byte[0] : (byte[]) msg.obj);
                break;
            }
            return true;
        }
    });

    public NearbyFragment(Context context) {
        this.context = context;
    }

    public NearbyFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers the no-argument constructor, so later code that needs a Context has one.
        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_nearby, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView();
        initLocation();
    }

    private void initView() {
        mClssifyNameTV = (TextView) view.findViewById(R.id.nearby_top_classify_tv);

        mMoreImgBtn = (ImageButton) view.findViewById(R.id.nearby_top_more_img_btn);
        mMoreImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMore(mMoreImgBtn);
            }
        });

        mNearbyContentRV = (RecyclerView) view.findViewById(R.id.nearby_content_rv);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mNearbyContentRV.setLayoutManager(linearLayoutManager);
        mNearbyContentRV.setHasFixedSize(true);
        mNearbyAdapter = new NearbyAdapter(context);
        mNearbyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ShopActivity.class);
                // Adapter positions are used directly as indexes into shopInfos.
                intent.putExtra("ShopTarget", shopInfos.get(position).getDomain());
                intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(intent);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mNearbyContentRV.setAdapter(mNearbyAdapter);
        mNearbyContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked once per scroll gesture, when it comes to rest, rather than on
                // every frame.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = linearLayoutManager.getItemCount();
                    // On an empty list both sides are -1, so the check still runs; with totalCount
                    // 0, 0 - 20 is not positive and nothing loads.
                    if(lastPosition == itemCount - 1) {
                        // Loads the next page only while no page is pending (a dropped request
                        // would skip that page) and rows remain past the current window. With
                        // totalCount 45 and limit 20, start moves 0 to 20 to 40, and then stops
                        // because 45 - 60 is not positive.
                        if(!mRequesting && totalCount - (start + limit) > 0 ){
                            start = start + limit;
                            getNearbyData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSRL = (SwipeRefreshLayout) view.findViewById(R.id.nearby_top_srl);
        mSRL.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.pink);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops the category and reloads the first page with the bounds already
                // stored in nc.
                start = 0;
                nc.setBizScope("");
                mClssifyNameTV.setText("");
                mClssifyNameTV.setVisibility(View.GONE);
                getNearbyData();
                mLocationing = true;
            }
        });
    }

    private void initMore(ImageButton imageButton) {
        PopupMenu mPopupMenu = new PopupMenu(context, imageButton);
        mPopupMenu.getMenuInflater().inflate(R.menu.nearby_top_more_popup_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        // Reaches the popup helper through its private field to force icons on. If the field is
        // missing or inaccessible, the error is printed and the menu is still shown without icons.
        try {
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(mPopupMenu)).setForceShowIcon(true);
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
            case R.id.nearby_top_more_classify:
                Intent intent = new Intent(context, NearbyClassifyActivity.class);
                startActivityForResult(intent, REQUESTCODE_CLASSIFY);
                break;
            case R.id.nearby_top_more_message:
                intent = new Intent(context, MessageActivity.class);
                startActivity(intent);
                break;
        }
        // Every item click is reported as handled, including ids not listed above.
        return true;
    }

    private void initLocation() {
        mLocationClient = new AMapLocationClient(context);// 初始化定位
        mLocationClientOption = new AMapLocationClientOption();
        mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        mLocationClientOption.setNeedAddress(true);// 设置是否返回地址信息（默认返回地址信息）
        mLocationClientOption.setOnceLocation(true);// 设置是否只定位一次,默认为false
        mLocationClientOption.setKillProcess(true);
        mLocationClient.setLocationOption(mLocationClientOption);// 设置定位参数
        mLocationClient.setLocationListener(this);// 设置定位监听
        mLocationClient.startLocation();// 启动定位
        // Marks a fix as pending until onLocationChanged receives one.
        mLocationing = true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // mLocationing is cleared only on a non-null fix. If no fix arrives, onHiddenChanged will
        // not restart location. A failed fix (non-zero error code) carries no position, so nothing
        // is queried for it.
        if (aMapLocation != null) {
            mLocationing = false;
            if (aMapLocation.getErrorCode() != 0) {
                return;
            }
            double longitude = aMapLocation.getLongitude();
            double latitude = aMapLocation.getLatitude();
            locationLatLng = new LatLng(latitude, longitude);
            // The x values are latitudes and the y values longitudes: a fix at 31.2, 121.5 gives
            // the box 30.7 to 31.7 by 121.0 to 122.0.
            double x_min = latitude - 0.5;
            double y_min = longitude - 0.5;
            double x_max = latitude + 0.5;
            double y_max = longitude + 0.5;
            getNearbyData(x_min, y_min, x_max, y_max);
        }
    }

    private void getNearbyData(double x_min, double y_min, double x_max, double y_max) {
        // The bounds are stored only when a request can start. While one is pending, the new
        // location fix is discarded. New bounds are a fresh query, so they start at the first page.
        if(!mRequesting) {
            start = 0;
            nc.setX_min(x_min);
            nc.setY_min(y_min);
            nc.setX_max(x_max);
            nc.setY_max(y_max);
            getNearbyData();
        }
    }

    private void getNearbyData() {
        if(!mRequesting) {
            mRequesting = true;
            nc.setStart(start);
            nc.setLimit(limit);
            // Logs the paging window; with limit 20 the third page has start 40.
            Log.i("NearbyFragment", "start：" + start + ",limit:" + limit);
            nc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
            try {
                Zenmetro.mZenmetroRequestUtil.postRequest(getQueryShopByMapConditions, new Gson().toJson(nc), mHandler, MESSAGE_NEARBY);
            } catch (IOException e) {
                // Clearing the flag lets the next trigger try again, since no reply will arrive
                // for this post.
                mRequesting = false;
            }
        }
    }

    private void doNearbyData(byte[] bytes) {
        // Cleared before parsing, so a reply that fails to parse still lets the next request start
        // and stops the refresh spinner.
        mRequesting = false;
        mSRL.setRefreshing(false);
        try {
            // An empty body, as sent for a failed request, cannot be parsed, so the catch below
            // ends handling.
            JSONObject resultJO = new JSONObject(new String(bytes));
            // A missing or null resMsg keeps "ERROR", which is treated as a failed query.
            String resMsg = "ERROR";
            if (resultJO.has("resMsg") && !resultJO.isNull("resMsg")) {
                resMsg = resultJO.getString("resMsg");
            }
            if (resMsg.equals("0")) {
                if (resultJO.has("root") && !resultJO.isNull("root")) {
                    JSONObject rootJO = resultJO.getJSONObject("root");

                    if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
                        totalCount = rootJO.getInt("totalCount");
                        // Rounds the page count up: totalCount 45 with limit 20 gives 2.25, so
                        // pageCount is 3.
                        pageCount = (int) Math.ceil(Double.valueOf(totalCount + "") / Double.valueOf(limit + ""));
                        Log.i("NearbyFragment", "totalCount：" + totalCount + ",pageCount:" + pageCount);
                    }

                    if (rootJO.has("shopInfos") && !rootJO.isNull("shopInfos")) {
                        // A page with start 0 replaces the whole list, and every later page
                        // appends to it; the list is then sorted nearest first. Start must
                        // therefore be reset to 0 before any fresh query, or old shops stay in it.
                        if(start == 0) {
                            shopInfos = new ArrayList<>();
                        }
                        JSONArray shopInfosJA = rootJO.getJSONArray("shopInfos");
                        for (int i = 0; i < shopInfosJA.length(); i++) {
                            JSONObject shopInfosJO = shopInfosJA.getJSONObject(i);
                            ShopInfo shopInfo = new Gson().fromJson(shopInfosJO.toString(), ShopInfo.class);
                            // A shop without a shopExtends array throws JSONException, which stops
                            // parsing at that shop. Shops already added stay in the list, but the
                            // adapter is not refreshed for this reply.
                            JSONArray shopExtendsJA = shopInfosJO.getJSONArray("shopExtends");
                            List<ShopExtends> shopExtendsList = new ArrayList<>();
                            for(int j = 0; j < shopExtendsJA.length(); j++) {
                                JSONObject shopExtendsJO = shopExtendsJA.getJSONObject(j);
                                ShopExtends shopExtends = new Gson().fromJson(shopExtendsJO.toString(), ShopExtends.class);
                                shopExtendsList.add(shopExtends);
                            }
                            shopInfo.setShopExtendses(shopExtendsList);
                            // The shop's X and Y are passed as latitude and longitude, the same
                            // order the query box uses.
                            LatLng targetLatLng = new LatLng(shopInfo.getMap_center_X(), shopInfo.getMap_center_Y());
                            // Straight-line distance in metres from the last fix, stored on the
                            // shop for the distance sort below.
                            float distance = AMapUtils.calculateLineDistance(locationLatLng, targetLatLng);
                            shopInfo.setDistance(distance);
                            shopInfos.add(shopInfo);
                        }
                        Collections.sort(shopInfos, new ComparatorDistance());
                    }
                }
                // Runs for any reply with resMsg "0", even one without root or shopInfos; the
                // adapter is then given the list as it already stands.
                mNearbyAdapter.setShopInfos(shopInfos);
                mNearbyAdapter.notifyDataSetChanged();
            } else if (!StrUtil.isNull(nc.getBizScope())) {
                // A failed category query is asked once more without the category; a failed plain
                // query is not repeated.
                start = 0;
                nc.setBizScope("");
                getNearbyData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fix starts only when no category is set. A confirmed category sets bizScope, so coming
        // back from the category screen does not request a fresh fix.
        if(nc != null && StrUtil.isNull(nc.getBizScope()))
            mLocationClient.startLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop while the fragment is not visible; onResume can start them again.
        mLocationClient.stopLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is released together with the view; onViewCreated builds a new one through
        // initLocation.
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            mLocationClient.stopLocation();
        } else if (!mLocationing){
            start = 0;
            mLocationClient.startLocation();
            mNearbyContentRV.scrollToPosition(0);
            nc.setBizScope("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_CLASSIFY:
                // Data is only read when the user confirmed a category.
                if(resultCode == Activity.RESULT_OK){
                    // The extra holds a category key. Its display text comes from
                    // I18N_PARAMETER_JSON, and that same key is sent as bizScope.
                    String description = data.getStringExtra("Classify");
                    try {
                        // If the key has no display text, the exception is printed and the label
                        // keeps its previous text, but it is still shown.
                        mClssifyNameTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(description));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mClssifyNameTV.setVisibility(View.VISIBLE);
                    start = 0;
                    nc.setBizScope(description);
                    // Queries the chosen category from the first page with the bounds already in
                    // nc.
                    getNearbyData();
                    mLocationing = true;
                }
                break;
            default:
                break;
        }
    }
}
