/*
 * Fills the seven @Bind fields of SearchShopAdapter.ViewHolder and clears them again. bind looks
 * each id up under source with findRequiredView, which fails with the quoted field description
 * when the layout lacks that id, then castView casts the found view to the field's type. unbind
 * sets every field back to null so the holder stops referring to the row's views. Any field added
 * to or removed from ViewHolder has to be matched here in both methods.
 */
package com.zenmetro.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmetro.R;

public class SearchShopAdapter$ViewHolder$$ViewBinder<T extends SearchShopAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each id and description pair must agree with the @Bind annotation of the same field, since
    // the description is what names the field in a lookup or cast error.
    view = finder.findRequiredView(source, R.id.item_search_shop_logo_sdv, "field 'logoSDV'");
    target.logoSDV = finder.castView(view, R.id.item_search_shop_logo_sdv, "field 'logoSDV'");
    view = finder.findRequiredView(source, R.id.item_search_shop_name_tv, "field 'nameTV'");
    target.nameTV = finder.castView(view, R.id.item_search_shop_name_tv, "field 'nameTV'");
    view = finder.findRequiredView(source, R.id.item_search_shop_desc_tv, "field 'descTV'");
    target.descTV = finder.castView(view, R.id.item_search_shop_desc_tv, "field 'descTV'");
    view = finder.findRequiredView(source, R.id.item_search_shop_tel_tv, "field 'telTV'");
    target.telTV = finder.castView(view, R.id.item_search_shop_tel_tv, "field 'telTV'");
    view = finder.findRequiredView(source, R.id.item_search_shop_address_tv, "field 'addressTV'");
    target.addressTV = finder.castView(view, R.id.item_search_shop_address_tv, "field 'addressTV'");
    view = finder.findRequiredView(source, R.id.item_search_shop_flag_sdv, "field 'flagSDV'");
    target.flagSDV = finder.castView(view, R.id.item_search_shop_flag_sdv, "field 'flagSDV'");
    view = finder.findRequiredView(source, R.id.item_search_shop_region_tv, "field 'regionTV'");
    target.regionTV = finder.castView(view, R.id.item_search_shop_region_tv, "field 'regionTV'");
  }

  @Override public void unbind(T target) {
    target.logoSDV = null;
    target.nameTV = null;
    target.descTV = null;
    target.telTV = null;
    target.addressTV = null;
    target.flagSDV = null;
    target.regionTV = null;
  }
}
