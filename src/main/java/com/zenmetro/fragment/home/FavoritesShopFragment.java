/*
 * Shows the buyer's favorite shops in a list and lets them be removed. Loading runs as a chain
 * through mHandler: a delayed message triggers a request for the buyer record, whose reply
 * refreshes the Buyer singleton and then requests the shops by their stored IDs, whose reply fills
 * the adapter. The mRequesting flag keeps the buyer and shop loads from overlapping, and it is
 * cleared in each reply handler and on each failure path. Edit mode toggles the bottom delete bar
 * and the top buttons of FavoritesFragment through that class's static views. A delete sends the
 * remaining shop IDs, and its reply restarts the chain.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.zenmetro.R;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.favorites.FavoritesShopAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.fragment.FavoritesFragment;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FavoritesShopFragment extends Fragment implements View.OnClickListener
{

    /**
     * Set by the one-argument constructor, or taken from the host activity in onCreateView when
     * the fragment is rebuilt; it is used for the views, the adapter and the shop intent.
     */
    private Context context;
    /**
     * True from the moment getFavorites or getFavoritesShop sends a request until its reply
     * handler or a failure path clears it. While it is true, both methods return without doing
     * anything, so a repeated sendFavoritesRequest only re-shows the loading view.
     */
    private boolean mRequesting = false;
    private RelativeLayout mLoadingRL;
    private TextView mLoadingTV;
    private TextView mFavoritesNullTV;
    private AVLoadingIndicatorView mLoadingLV;
    private RecyclerView mContentRV;
    /**
     * Replaced with a new list by each shop reply and handed to the adapter. Item clicks and
     * doDelete index into it, so its order matches the rows shown.
     */
    private List<ShopInfo> shopInfos;
    private LinearLayoutManager mContentLM;
    private FavoritesShopAdapter mShopAdapter;
    private LinearLayout mFavoriteEditLL;
    private Button mDeleteBtn;

    /**
     * Message codes for mHandler: each request passes its code to the request utility, and the
     * reply is handled as a message with that code and the response bytes in obj.
     */
    private final int MESSAGE_FAVORITES_SHOP = 0;
    private final int MESSAGE_UPDATE_FAVORITES = 1;
    private final int MESSAGE_FAVORITES_GET_BUYER = 2;
    private final int MESSAGE_FAVORITES_BUYER = 3;


    /**
     * Runs on the looper of the thread that built the fragment, and every message is consumed
     * because it returns true. A JSON parse error is only printed.
     */
    Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_FAVORITES_SHOP:

                    try
                    {
                        doFavoritesShop((byte[]) msg.obj);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    break;

                // After a delete reply the whole chain reruns from the buyer record, so the list
                // is rebuilt from the buyer record fetched again, not from the local removal.
                case MESSAGE_UPDATE_FAVORITES:

                    getFavorites();

                    break;

                case MESSAGE_FAVORITES_GET_BUYER:

                    getFavorites();

                    break;

                case MESSAGE_FAVORITES_BUYER:

                    try
                    {
                        doFavorites((byte[]) msg.obj);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    break;
            }
            return true;
        }
    });


    /**
     * The context is passed in directly and not taken from the host; after a system re-creation,
     * which uses the no-argument constructor, onCreateView takes it from the host activity.
     */
    public FavoritesShopFragment(Context context)
    {
        this.context = context;
    }

    public FavoritesShopFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (context == null)
        {
            context = getActivity();
        }
        return inflater.inflate(R.layout.fragment_favorites_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        mLoadingRL = (RelativeLayout) view.findViewById(R.id.favorite_shop_loading_rl);
        mLoadingTV = (TextView) view.findViewById(R.id.favorite_shop_loading_tv);
        mFavoritesNullTV = (TextView) view.findViewById(R.id.favorite_shop_favorites_null_tv);
        mLoadingLV = (AVLoadingIndicatorView) view.findViewById(R.id.favorite_shop_loading_lv);
        mLoadingLV.setIndicatorId(11);
        mLoadingLV.setIndicatorColor(ContextCompat.getColor(context, R.color.colorAccent));

        mContentRV = (RecyclerView) view.findViewById(R.id.favorite_shop_content_rv);
        mContentRV.setHasFixedSize(true);
        mContentLM = new LinearLayoutManager(context);
        mContentRV.setLayoutManager(mContentLM);
        mContentRV.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        mShopAdapter = new FavoritesShopAdapter(context);
        mShopAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Opens the shop page addressed by its domain. The position indexes shopInfos,
                // which is the list the adapter was given, so it points at the tapped row.
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("ShopTarget", shopInfos.get(position).getDomain());
                intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });
        mContentRV.setAdapter(mShopAdapter);

        mFavoriteEditLL = (LinearLayout) view.findViewById(R.id.favorite_shop_edit_ll);
        mDeleteBtn = (Button) view.findViewById(R.id.favorite_shop_edit_delete_btn);

        // Each new view starts a load, so returning to this fragment's view fetches the favorites
        // again.
        sendFavoritesRequest();
    }

    public void sendFavoritesRequest()
    {
        showLoading();
        // The buyer fetch starts 2000 ms later on mHandler, and the loading view shows in the
        // meantime.
        mHandler.sendEmptyMessageDelayed(MESSAGE_FAVORITES_GET_BUYER, 2000);
    }

    private void getFavorites()
    {
        if (!mRequesting)
        {
            mRequesting = true;

            // A buyer ID is needed to fetch the record; without one, notLogin shows the
            // not-logged-in text. On an IOException the ID exists, so notLogin shows the
            // load-failure text instead.
            if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
            {
                String getQueryBuyerById = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBuyerById(Buyer.getInstance().getBuyID()));

                try
                {
                    Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBuyerById, mHandler, MESSAGE_FAVORITES_BUYER);

                } catch (IOException e)
                {
                    mRequesting = false;
                    notLogin();
                }
            } else
            {
                mRequesting = false;
                notLogin();
            }
        }
    }

    private void doFavorites(byte[] bytes) throws JSONException
    {
        mRequesting = false;

        // An empty, blank or non-JSON reply ends the chain here. The spinner hides, and the text
        // reads load-failure if a buyer ID is set, otherwise not-logged-in.
        if (StrUtil.isByteNull(bytes) || StrUtil.isNull(new String(bytes)) || !StrUtil.isJson(new String(bytes)))
        {
            showLoading();
            mLoadingLV.setVisibility(View.GONE);

            if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
            {
                mLoadingTV.setText("加载失败");
            } else
            {
                mLoadingTV.setText("还没有登录，请登录后查看");
            }

            mLoadingTV.setVisibility(View.VISIBLE);

            return;
        }

        JSONObject resultJO = new JSONObject(new String(bytes));

        // The reply's root object replaces the Buyer singleton, so the shop request below uses its
        // fresh collShopIDs. A reply without root stops the chain.
        if (resultJO.has("root") && !resultJO.isNull("root"))
        {
            JSONObject rootJO = resultJO.getJSONObject("root");

            Buyer buyer = new Gson().fromJson(rootJO.toString(), Buyer.class);

            Buyer.setBuyer(buyer);

            getFavoritesShop();
        }
    }

    public void getFavoritesShop()
    {
        if (!mRequesting)
        {
            mRequesting = true;

            if (Buyer.getInstance() == null)
            {
                mRequesting = false;
                notLogin();
            } else
            {
                String collShopIDs = Buyer.getInstance().getCollShopIDs();

                // A missing ID list is sent as an empty string, so the request is still sent
                // rather than ending here.
                if (StrUtil.isNull(collShopIDs))
                    collShopIDs = "";

                String getQueryShopsByIDs = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryShopsByIDs(collShopIDs, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
                try
                {
                    Zenmetro.mZenmetroRequestUtil.getRequest(getQueryShopsByIDs, mHandler, MESSAGE_FAVORITES_SHOP);

                } catch (IOException e)
                {
                    mRequesting = false;
                    notLogin();
                }
            }
        }
    }

    private void doFavoritesShop(byte[] bytes) throws JSONException
    {
        mRequesting = false;

        // An unusable reply goes through notLogin, which keeps any message already showing and
        // otherwise picks the text by whether a buyer ID is set.
        if (StrUtil.isByteNull(bytes) || StrUtil.isNull(new String(bytes)) || !StrUtil.isJson(new String(bytes)))
        {
            notLogin();
            return;
        }

        hideLoading();

        JSONObject resultJO = new JSONObject(new String(bytes));

        // A fresh list is built each time. A reply without root leaves it empty, which leads to
        // the empty view below.
        shopInfos = new ArrayList<>();
        if (resultJO.has("root") && !resultJO.isNull("root"))
        {
            JSONArray rootJA = resultJO.getJSONArray("root");

            for (int i = 0; i < rootJA.length(); i++)
            {
                JSONObject rootJO = rootJA.getJSONObject(i);

                ShopInfo shopInfo = new Gson().fromJson(rootJO.toString(), ShopInfo.class);

                // Each shop's shopExtends array is parsed item by item into ShopExtends objects
                // and attached with setShopExtendses. Shops without the array keep what Gson
                // parsed.
                if (rootJO.has("shopExtends") && !rootJO.isNull("shopExtends"))
                {
                    JSONArray seJA = rootJO.getJSONArray("shopExtends");
                    List<ShopExtends> ses = new ArrayList<>();

                    for (int j = 0; j < seJA.length(); j++)
                    {
                        JSONObject seJO = seJA.getJSONObject(j);
                        ShopExtends shopExtends = new Gson().fromJson(seJO.toString(), ShopExtends.class);
                        ses.add(shopExtends);
                    }

                    shopInfo.setShopExtendses(ses);
                }

                shopInfos.add(shopInfo);
            }
        }

        mShopAdapter.setShopInfos(shopInfos);
        mShopAdapter.notifyDataSetChanged();

        // With no shops, edit mode is left, the empty-favorites text shows and both top tabs of
        // FavoritesFragment become clickable again.
        if (shopInfos == null || shopInfos.size() < 1)
        {
            doEdit(false);
            favoritesNull();
            FavoritesFragment.mTopShopRL.setClickable(true);
            FavoritesFragment.mTopProductRL.setClickable(true);
        }
    }

    public void doEdit(boolean isEdit)
    {
        // Entering edit mode with no shops only makes both top tabs clickable again. Leaving edit
        // mode always resets the bars and the adapter.
        if (isEdit && (shopInfos == null || shopInfos.size() < 1))
        {
            FavoritesFragment.mTopProductRL.setClickable(true);
            FavoritesFragment.mTopShopRL.setClickable(true);
            return;
        }

        if (isEdit)
        {
            showEditLayout();
        } else
        {
            hideEditLayout();
        }

        mShopAdapter.setIsEdit(isEdit);
        mShopAdapter.notifyDataSetChanged();
    }

    private void showEditLayout()
    {
        // Swaps the top more button for the OK button and shows the delete bar. The delete
        // button's left margin is set to 20 pixels and its listener is attached on each entry.
        FavoritesFragment.mTopMoreBtn.setVisibility(View.GONE);
        FavoritesFragment.mTopOkBtn.setVisibility(View.VISIBLE);
        mFavoriteEditLL.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams mFavoriteEditDeleteBtnLP = (LinearLayout.LayoutParams) mDeleteBtn.getLayoutParams();
        mFavoriteEditDeleteBtnLP.leftMargin = 20;
        mDeleteBtn.setLayoutParams(mFavoriteEditDeleteBtnLP);
        mDeleteBtn.setOnClickListener(this);
    }

    public void hideEditLayout()
    {
        FavoritesFragment.mTopOkBtn.setVisibility(View.GONE);
        FavoritesFragment.mTopMoreBtn.setVisibility(View.VISIBLE);
        mFavoriteEditLL.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.favorite_shop_edit_delete_btn:

                doDelete();

                break;
        }
    }

    private void doDelete()
    {
        // ids holds the shop IDs chosen in the adapter. Nothing is sent unless at least one is
        // chosen and the list is not empty.
        List<Integer> ids = mShopAdapter.getIds();

        if (ids != null && ids.size() >= 1)
        {
            if (shopInfos != null && shopInfos.size() >= 1)
            {
                for (int i = 0; i < ids.size(); i++)
                {
                    if (shopInfos != null && shopInfos.size() > 0)
                    {
                        for (int j = 0; j < shopInfos.size(); j++)
                        {
                            if (shopInfos.get(j).getShopID() == ids.get(i).intValue())
                            {
                                shopInfos.remove(j);
                            }
                        }
                    }
                }
                // The adapter shows this same list, so it is told of the removals at once.
                mShopAdapter.notifyDataSetChanged();

                // Joins the remaining shop IDs with commas. For example, shops 5, 7, 9 with 7
                // chosen give "5,9", and with no shops left the string is empty.
                StringBuilder sb = new StringBuilder();
                if (shopInfos != null && shopInfos.size() > 0)
                {
                    for (int i = 0; i < shopInfos.size(); i++)
                    {
                        if (i != 0)
                            sb.append(",");

                        sb.append(shopInfos.get(i).getShopID());
                    }
                }

                // The update sends the new shop list together with the buyer's unchanged product
                // IDs and buyer ID, so Buyer.getInstance() must be non-null here. Its reply
                // triggers a full reload, and an IOException is only printed.
                String getUpdateFavorites = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getUpdateFavorites(sb.toString(), Buyer.getInstance().getCollProductIDs(), Buyer.getInstance().getBuyID()));
                try
                {
                    Zenmetro.mZenmetroRequestUtil.getRequest(getUpdateFavorites, mHandler, MESSAGE_UPDATE_FAVORITES);

                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoading()
    {
        // Used while a request is pending. notLogin and favoritesNull use the same container with
        // the spinner off.
        mLoadingLV.setVisibility(View.VISIBLE);
        mLoadingTV.setVisibility(View.GONE);

        mLoadingRL.setVisibility(View.VISIBLE);
        mFavoritesNullTV.setVisibility(View.GONE);
    }

    private void hideLoading()
    {
        // Hides the whole container so the list shows; this also runs when the fragment is hidden.
        mLoadingLV.setVisibility(View.GONE);
        mLoadingTV.setVisibility(View.GONE);

        mLoadingRL.setVisibility(View.GONE);
        mFavoritesNullTV.setVisibility(View.GONE);
    }

    private void notLogin()
    {
        // Each view changes only if it differs. The message text is chosen only when it is not
        // already visible, so a message already showing is kept.
        if (mLoadingRL.getVisibility() != View.VISIBLE)
        {
            mLoadingRL.setVisibility(View.VISIBLE);
        }

        if (mLoadingLV.getVisibility() != View.GONE)
        {
            mLoadingLV.setVisibility(View.GONE);
        }

        if (mLoadingTV.getVisibility() != View.VISIBLE)
        {
            if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
            {
                mLoadingTV.setText("加载失败");
            } else
            {
                mLoadingTV.setText("还没有登录，请登录后查看");
            }

            mLoadingTV.setVisibility(View.VISIBLE);
        }

        if (mFavoritesNullTV.getVisibility() != View.GONE)
        {
            mFavoritesNullTV.setVisibility(View.GONE);
        }
    }

    private void favoritesNull()
    {
        // Uses the same container as notLogin, but shows the empty-favorites text in place of the
        // message.
        if (mLoadingRL.getVisibility() != View.VISIBLE)
        {
            mLoadingRL.setVisibility(View.VISIBLE);
        }

        if (mLoadingLV.getVisibility() != View.GONE)
        {
            mLoadingLV.setVisibility(View.GONE);
        }

        if (mLoadingTV.getVisibility() != View.GONE)
        {
            mLoadingTV.setVisibility(View.GONE);
        }

        if (mFavoritesNullTV.getVisibility() != View.VISIBLE)
        {
            mFavoritesNullTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Showing the fragment again reloads after the same 2000 ms delay, and hiding it clears
        // the loading container.
        if (!hidden)
            sendFavoritesRequest();

        if (hidden)
            hideLoading();
    }
}
