/*
 * Shows the app's home screen: a top bar, then a six-column grid whose first item is a header
 * holding a carousel and four menu shortcuts, followed by content tiles from a JSON feed. Network
 * replies come back through mHandler, keyed by a message code, and are parsed on its thread into
 * mCarousels and homeList. doInit runs the setup only when the network is up; otherwise it
 * re-posts MESSAGE_NET every second until it is. initView builds the grid once, because it sets
 * mHomeJson first and doInit checks it. Carousel and tile taps go through openTarget, and menu and
 * QR-code taps go through onClick.
 */
package com.zenmetro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.home.BrandActivity;
import com.zenmetro.activity.home.BrandBranchActivity;
import com.zenmetro.activity.home.ClassifyActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.activity.home.ProductActivity;
import com.zenmetro.activity.home.QRCodeScannerActivity;
import com.zenmetro.activity.home.RegionActivity;
import com.zenmetro.activity.home.SearchActivity;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.adapter.home.HomeCarouselAdapter;
import com.zenmetro.adapter.home.HomeContentAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.home.Home;
import com.zenmetro.entity.home.HomeCarousel;
import com.zenmetro.entity.home.HomeContent;
import com.zenmetro.json.HomeJson;
import com.zenmetro.utils.NetUtil;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.AutoCarouselViewPager;
import com.zenmetro.view.IndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because the class has a constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Message codes that tell mHandler which request a reply belongs to; each request passes its
     * own code.
     */
    private final int MESSAGE_HOME_CAROUSELS = 3;
    private final int MESSAGE_HOME_CONTENT = 4;
    private final int MESSAGE_NET = 5;

    /**
     * Tile type values from the feed, compared with Home.getType to pick span sizes and parsing
     * rules.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;
    private View view;
    private View mHomeHeaderView;
    private RecyclerView mHomeContentRV;
    private Context context;
    private GridLayoutManager mHomeManager;

    private HomeCarouselAdapter mCarouselAdapter;
    private HomeContentAdapter mContentAdapter;

    private LinearLayout mHomeMidMenuClassifyLL;
    private LinearLayout mHomeMidMenuMessageLL;
    private LinearLayout mHomeMidMenuRegionLL;
    private LinearLayout mHomeMidMenuBrandLL;

    private ViewPager mMidCarouselsVP;
    private IndicatorView mMidCarouselsIV;

    private ImageView mLogoIV;
    private ImageButton mQRCodeImgBtn;

    private HomeJson mHomeJson;
    private List<HomeCarousel> mCarousels;
    private List<Home> homeList;

    /**
     * Keeps the given context; with the no-argument constructor it stays null until onCreateView
     * fills it from getActivity().
     */
    public HomeFragment(Context context) {
        this.context = context;
    }

    public HomeFragment() {
    }

    Handler mHandler = new Handler(new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Reply handlers cast msg.obj to byte[], so every reply sent with these codes must
            // carry the raw response body.
            switch (msg.what) {
                case MESSAGE_HOME_CAROUSELS:
                    doHomeCarousels((byte[]) msg.obj);
                    break;
                case MESSAGE_HOME_CONTENT:
                    try {
                        // A malformed content feed is only logged, so the grid is left without an
                        // adapter.
                        doHomeData((byte[]) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NET:
                    doInit();
                    break;
            }
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only replaces a missing context, so one passed to the constructor takes priority.
        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        initTopBar();
        // When offline, the snackbar offers the system settings screen and MESSAGE_NET starts the
        // one-second polling in doInit.
        if (!NetUtil.isNetworkAvailable(context)) {
            final Snackbar snackbar = Snackbar.make(getView(), "网络异常，请检查网络设置", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(Color.WHITE);
            snackbar.setAction("去设置", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            snackbar.show();
            mHandler.sendEmptyMessage(MESSAGE_NET);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs setup each time the fragment is shown again; initView still runs only once, but
        // initData runs on every call.
        if (!hidden) {
            doInit();
        }
    }

    private void doInit() {
        // Offline calls fall through to the delayed re-post, so loading starts on the first check
        // that finds the network.
        if (NetUtil.isNetworkAvailable(context)) {
            initData();
            // mHomeJson is null only before the first initView, which assigns it right away, so
            // later calls skip the rebuild.
            if (mHomeJson == null) {
                initView();
            }
        } else {
            // Poll again until the network is back
            mHandler.sendEmptyMessageDelayed(MESSAGE_NET, 1000);
        }
    }

    private void initTopBar() {
        // The search bar and QR button are wired here, outside doInit, so they respond even while
        // offline.
        mLogoIV = (ImageView) view.findViewById(R.id.home_top_menu_left_logo_iv);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.home_top_menu_mid_search_ll);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        mQRCodeImgBtn = (ImageButton) view.findViewById(R.id.home_top_menu_right_qrcode_imgbtn);
        mQRCodeImgBtn.setOnClickListener(this);
    }

    private void initView() {
        mHomeJson = new HomeJson();
        mHomeContentRV = (RecyclerView) view.findViewById(R.id.home_content_rv);
        mHomeContentRV.setHasFixedSize(true);

        // Six columns let tiles split a row into halves (3 spans) or thirds (2 spans).
        mHomeManager = new GridLayoutManager(context, 6);
        mHomeManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int postion) {
                int spanSize;
                // Position 0 is the header, which spans the full width
                if (postion == 0) {
                    spanSize = mHomeManager.getSpanCount();
                } else {
                    // Example: TYPE_ONE tiles take 3 of 6 spans and sit two per row, TYPE_THREE
                    // tiles take 2 and sit three per row, and TYPE_TWO or any unknown type fills
                    // the row.
                    int type = homeList.get(postion - 1).getType();
                    switch (type) {
                        case TYPE_ONE:
                            spanSize = 3;
                            break;
                        case TYPE_TWO:
                            spanSize = mHomeManager.getSpanCount();
                            break;
                        case TYPE_THREE:
                            spanSize = 2;
                            break;
                        default:
                            spanSize = mHomeManager.getSpanCount();
                            break;
                    }
                }
                return spanSize;
            }
        });
        mHomeContentRV.setLayoutManager(mHomeManager);
        // The header is inflated with the RecyclerView as parent for its layout params but not
        // attached; the content adapter places it at position 0.
        mHomeHeaderView = LayoutInflater.from(context).inflate(R.layout.header_home, mHomeContentRV, false);

        mMidCarouselsVP = (ViewPager) mHomeHeaderView.findViewById(R.id.header_home_announcement_vp);
        mMidCarouselsIV = (IndicatorView) mHomeHeaderView.findViewById(R.id.header_home_announcement_iv);
        // The carousel request goes out before the content request, but the replies are handled in
        // whatever order they arrive.
        getHomeCarouselData();

        mHomeMidMenuClassifyLL = (LinearLayout) mHomeHeaderView.findViewById(R.id.header_home_menu_classify);
        mHomeMidMenuMessageLL = (LinearLayout) mHomeHeaderView.findViewById(R.id.header_home_menu_message);
        mHomeMidMenuRegionLL = (LinearLayout) mHomeHeaderView.findViewById(R.id.header_home_menu_region);
        mHomeMidMenuBrandLL = (LinearLayout) mHomeHeaderView.findViewById(R.id.header_home_menu_brand);
        mHomeMidMenuClassifyLL.setOnClickListener(this);
        mHomeMidMenuMessageLL.setOnClickListener(this);
        mHomeMidMenuRegionLL.setOnClickListener(this);
        mHomeMidMenuBrandLL.setOnClickListener(this);

        getHomeContentData();
    }

    private void getHomeCarouselData() {
        String getHomeCarousel = HttpUrlConstant.getHttpMethod("resource/webResource/data/index_carousel_app.json");
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getHomeCarousel, mHandler, MESSAGE_HOME_CAROUSELS);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doHomeCarousels(byte[] bytes) {
        try {
            // Parsing needs mHomeJson, which initView creates before any request is sent.
            mCarousels = mHomeJson.parseHomeCarouselJson(bytes);
            mCarouselAdapter = new HomeCarouselAdapter(context);
            mCarouselAdapter.setOnCarouselClickListener(new HomeCarouselAdapter.OnCarouselClickListener() {
                @Override
                public void onCarouselClick(HomeCarousel homeCarousel) {
                    openTarget(homeCarousel.getTargetType(), homeCarousel.getTargetId());
                }
            });
            mCarouselAdapter.setHomeCarousels(mCarousels);
            mMidCarouselsVP.setAdapter(mCarouselAdapter);
            // The indicator is bound after the adapter is set so it reads the page count.
            mMidCarouselsIV.setViewPager(mMidCarouselsVP);
            // With one carousel or none there is nothing to scroll, so the auto-scroller is
            // started only when there are at least two.
            if (mCarousels.size() > 1) {
                AutoCarouselViewPager automaticLoopViewPager = new AutoCarouselViewPager(mMidCarouselsVP, 3);
                automaticLoopViewPager.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getHomeContentData() {
        String getHomeData = HttpUrlConstant.getHttpMethod("resource/webResource/data/index_app.json");
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getHomeData, mHandler, MESSAGE_HOME_CONTENT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doHomeData(byte[] bytes) throws JSONException {
        JSONArray resultJA = new JSONArray(new String(bytes));
        // Rebuilt from scratch on each reply, so the span lookup and click handler always index
        // the latest list.
        homeList = new ArrayList<>();
        if (resultJA != null && resultJA.length() > 0) {
            for (int i = 0; i < resultJA.length(); i++) {
                JSONObject resultJO = resultJA.getJSONObject(i);
                Home home = new Gson().fromJson(resultJO.toString(), Home.class);
                // Non-TYPE_TWO rows are split into one Home per content entry. Example: a TYPE_ONE
                // row with 4 entries gives 4 half-width tiles over two grid rows. A row without
                // content adds nothing.
                if (home.getType() != TYPE_TWO) {
                    // Every content entry becomes its own grid item
                    if (resultJO.has("content") && !resultJO.isNull("content")) {
                        JSONArray contentJA = resultJO.getJSONArray("content");
                        for (int j = 0; j < contentJA.length(); j++) {
                            List<HomeContent> homeContents = new ArrayList<>();
                            Home oneHome = new Home();
                            oneHome.setType(home.getType());
                            JSONObject contentJO = contentJA.getJSONObject(j);
                            HomeContent homeContent = new Gson().fromJson(contentJO.toString(), HomeContent.class);
                            if (contentJO.has("text") && !contentJO.isNull("text")) {
                                JSONObject textJO = contentJO.getJSONObject("text");
                                // The description comes from the "text" object under the key for
                                // the current system language; if that key is missing, the
                                // description stays as Gson parsed it.
                                if (textJO.has(Zenmetro.SYSTEM_CURRENT_LANGUAGE) && !textJO.isNull(Zenmetro.SYSTEM_CURRENT_LANGUAGE)) {
                                    String desc = textJO.getString(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
                                    homeContent.setDescriptionInfo(desc);
                                }
                            }
                            homeContents.add(homeContent);
                            oneHome.setHomeContents(homeContents);
                            homeList.add(oneHome);
                        }
                    }
                } else {
                    if (resultJO.has("content") && !resultJO.isNull("content")) {
                        List<HomeContent> homeContents = new ArrayList<>();
                        JSONArray contentJA = resultJO.getJSONArray("content");
                        for (int j = 0; j < contentJA.length(); j++) {
                            JSONObject contentJO = contentJA.getJSONObject(j);
                            HomeContent homeContent = new Gson().fromJson(contentJO.toString(), HomeContent.class);
                            homeContents.add(homeContent);
                        }
                        home.setHomeContents(homeContents);
                    }
                    homeList.add(home);
                }
            }
        }
        mContentAdapter = new HomeContentAdapter(context, mHomeHeaderView, homeList);
        mContentAdapter.setOnItemClickListener(new HomeContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Subtracts 1 for the header and uses the first content entry, which for split
                // tiles is the only one. This throws if a TYPE_TWO item has no contents.
                HomeContent homeContent = homeList.get(position - 1).getHomeContents().get(0);
                openTarget(homeContent.getTargetType(), homeContent.getTargetID());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mHomeContentRV.setAdapter(mContentAdapter);
    }

    private void openTarget(int targetType, String targetId) {
        Intent intent = null;
        // Each target type sends its id in the form its screen reads: an int product id (-1 when
        // empty), a shop string with a domain flag, or a Brand carrying the id.
        if (Zenmetro.TARGET_TYPE_PRODUCT == targetType) {
            intent = new Intent(context, ProductActivity.class);
            intent.putExtra("productID", StrUtil.isNull(targetId) ? -1 : Integer.valueOf(targetId));
        } else if (Zenmetro.TARGET_TYPE_SHOP == targetType) {
            intent = new Intent(context, ShopActivity.class);
            intent.putExtra("ShopTarget", targetId);
            intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
        } else if (Zenmetro.TARGET_TYPE_BRAND == targetType) {
            intent = new Intent(context, BrandBranchActivity.class);
            Brand brand = new Brand();
            brand.setBmID(targetId);
            intent.putExtra("Brand", brand);
        }
        // Unknown target types build no intent, so the tap does nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.header_home_menu_classify:
                intent = new Intent(context, ClassifyActivity.class);
                break;
            case R.id.header_home_menu_message:
                intent = new Intent(context, MessageActivity.class);
                break;
            case R.id.header_home_menu_region:
                intent = new Intent(context, RegionActivity.class);
                break;
            case R.id.header_home_menu_brand:
                intent = new Intent(context, BrandActivity.class);
                break;
            case R.id.home_top_menu_right_qrcode_imgbtn:
                intent = new Intent(context, QRCodeScannerActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
