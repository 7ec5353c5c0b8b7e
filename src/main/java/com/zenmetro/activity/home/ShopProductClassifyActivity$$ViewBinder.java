/*
 * Sets the activity's nullTV field from its required view on bind and clears it on unbind;
 * findRequiredView throws when the view is absent from the layout.
 */
package com.zenmetro.activity.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmetro.R;

public class ShopProductClassifyActivity$$ViewBinder<T extends com.zenmetro.activity.home.ShopProductClassifyActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.shop_product_classify_null_tv, "field 'nullTV'");
		target.nullTV = finder.castView(view, R.id.shop_product_classify_null_tv, "field 'nullTV'");
	}
	
	@Override
	public void unbind(T target) {
		// Clearing the field drops the activity's hold on the view.
		target.nullTV = null;
	}
}
