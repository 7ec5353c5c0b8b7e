/*
 * Fills and clears the keywordTV field of a SearchHistoryAdapter.ViewHolder for ButterKnife. bind
 * finds the required view by id and casts it to TextView, and unbind drops that reference.
 */
package com.zenmetro.adapter.search;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmetro.R;

public class SearchHistoryAdapter$ViewHolder$$ViewBinder<T extends SearchHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description is used in the error ButterKnife raises when the id is missing or the
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.item_search_history_keyword_tv, "field 'keywordTV'");
    target.keywordTV = finder.castView(view, R.id.item_search_history_keyword_tv, "field 'keywordTV'");
  }

  @Override public void unbind(T target) {
    target.keywordTV = null;
  }
}
