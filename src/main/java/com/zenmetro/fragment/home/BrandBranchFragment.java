/*
 * Lists a brand's shops in a divided vertical list and loads them page by page. onViewCreated sets
 * up the list and requests the first page. Each reply reaches mHandler as bytes, and
 * doBrandBranchData parses the root object, records totalCount and appends the shops. The scroll
 * listener asks for the next page when the last row is fully visible and more remain. start, limit
 * and totalCount are the shared paging state, and tempShops is reset only when start is 0. Tapping
 * a shop opens ShopActivity by the shop's domain.
 */
package com.zenmetro.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.adapter.home.BrandBranchShopAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.home.TempShop;
import com.zenmetro.view.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two-argument constructor also stores the brand in the arguments Bundle. That Bundle is what
 * survives when the framework recreates the fragment with the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class BrandBranchFragment extends Fragment {

    private View view;
    private Context context;
    private Brand mBrand;

    private final int MESSAGE_BMSHOP = 0;

    private RecyclerView mShopRV;

    private LinearLayoutManager llm;

    private BrandBranchShopAdapter mBBSAdapter;

    /**
     * Offset of the next page to request. It only grows, so a fragment instance never reloads from
     * the first page.
     */
    private int start = 0;
    private int limit = 20;

    /**
     * Total shops reported by the last reply. It stays 0 until a reply carries it, and while it is
     * 0 no further page is requested.
     */
    private int totalCount = 0;

    private List<TempShop> tempShops;

    /**
     * A no-argument constructor for the framework; it leaves mBrand and context null, and
     * onCreateView reads them back from the arguments and the host activity.
     */
    public BrandBranchFragment() {
        super();
    }

    public BrandBranchFragment(Context context, Brand brand) {
        super();
        this.context = context;
        this.mBrand = brand;
        Bundle args = new Bundle();
        args.putSerializable("Brand", brand);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mBrand is null only after no-argument construction, so context and brand are restored
        // from the host activity and the arguments.
        if (mBrand == null) {
            context = getActivity();
            mBrand = (Brand) getArguments().getSerializable("Brand");
        }
        view = inflater.inflate(R.layout.fragment_home_brand_branch, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mShopRV = (RecyclerView) view.findViewById(R.id.brand_branch_shop_rv);
        llm = new LinearLayoutManager(context);
        mShopRV.setLayoutManager(llm);
        mShopRV.setHasFixedSize(true);
        mShopRV.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        mBBSAdapter = new BrandBranchShopAdapter(context);
        mBBSAdapter.setOnItemClickListener(new BrandBranchShopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ShopActivity.class);
                // The shop's domain is sent paired with ShopActivity.TYPE_SHOP_DOMAIN as the
                // target type.
                intent.putExtra("ShopTarget", tempShops.get(position).getDomain());
                intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mShopRV.setAdapter(mBBSAdapter);
        mShopRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling comes to rest, not on each onScrolled
                // call.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = llm.findLastCompletelyVisibleItemPosition();
                    int itemCount = llm.getItemCount();
                    // Example with limit 20 and totalCount 45: at start 0, 45 - 20 = 25 > 0, so
                    // start becomes 20. Next, 45 - 40 = 5 > 0, so start becomes 40. Then 45 - 60
                    // is negative, and no further page is requested.
                    if (lastPosition == itemCount - 1 && (totalCount - (start + limit)) > 0) {
                        // start is advanced before the request, so the reply is appended rather
                        // than replacing the list.
                        start = start + limit;
                        getBrandBranchData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        getBrandBranchData();
    }

    /**
     * 获取品牌，分店数据
     */
    private void getBrandBranchData() {
        String getQueryBmShops = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBmShops(mBrand.getBmID(), start, limit, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBmShops, mHandler, MESSAGE_BMSHOP);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取品牌，分店数据返回结果
     */
    private void doBrandBranchData(byte[] b) {
        try {
            // Only the first page starts a fresh list. Later pages append to it.
            if (start == 0) {
                tempShops = new ArrayList<TempShop>();
            }
            JSONObject resultJO = new JSONObject(new String(b));

            // A reply without root, totalCount or shopList leaves the previous count or list
            // unchanged but still refreshes the adapter.
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONObject rootJO = resultJO.getJSONObject("root");
                if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
                    totalCount = rootJO.getInt("totalCount");
                }
                if (rootJO.has("shopList") && !rootJO.isNull("shopList")) {
                    JSONArray shopListJA = rootJO.getJSONArray("shopList");
                    for (int i = 0; i < shopListJA.length(); i++) {
                        JSONObject shopListJO = shopListJA.getJSONObject(i);
                        TempShop tempShop = new Gson().fromJson(shopListJO.toString(), TempShop.class);
                        tempShops.add(tempShop);
                    }
                }
            }
            // A JSONException jumps past this, so a bad reply leaves the adapter un-notified even
            // if some shops were already appended.
            mBBSAdapter.setTempShops(tempShops);
            mBBSAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies arrive here with the response bytes in obj, on the Looper of the thread that
     * constructed the fragment.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BMSHOP:
                    doBrandBranchData((byte[]) msg.obj);
                    break;
            }
            return true;
        }
    });

}
