/*
 * Connects a ProductDialogFragment to its inflated layout. bind looks up each view by id in
 * source, casts it to the type of the matching fragment field and stores it there. For the cancel,
 * add-to-cart and both count buttons it also installs a click listener that forwards to the
 * fragment's handler. unbind nulls the same ten fields, so bind must run before any field or
 * handler is used.
 */
package com.zenmetro.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;

public class ProductDialogFragment$$ViewBinder<T extends com.zenmetro.view.ProductDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each of these ids must exist in the inflated layout; the string names the field and any
    // handler in that failure message.
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_main_sdv, "field 'productMainSDV'");
    target.productMainSDV = finder.castView(view, R.id.home_product_popupwindow_main_sdv, "field 'productMainSDV'");
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_cancel_imgbtn, "field 'cancelImgBtn' and method 'onCancel'");
    target.cancelImgBtn = finder.castView(view, R.id.home_product_popupwindow_cancel_imgbtn, "field 'cancelImgBtn'");
    // The listener goes on the same view object just stored in cancelImgBtn; the debouncing base
    // class lets one click through and drops repeats until that one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_price_tv, "field 'priceTV'");
    target.priceTV = finder.castView(view, R.id.home_product_popupwindow_price_tv, "field 'priceTV'");
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_stock_tv, "field 'stockTV'");
    target.stockTV = finder.castView(view, R.id.home_product_popupwindow_stock_tv, "field 'stockTV'");
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_select_tv, "field 'selectTV'");
    target.selectTV = finder.castView(view, R.id.home_product_popupwindow_select_tv, "field 'selectTV'");
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_addview_ll, "field 'cpLL'");
    target.cpLL = finder.castView(view, R.id.home_product_popupwindow_addview_ll, "field 'cpLL'");
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_addtocart_btn, "field 'addToCartBtn' and method 'onAddToCart'");
    target.addToCartBtn = finder.castView(view, R.id.home_product_popupwindow_addtocart_btn, "field 'addToCartBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToCart(p0);
      }
    });
    // castView casts to the field's type, TextView, so any TextView subclass placed under this id
    // satisfies the cast, whatever the id suggests.
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_count_btn, "field 'countTV'");
    target.countTV = finder.castView(view, R.id.home_product_popupwindow_count_btn, "field 'countTV'");
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_subtract_count_btn, "field 'subtractCountBtn' and method 'onBuyCountBtn'");
    target.subtractCountBtn = finder.castView(view, R.id.home_product_popupwindow_subtract_count_btn, "field 'subtractCountBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyCountBtn(p0);
      }
    });
    // Both count buttons share onBuyCountBtn, which tells them apart by view id to post a subtract
    // or an add.
    view = finder.findRequiredView(source, R.id.home_product_popupwindow_add_count_btn, "field 'addCountBtn' and method 'onBuyCountBtn'");
    target.addCountBtn = finder.castView(view, R.id.home_product_popupwindow_add_count_btn, "field 'addCountBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyCountBtn(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views, which are no
   * longer reachable through the fragment.
   */
  @Override public void unbind(T target) {
    target.productMainSDV = null;
    target.cancelImgBtn = null;
    target.priceTV = null;
    target.stockTV = null;
    target.selectTV = null;
    target.cpLL = null;
    target.addToCartBtn = null;
    target.countTV = null;
    target.subtractCountBtn = null;
    target.addCountBtn = null;
  }
}
