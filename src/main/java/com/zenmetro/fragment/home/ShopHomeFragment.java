/*
 * Holds a context and a shop passed at construction. It overrides no lifecycle method, so it shows
 * the default Fragment view, which is none.
 */
package com.zenmetro.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ShopInfo;

import java.util.List;

/**
 * 首页商城
 */

@SuppressLint("ValidFragment")
public class ShopHomeFragment extends Fragment
{

    private ShopInfo mShopInfo;
    private View view;
    private RecyclerView mShopHomeRV;
    private List<ProductInfo> productInfos;

    private final int MESSAGE_SHOP_PRODUCT = 0;
    private Context context;

    public ShopHomeFragment(Context context, ShopInfo shopInfo)
    {
        this.context = context;
        mShopInfo = shopInfo;
    }

    /**
     * A system rebuild uses this constructor, which leaves the context and shop null.
     */
    public ShopHomeFragment()
    {
    }

}
