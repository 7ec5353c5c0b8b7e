/*
 * Shows the signed-in buyer's profile page. When the view is created it requests the buyer record,
 * and only when that reply arrives does it bind the views, load the round avatar and request a
 * grid of suggested products. Network replies come back as byte arrays through mHandler, keyed by
 * the MESSAGE_* codes, so parsing and view updates run on the handler's thread. Without a network,
 * the profile request is retried each second through MESSAGE_NET. The Requesting flag keeps one
 * suggestion request in flight at a time, and onHiddenChanged refreshes suggestions and the avatar
 * once the views exist.
 */
package com.zenmetro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.activity.home.ProductActivity;
import com.zenmetro.activity.user.AccountManagementActivity;
import com.zenmetro.activity.user.DeliveryAddressManageActivity;
import com.zenmetro.activity.user.FootprintActivity;
import com.zenmetro.adapter.user.UserLikeAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.json.HomeJson;
import com.zenmetro.json.UserJson;
import com.zenmetro.utils.NetUtil;
import com.zenmetro.utils.StrUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Lint's fragment-constructor check is silenced because of the Context constructor. The system
 * recreates a fragment only through the no-argument one, which leaves context to be filled in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class UserFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    /**
     * Set by the one-argument constructor, otherwise taken from the host activity in onCreateView.
     * It is used for intents, the layout manager, the adapter and the network check.
     */
    private Context context;

    private ScrollView mContentSV;

    private ImageButton mUserTopBarMessageImgBtn;
    private SimpleDraweeView mUserTopHeadPortraitSDV;
    private Button mUserMidMyOrderBtn;
    private Button mUserMidAllOrderBtn;
    private LinearLayout mMyOrderMenuObligation;
    private LinearLayout mMyOrderMenuWaitEvaluate;
    private LinearLayout mMyOrderMenuWaitReceive;
    private LinearLayout mMyOrderMenuExchanged;
    private LinearLayout mMyInfoMenuAccountManagement;
    private LinearLayout mMyInfoMenuDeliveryAddress;
    private LinearLayout mMyInfoMenuFootprint;
    private LinearLayout mMyInfoMenuHelp;

    private RecyclerView mLikeRV;

    private UserLikeAdapter mUserLikeAdapter;

    /**
     * Backs the suggestion grid. Item clicks index into it by adapter position, so doLikeData
     * hands the same list to the adapter whenever it replaces it.
     */
    private List<ProductInfo> productInfos;

    /**
     * Message codes dispatched in mHandler: the profile reply, the suggestion reply and the
     * delayed network retry.
     */
    private final int MESSAGE_USER = 0;
    private final int MESSAGE_LIKE = 1;
    private final int MESSAGE_NET = 2;

    /**
     * True from the moment a suggestion request is sent until its reply is handled or sending
     * throws, so repeated refreshes do not stack requests.
     */
    private boolean Requesting = false;

    public UserFragment(Context context) {
        super();
        this.context = context;
    }

    public UserFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers the no-argument construction path, where no context was supplied.
        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_user, container, false);
        // Views are not bound here. initView runs only after the profile reply, so until then the
        // layout shows without listeners or data.
        getUserData();
        return view;
    }

    /**
     * 获取用户数据
     */
    private void getUserData() {
        if (NetUtil.isNetworkAvailable(context)) {
            // The URL is built from the cached buyer's ID, so Buyer.getInstance() must already
            // hold a buyer when this runs.
            String getQueryBuyerById = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBuyerById(Buyer.getInstance().getBuyID()));
            try {
                Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBuyerById, mHandler, MESSAGE_USER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, a MESSAGE_NET is posted one second later, and it calls this method again.
            // This repeats each second until the network is available.
            mHandler.sendEmptyMessageDelayed(MESSAGE_NET, 1000);
        }
    }

    /**
     * 获取用户数据返回结果
     */
    private void doUserData(byte[] bytes) {
        try {
            // The reply is parsed into a Buyer that replaces the shared instance, which initView
            // and getLikeData then read.
            Buyer buyer = new UserJson().parseLoginJson(bytes);
            Buyer.setBuyer(buyer);

            // Each profile reply rebinds all views and starts a new suggestion request through
            // initView. A JSONException skips both and leaves the page unbound.
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载视图
     */
    private void initView() {
        mContentSV = (ScrollView) view.findViewById(R.id.user_content_sv);
        mUserTopBarMessageImgBtn = (ImageButton) view.findViewById(R.id.user_top_bar_message_imgbtn);
        mUserTopBarMessageImgBtn.setOnClickListener(this);
        mUserTopHeadPortraitSDV = (SimpleDraweeView) view.findViewById(R.id.user_top_head_portrait_sdv);
        mUserTopHeadPortraitSDV.setOnClickListener(this);
        // The avatar is rounded to a circle and scaled with focus crop before any image is set.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(RoundingParams.asCircle())
                .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP).build();
        mUserTopHeadPortraitSDV.setHierarchy(hierarchy);
        // The avatar URL needs both the buyer ID and the mark value. With no mark value, no image
        // controller is set.
        if (Buyer.getInstance() != null && !StrUtil.isNull(Buyer.getInstance().getMarkAdd())) {
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(HttpUrlConstant.getHttpMethod(HttpUrlConstant.getHead(Buyer.getInstance().getBuyID(), Buyer.getInstance().getMarkAdd()))).build();
            mUserTopHeadPortraitSDV.setController(controller);
        }
        mUserMidMyOrderBtn = (Button) view.findViewById(R.id.user_mid_my_order_btn);
        mUserMidMyOrderBtn.setOnClickListener(this);
        mUserMidAllOrderBtn = (Button) view.findViewById(R.id.user_mid_all_order_btn);
        mUserMidAllOrderBtn.setOnClickListener(this);
        mMyOrderMenuObligation = (LinearLayout) view.findViewById(R.id.user_my_order_menu_obligation);
        mMyOrderMenuWaitEvaluate = (LinearLayout) view.findViewById(R.id.user_my_order_menu_wait_evaluate);
        mMyOrderMenuWaitReceive = (LinearLayout) view.findViewById(R.id.user_my_order_menu_wait_receive);
        mMyOrderMenuExchanged = (LinearLayout) view.findViewById(R.id.user_my_order_menu_exchanged);
        mMyOrderMenuObligation.setOnClickListener(this);
        mMyOrderMenuWaitEvaluate.setOnClickListener(this);
        mMyOrderMenuWaitReceive.setOnClickListener(this);
        mMyOrderMenuExchanged.setOnClickListener(this);
        mMyInfoMenuAccountManagement = (LinearLayout) view.findViewById(R.id.user_my_info_menu_account_management);
        mMyInfoMenuDeliveryAddress = (LinearLayout) view.findViewById(R.id.user_my_info_menu_delivery_address);
        mMyInfoMenuFootprint = (LinearLayout) view.findViewById(R.id.user_my_info_menu_footprint);
        mMyInfoMenuHelp = (LinearLayout) view.findViewById(R.id.user_my_info_menu_help);
        mMyInfoMenuAccountManagement.setOnClickListener(this);
        mMyInfoMenuDeliveryAddress.setOnClickListener(this);
        mMyInfoMenuFootprint.setOnClickListener(this);
        mMyInfoMenuHelp.setOnClickListener(this);
        mLikeRV = (RecyclerView) view.findViewById(R.id.user_like_rv);
        // Suggestions are laid out two per row.
        mLikeRV.setLayoutManager(new GridLayoutManager(context, 2));
        mLikeRV.setHasFixedSize(true);
        mUserLikeAdapter = new UserLikeAdapter(context);
        mUserLikeAdapter.setOnItemClickListener(new UserLikeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads productInfos rather than the adapter, relying on doLikeData setting both
                // to the same list.
                ProductInfo productInfo = productInfos.get(position);
                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("productID", productInfo.getProductID());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mLikeRV.setAdapter(mUserLikeAdapter);

        // The suggestion request reads the collected product IDs from the Buyer that doUserData
        // just stored.
        getLikeData();
    }

    /**
     * 获取可能喜欢数据
     */
    private void getLikeData() {
        if (!Requesting) {
            Requesting = true;
            String collProductIDs = Buyer.getInstance().getCollProductIDs();
            // A missing ID list is sent as an empty string rather than null.
            if (StrUtil.isNull(collProductIDs)) {
                collProductIDs = "";
            }
            // Every call passes the fixed 0 and 20 with the current system language, so each
            // refresh asks for the same page.
            String getProductsUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryProductsByProdIDs(collProductIDs, 0, 20, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
            try {
                Zenmetro.mZenmetroRequestUtil.getRequest(getProductsUrl, mHandler, MESSAGE_LIKE);
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the flag after a send failure lets the next refresh try again.
                Requesting = false;
            }
        }
    }

    /**
     * 获取可能喜欢数据返回结果
     */
    private void doLikeData(byte[] bytes) {
        // The flag is cleared first, so the next refresh is allowed whatever this reply contains.
        Requesting = false;
        // Starting from an empty list means a null, empty, non-JSON or unsuccessful reply clears
        // the grid instead of keeping old items.
        productInfos = new ArrayList<>();
        if (!StrUtil.isByteNull(bytes) && !StrUtil.isNull(new String(bytes)) && StrUtil.isJson(new String(bytes))) {
            try {
                Map<String, Object> result = new HomeJson().parseShopProductFromIdsJson(bytes);
                if (result.containsKey("resMsg")) {
                    String resMsg = (String) result.get("resMsg");
                    // Only a resMsg of "0" lets the parsed product list replace the empty one. Any
                    // other code shows nothing.
                    if ("0".equals(resMsg)) {
                        if (result.containsKey("ProductInfo")) {
                            productInfos = (List<ProductInfo>) result.get("ProductInfo");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The page is scrolled back to the top before the grid contents change.
        mContentSV.smoothScrollTo(0, 0);
        mUserLikeAdapter.setProductInfos(productInfos);
        mUserLikeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the account, address and footprint rows open an activity. The other registered
        // views, which are the message button, the avatar, both order buttons, the four order rows
        // and the help row, leave intent null and do nothing.
        switch (v.getId()) {
            case R.id.user_my_info_menu_account_management: { //账户管理
                intent = new Intent(context, AccountManagementActivity.class);
                break;
            }
            case R.id.user_my_info_menu_delivery_address: { //地址管理
                intent = new Intent(context, DeliveryAddressManageActivity.class);
                break;
            }
            case R.id.user_my_info_menu_footprint: { //我的足迹

                intent = new Intent(context, FootprintActivity.class);
                break;
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Built as the fragment is constructed, so it runs on the Looper of the constructing thread.
     * Replies arrive here with the response bytes in obj.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_USER:
                    doUserData((byte[]) msg.obj);
                    break;
                case MESSAGE_LIKE:
                    doLikeData((byte[]) msg.obj);
                    break;
                case MESSAGE_NET:
                    // Retry path from the offline branch of getUserData.
                    getUserData();
                    break;
            }
            // Every message is reported as handled, including unknown codes.
            return true;
        }
    });

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible again, the suggestions and avatar are refreshed. getLikeData needs
        // the views bound, so before the profile has arrived it is left to initView.
        if (!hidden) {
            if (mUserLikeAdapter != null) {
                getLikeData();
            }

            String markAdd = Buyer.getInstance().getMarkAdd();
            if (!StrUtil.isNull(markAdd) && mUserTopHeadPortraitSDV != null) {
                // The timestamp query makes each URL distinct, so the avatar is fetched again
                // rather than matched to the previously loaded URI.
                String getHead = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getHead(Buyer.getInstance().getBuyID(), markAdd) + "?date=" + System.currentTimeMillis());
                mUserTopHeadPortraitSDV.setImageURI(Uri.parse(getHead));
            }
        }
    }
}
