/*
 * Binds the search-shop screen's views into the activity's fields and connects four of them to its
 * onClick. bind looks up each view by id in the given source and casts it to the field's type. For
 * the clickable views it also installs a listener that forwards to target.onClick. unbind clears
 * the same eight fields, so the activity no longer holds the views.
 */
package com.zenmetro.activity.home;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmetro.R;

public class SearchShopActivity$$ViewBinder<T extends SearchShopActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is missing from the
    // source, so every view listed here must exist in the layout. The description string only
    // feeds that error message.
    view = finder.findRequiredView(source, R.id.search_shop_dl, "field 'mDrawerDL'");
    target.mDrawerDL = finder.castView(view, R.id.search_shop_dl, "field 'mDrawerDL'");
    view = finder.findRequiredView(source, R.id.search_shop_drawer_ll, "field 'mDrawerLL'");
    target.mDrawerLL = finder.castView(view, R.id.search_shop_drawer_ll, "field 'mDrawerLL'");
    // The description names both the field and onClick because this one view serves both roles.
    // The listener goes on the same view object right after the cast.
    view = finder.findRequiredView(source, R.id.search_product_shop_back_img_btn, "field 'mBackImgBtn' and method 'onClick'");
    target.mBackImgBtn = finder.castView(view, R.id.search_product_shop_back_img_btn, "field 'mBackImgBtn'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_product_shop_region_ll, "field 'mRegionLL' and method 'onClick'");
    target.mRegionLL = finder.castView(view, R.id.search_product_shop_region_ll, "field 'mRegionLL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_product_shop_region_tv, "field 'mRegionNameTV'");
    target.mRegionNameTV = finder.castView(view, R.id.search_product_shop_region_tv, "field 'mRegionNameTV'");
    view = finder.findRequiredView(source, R.id.search_product_shop_search_ll, "field 'mSearchLL' and method 'onClick'");
    target.mSearchLL = finder.castView(view, R.id.search_product_shop_search_ll, "field 'mSearchLL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_product_shop_more_img_btn, "field 'mMoreImgBtn' and method 'onClick'");
    target.mMoreImgBtn = finder.castView(view, R.id.search_product_shop_more_img_btn, "field 'mMoreImgBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_shop_search_result_rv, "field 'mSearchResultRV'");
    target.mSearchResultRV = finder.castView(view, R.id.search_shop_search_result_rv, "field 'mSearchResultRV'");
  }

  /**
   * Clears exactly the eight fields that bind assigned. The click listeners set in bind are not
   * removed here.
   */
  @Override
  public void unbind(T target) {
    target.mDrawerDL = null;
    target.mDrawerLL = null;
    target.mBackImgBtn = null;
    target.mRegionLL = null;
    target.mRegionNameTV = null;
    target.mSearchLL = null;
    target.mMoreImgBtn = null;
    target.mSearchResultRV = null;
  }
}
