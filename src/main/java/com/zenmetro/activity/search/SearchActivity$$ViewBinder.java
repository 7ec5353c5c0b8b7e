/*
 * Wires the views of a SearchActivity into its fields and its click handler, and later releases
 * them. bind looks up each view by id in the given source and casts it into the matching field of
 * the target. For the region layout, the search button and the cancel text it also attaches a
 * listener that forwards clicks to target.onClick. unbind sets the same eight fields back to null,
 * so the activity must not use them after unbinding.
 */
package com.zenmetro.activity.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmetro.R;

public class SearchActivity$$ViewBinder<T extends com.zenmetro.activity.search.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the quoted field description in its message, when the layout
    // lacks this id, so every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.search_topbar_region_ll, "field 'mRegionLL' and method 'onClick'");
    target.mRegionLL = finder.castView(view, R.id.search_topbar_region_ll, "field 'mRegionLL'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, which passes
    // the clicked view on so that onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_topbar_region_tv, "field 'mRegionNameTV'");
    target.mRegionNameTV = finder.castView(view, R.id.search_topbar_region_tv, "field 'mRegionNameTV'");
    view = finder.findRequiredView(source, R.id.search_topbar_search_et, "field 'mSearchET'");
    target.mSearchET = finder.castView(view, R.id.search_topbar_search_et, "field 'mSearchET'");
    view = finder.findRequiredView(source, R.id.search_topbar_search_img_btn, "field 'mSearchImgBtn' and method 'onClick'");
    target.mSearchImgBtn = finder.castView(view, R.id.search_topbar_search_img_btn, "field 'mSearchImgBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_topbar_cancel_tv, "field 'mCancelTV' and method 'onClick'");
    target.mCancelTV = finder.castView(view, R.id.search_topbar_cancel_tv, "field 'mCancelTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_wrap_dl, "field 'mDrawerDL'");
    target.mDrawerDL = finder.castView(view, R.id.search_wrap_dl, "field 'mDrawerDL'");
    view = finder.findRequiredView(source, R.id.search_wrap_drawer_ll, "field 'mDrawerLL'");
    target.mDrawerLL = finder.castView(view, R.id.search_wrap_drawer_ll, "field 'mDrawerLL'");
    view = finder.findRequiredView(source, R.id.search_wrap_history_rv, "field 'mHistoryRV'");
    target.mHistoryRV = finder.castView(view, R.id.search_wrap_history_rv, "field 'mHistoryRV'");
  }

  @Override public void unbind(T target) {
    target.mRegionLL = null;
    target.mRegionNameTV = null;
    target.mSearchET = null;
    target.mSearchImgBtn = null;
    target.mCancelTV = null;
    target.mDrawerDL = null;
    target.mDrawerLL = null;
    target.mHistoryRV = null;
  }
}
