/*
 * Pages brand carousel images in a ViewPager. setBrandCarousels builds one SimpleDraweeView per
 * BrandCarousel ahead of time, with a placeholder image and a fade-in, and an image URL made from
 * bmID and the photo name; it stores these views in sdvs. instantiateItem and destroyItem only
 * attach and detach those prebuilt views, and getCount is the number of views in sdvs.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.BrandCarousel;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌主页轮播图
 */

public class BrandHomeCarouselAdapter extends PagerAdapter {

    private Context context;
    /**
     * Brand ID used in every carousel image URL; fixed at construction.
     */
    private String bmID;
    private List<BrandCarousel> brandCarousels;

    /**
     * Prebuilt page views indexed by page position; getCount, instantiateItem and destroyItem all
     * read from this list.
     */
    private List<SimpleDraweeView> sdvs;

    public BrandHomeCarouselAdapter(Context context, String bmID) {
        this.context = context;
        this.bmID = bmID;
        this.brandCarousels = new ArrayList<>();
        this.sdvs = new ArrayList<>();
    }

    public List<BrandCarousel> getBrandCarousels() {
        return brandCarousels;
    }

    public void setBrandCarousels(List<BrandCarousel> brandCarousels) {
        this.brandCarousels = brandCarousels;
        // A null list is stored but builds no views. New views are appended to sdvs, which this
        // method does not clear.
        if (brandCarousels != null) {
            for (int i = 0; i < brandCarousels.size(); i++) {
                BrandCarousel brandCarousel = brandCarousels.get(i);

                SimpleDraweeView sdv = new SimpleDraweeView(context);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFadeDuration(1000)
                    .setPlaceholderImage(ContextCompat.getDrawable(context, R.mipmap.home_mid_show_placeholder_image))
                    .build();
                sdv.setHierarchy(hierarchy);

                String photoName = brandCarousel.getPhotoName();
                // With a photo name, the image loads through Fresco and falls back through the
                // placeholder listener. Without one, the fallback image is shown directly.
                if (!StrUtil.isNull(photoName)) {
                    String imgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getBrandImgRes(bmID, photoName));
                    DraweeController controller=
                        Fresco.newDraweeControllerBuilder().
                            setControllerListener(new PlaceholderControllerListener(sdv,Zenmetro.getNullBmCarousel)).
                            setUri(Uri.parse(imgUrl)).
                            build();
                    sdv.setController(controller);
                } else {
                    sdv.setImageURI(Uri.parse(Zenmetro.getNullBmCarousel));
                }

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
        // Each page object is its own view, so an identity comparison matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The prebuilt view is both added to the container and returned as the page key, as
        // isViewFromObject expects.
        SimpleDraweeView simpleDraweeView = sdvs.get(position);
        container.addView(simpleDraweeView);
        return simpleDraweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position in sdvs; it is the same view instantiateItem returned for
        // that page.
        container.removeView(sdvs.get(position));
    }

}
