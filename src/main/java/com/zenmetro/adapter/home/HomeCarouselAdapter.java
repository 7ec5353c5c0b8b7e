/*
 * Pages the home header carousel in a ViewPager. setHomeCarousels builds one cropping
 * SimpleDraweeView per HomeCarousel ahead of time, loads its image, and attaches a click handler
 * bound to that carousel; the views are kept in sdvs. The pager methods attach and detach those
 * prebuilt views by position. getCurrentSDV gives callers the view at a page position.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.home.HomeCarousel;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页头部轮播图
 */

public class HomeCarouselAdapter extends PagerAdapter {

    private Context context;
    private List<HomeCarousel> homeCarousels;

    /**
     * Prebuilt page views; their order matches the carousels list, so position i shows carousel i.
     */
    private List<SimpleDraweeView> sdvs;

    /**
     * Read at click time, so setting it after setHomeCarousels still takes effect.
     */
    private OnCarouselClickListener mOnCarouselClickListener;

    public interface OnCarouselClickListener {
        void onCarouselClick(HomeCarousel homeCarousel);
    }

    public void setOnCarouselClickListener(OnCarouselClickListener onCarouselClickListener) {
        mOnCarouselClickListener = onCarouselClickListener;
    }

    public HomeCarouselAdapter(Context context) {
        this.context = context;
        this.sdvs = new ArrayList<>();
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
        // Detaches the view at this position; it is the same object instantiateItem returned.
        container.removeView(sdvs.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The page key is the view itself, which is what isViewFromObject compares.
        SimpleDraweeView sdv = sdvs.get(position);
        container.addView(sdv);

        return sdv;
    }

    public void setHomeCarousels(List<HomeCarousel> homeCarousels) {
        this.homeCarousels = homeCarousels;

        // The list must be non-null. Each call appends views to sdvs without clearing earlier
        // ones, and getCount grows with it.
        for (int i = 0; i < homeCarousels.size(); i++) {
            final HomeCarousel homeCarousel = homeCarousels.get(i);

            // 轮播图设置
            SimpleDraweeView sdv = new SimpleDraweeView(context);
            // FOCUS_CROP fills the view and crops around the image's focus point. The placeholder
            // shows until the image fades in over 1000 ms.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                .setFadeDuration(1000)
                .setPlaceholderImage(ContextCompat.getDrawable(context, R.mipmap.home_mid_show_placeholder_image))
                .build();
            sdv.setHierarchy(hierarchy);
            // Fresco 网络加载
            String imgUrl = HttpUrlConstant.getHttpMethod("resource/webResource/img/app/" + homeCarousel.getPhotoName());
            sdv.setImageURI(Uri.parse(imgUrl));

            // 轮播图点击事件
            sdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler captures this iteration's carousel, so each page reports its own
                    // item; nothing happens while no listener is set.
                    if (mOnCarouselClickListener != null) {
                        mOnCarouselClickListener.onCarouselClick(homeCarousel);
                    }
                }
            });

            sdvs.add(sdv);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside sdvs.
     */
    public SimpleDraweeView getCurrentSDV(int currentPosition) {
        return sdvs.get(currentPosition);
    }

}
