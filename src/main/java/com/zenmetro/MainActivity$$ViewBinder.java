/*
 * Binds MainActivity's bottom bar for ButterKnife. bind looks up each view in source, casts it
 * into the matching field of the target, and sets click listeners on the five bottom-bar
 * containers that forward to onClickSelect. It is reached through ButterKnife.bind(this) in
 * MainActivity.onCreate, so it must run after setContentView, once the views exist. unbind clears
 * the ten view fields but leaves the listeners, which still reference the target, on the views.
 */
package com.zenmetro;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error carrying the given description, such as "field
   * 'mHomeIV'", when the id is not found under source, so every id here must exist in the bound
   * layout. castView reports the same description when the view is not of the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_bottom_home_iv, "field 'mHomeIV'");
    target.mHomeIV = finder.castView(view, R.id.main_bottom_home_iv, "field 'mHomeIV'");
    view = finder.findRequiredView(source, R.id.main_bottom_favorites_iv, "field 'mFavoritesIV'");
    target.mFavoritesIV = finder.castView(view, R.id.main_bottom_favorites_iv, "field 'mFavoritesIV'");
    view = finder.findRequiredView(source, R.id.main_bottom_nearby_iv, "field 'mNearbyIV'");
    target.mNearbyIV = finder.castView(view, R.id.main_bottom_nearby_iv, "field 'mNearbyIV'");
    view = finder.findRequiredView(source, R.id.main_bottom_shopping_cart_iv, "field 'mShoppingCartIV'");
    target.mShoppingCartIV = finder.castView(view, R.id.main_bottom_shopping_cart_iv, "field 'mShoppingCartIV'");
    view = finder.findRequiredView(source, R.id.main_bottom_user_iv, "field 'mUserIV'");
    target.mUserIV = finder.castView(view, R.id.main_bottom_user_iv, "field 'mUserIV'");
    view = finder.findRequiredView(source, R.id.main_bottom_home_tv, "field 'mHomeTV'");
    target.mHomeTV = finder.castView(view, R.id.main_bottom_home_tv, "field 'mHomeTV'");
    view = finder.findRequiredView(source, R.id.main_bottom_favorites_tv, "field 'mFavoritesTV'");
    target.mFavoritesTV = finder.castView(view, R.id.main_bottom_favorites_tv, "field 'mFavoritesTV'");
    view = finder.findRequiredView(source, R.id.main_bottom_nearby_tv, "field 'mNearbyTV'");
    target.mNearbyTV = finder.castView(view, R.id.main_bottom_nearby_tv, "field 'mNearbyTV'");
    view = finder.findRequiredView(source, R.id.main_bottom_shopping_cart_tv, "field 'mShoppingCartTV'");
    target.mShoppingCartTV = finder.castView(view, R.id.main_bottom_shopping_cart_tv, "field 'mShoppingCartTV'");
    view = finder.findRequiredView(source, R.id.main_bottom_user_tv, "field 'mUserTV'");
    target.mUserTV = finder.castView(view, R.id.main_bottom_user_tv, "field 'mUserTV'");
    // The clickable containers have ids of their own, separate from the icon and label ids above.
    // Each listener passes the clicked container, and onClickSelect switches on that container's
    // id.
    view = finder.findRequiredView(source, R.id.main_bottom_home, "method 'onClickSelect'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later pass
    // of the main thread, so a burst of quick taps yields a single onClickSelect call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSelect(view);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom_favorites, "method 'onClickSelect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSelect(view);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom_nearby, "method 'onClickSelect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSelect(view);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom_shopping_cart, "method 'onClickSelect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSelect(view);
      }
    });
    view = finder.findRequiredView(source, R.id.main_bottom_user, "method 'onClickSelect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSelect(view);
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners set in bind stay on the views and keep
   * their reference to target.
   */
  @Override public void unbind(T target) {
    target.mHomeIV = null;
    target.mFavoritesIV = null;
    target.mNearbyIV = null;
    target.mShoppingCartIV = null;
    target.mUserIV = null;
    target.mHomeTV = null;
    target.mFavoritesTV = null;
    target.mNearbyTV = null;
    target.mShoppingCartTV = null;
    target.mUserTV = null;
  }
}
