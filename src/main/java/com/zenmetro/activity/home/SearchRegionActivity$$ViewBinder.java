/*
 * Binds SearchRegionActivity's annotated views by id and routes their taps to its onClick. bind
 * looks up each required view in source and casts it into the matching package-private field. For
 * the back, search and more views it also installs a listener that forwards taps to
 * target.onClick. unbind clears the fields so the activity no longer references the views.
 */
package com.zenmetro.activity.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmetro.R;

public class SearchRegionActivity$$ViewBinder<T extends SearchRegionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the description text names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.search_region_back_img_btn, "field 'mBackImgBtn' and method 'onClick'");
    target.mBackImgBtn = finder.castView(view, R.id.search_region_back_img_btn, "field 'mBackImgBtn'");
    // DebouncingOnClickListener drops rapid repeat taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The city text and the list are bound without listeners because no click method is tied to
    // them.
    view = finder.findRequiredView(source, R.id.search_region_city_tv, "field 'mCityTV'");
    target.mCityTV = finder.castView(view, R.id.search_region_city_tv, "field 'mCityTV'");
    view = finder.findRequiredView(source, R.id.search_region_search_ll, "field 'mSearchLL' and method 'onClick'");
    target.mSearchLL = finder.castView(view, R.id.search_region_search_ll, "field 'mSearchLL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_region_more_img_btn, "field 'mMoreImgBtn' and method 'onClick'");
    target.mMoreImgBtn = finder.castView(view, R.id.search_region_more_img_btn, "field 'mMoreImgBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_region_content_rv, "field 'mContentRV'");
    target.mContentRV = finder.castView(view, R.id.search_region_content_rv, "field 'mContentRV'");
  }

  /**
   * Listeners set in bind stay on the views; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.mBackImgBtn = null;
    target.mCityTV = null;
    target.mSearchLL = null;
    target.mMoreImgBtn = null;
    target.mContentRV = null;
  }
}
