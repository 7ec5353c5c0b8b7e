/*
 * Supplies carousel pages for one shop event, one SimpleDraweeView per comma-separated photo name
 * of the DynamicFromShop. All views are created in the constructor with the event's image URL
 * built from shop id, event id and name, kept in sdvs, and only attached or detached by
 * instantiateItem and destroyItem.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.DynamicFromShop;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopDynamicCarouselAdapter extends PagerAdapter {

    private List<SimpleDraweeView> sdvs;

    public ShopDynamicCarouselAdapter(Context context, DynamicFromShop dynamicFromShop) {
        sdvs = new ArrayList<>();
        // Both the name list and the type list must be non-blank, otherwise the adapter has no
        // pages; the types are not read beyond this check.
        if (!StrUtil.isNull(dynamicFromShop.getPhotoName()) && !StrUtil.isNull(dynamicFromShop.getPhotoType())) {
            String shopDynamicImgUrl;

            String[] photoNames = dynamicFromShop.getPhotoName().split(",");

            for (int i = 0; i < photoNames.length; i++) {
                shopDynamicImgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopDynamicImgRes(dynamicFromShop.getShopID(), dynamicFromShop.getEventID(), photoNames[i]));
                SimpleDraweeView sdv = new SimpleDraweeView(context);

                // 设置宽高
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150.0F * Zenmetro.density));
                // Full width and 150 dp high, converted with Zenmetro.density and truncated to an
                // int: a density of 1.5 gives 225 px.
                sdv.setLayoutParams(lp);

                sdv.setImageURI(Uri.parse(shopDynamicImgUrl));
                sdvs.add(sdv);
            }
        }
    }

    @Override
    public int getCount() {
        return sdvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in sdvs after removal, so the page returns with its image when
        // instantiated again.
        container.removeView(sdvs.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView view = sdvs.get(position);
        container.addView(view);
        return view;
    }
}
