/*
 * Supplies the pages of a shop image carousel as ready-made SimpleDraweeViews. The constructor
 * builds one view per image name up front and keeps them in sdvs; instantiateItem and destroyItem
 * only attach and detach those same views, so each page keeps its controller and loaded image
 * while off screen.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends PagerAdapter {

    private Context context;

    private int shopId;

    private ArrayList<String> shopVPImgs;

    private List<SimpleDraweeView> sdvs;

    public ShopAdapter(Context context, int shopId, ArrayList<String> shopVPImgs) {
        this.context = context;
        this.shopId = shopId;
        this.shopVPImgs = shopVPImgs;
        this.sdvs = new ArrayList<>();

        // A null or empty list still yields one placeholder page, so getCount is never 0 for this
        // adapter.
        if (shopVPImgs != null && shopVPImgs.size() > 0) {
            SimpleDraweeView simpleDraweeView;
            for (String shopImgName : shopVPImgs) {
                simpleDraweeView = new SimpleDraweeView(context);
                // Blank names get the carousel placeholder directly; others load the URL built
                // from shopId and the name, with a PlaceholderControllerListener given the same
                // placeholder.
                if (!StrUtil.isNull(shopImgName)) {
                    String shopImgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(shopId, shopImgName));
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new PlaceholderControllerListener(simpleDraweeView, Zenmetro.getNullImgShopCarousel))
                            .setUri(Uri.parse(shopImgUrl))
                            .build();
                    simpleDraweeView.setController(controller);
                } else {
                    simpleDraweeView.setImageURI(Uri.parse(Zenmetro.getNullImgShopCarousel));
                }
                sdvs.add(simpleDraweeView);
            }
        } else {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            simpleDraweeView.setImageURI(Uri.parse(Zenmetro.getNullImgShopCarousel));
            sdvs.add(simpleDraweeView);
        }
    }

    @Override
    public int getCount() {
        return sdvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(sdvs.get(position));
        return sdvs.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed from the container but stays in sdvs, ready for a later
        // instantiateItem at the same position.
        container.removeView(sdvs.get(position));
    }
}
