/*
 * Pages a ViewPager through one clickable image for each home content entry. setHomeContents
 * builds a SimpleDraweeView per entry, loading its photo from the appIndexLv image path and wiring
 * a click that opens a shop or product screen. It appends each view to sdvs, and getCount,
 * instantiateItem and destroyItem then hand out those prebuilt views by position. The constructor
 * must run first, because setHomeContents needs the stored context and the initialised list.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.activity.home.ProductActivity;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.HomeContent;

import java.util.ArrayList;
import java.util.List;

public class HomeTypeAdapter extends PagerAdapter {

    private Context context;

    private List<SimpleDraweeView> sdvs;

    private List<HomeContent> homeContents;

    public List<HomeContent> getHomeContents() {
        return homeContents;
    }

    /**
     * Appends to sdvs rather than replacing it, so a second call keeps the earlier views and
     * getCount counts both batches, while homeContents holds only the latest list.
     */
    public void setHomeContents(List<HomeContent> homeContents) {
        this.homeContents = homeContents;
        for (final HomeContent homeContent : homeContents) {
            SimpleDraweeView sdv = new SimpleDraweeView(context);
            String imgUrl = HttpUrlConstant.getHttpMethod("resource/webResource/img/appIndexLv/" + homeContent.getPhotoName());
            sdv.setImageURI(Uri.parse(imgUrl));
            sdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =null;
                    // Target type 0 opens ShopActivity with the target ID as ShopTarget, and 1
                    // opens ProductActivity with it as the int productID. Any other type leaves
                    // intent null, so the click does nothing.
                    if(homeContent.getTargetType()==Zenmetro.TARGET_TYPE_SHOP){
                        intent = new Intent(context,ShopActivity.class);
                        intent.putExtra("ShopTarget",homeContent.getTargetID());
                        intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
                    }else if(Zenmetro.TARGET_TYPE_PRODUCT==homeContent.getTargetType()){
                        intent = new Intent(context,ProductActivity.class);
                        intent.putExtra("productID",Integer.valueOf(homeContent.getTargetID()));
                    }
                    if(intent!=null){
                        context.startActivity(intent);
                    }
                }
            });
            sdvs.add(sdv);
        }
    }

    public HomeTypeAdapter(Context context) {
        this.context = context;
        sdvs = new ArrayList<>();
        homeContents = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sdvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, as returned by instantiateItem, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView sdv = sdvs.get(position);
        container.addView(sdv);
        return sdv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Takes the view out of the container but keeps it in sdvs, so instantiateItem can add the
        // same instance again later.
        container.removeView(sdvs.get(position));
    }

}
