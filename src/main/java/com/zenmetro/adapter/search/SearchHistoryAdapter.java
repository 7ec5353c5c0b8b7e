/*
 * Shows past search keywords as a RecyclerView list, with one item_search_history row per entry
 * holding only the keyword name. Views are bound through ButterKnife annotations. The list starts
 * empty until setSearchHistories replaces it by reference.
 */
package com.zenmetro.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmetro.R;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.entity.user.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseRecyclerViewAdapter<SearchHistoryAdapter.ViewHolder> {

    private List<SearchHistory> mSearchHistories;
    private Context context;

    public List<SearchHistory> getSearchHistories() {
        return mSearchHistories;
    }

    public void setSearchHistories(List<SearchHistory> searchHistories) {
        // Swaps the reference only; the RecyclerView is not notified here.
        this.mSearchHistories = searchHistories;
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        this.mSearchHistories = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.keywordTV.setText(mSearchHistories.get(position).getName());

        // Passes the holder to the base adapter's setUpItemEvent after the text is set.
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return mSearchHistories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_search_history_keyword_tv)
        TextView keywordTV;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills keywordTV from the annotated id through the matching ViewBinder class.
            ButterKnife.bind(this, itemView);
        }
    }
}
