/*
 * Pages of the guide screen, one ImageView per page.
 */
package com.zenmetro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter {

    private Context context;
    private List<ImageView> imageViews;

    public GuideAdapter(Context context) {
        this.context = context;
        this.imageViews = new ArrayList<>();
    }

    /**
     * Only the reference is replaced and the pager is not notified; getCount reads the new list on
     * the next refresh.
     */
    public void setImageViews(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity is enough to
        // match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position rather than by the given object, so the list must hold
        // the same views between instantiateItem and destroyItem.
        container.removeView(imageViews.get(position));
    }
}
