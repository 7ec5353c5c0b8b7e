/*
 * Link cells of BrandHomeFragment's grid, one per BrandLink, showing its name.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.entity.home.BrandLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Each cell shows one BrandLink's name, and clicks are reported through the base class's item
 * listener.
 */
public class BrandHomeLinkAdapter extends BaseRecyclerViewAdapter<BrandHomeLinkAdapter.ViewHolder> {

    private Context context;
    private List<BrandLink> brandLinks;

    /**
     * The list starts empty, so getItemCount is 0 until setBrandLinks is called.
     */
    public BrandHomeLinkAdapter(Context context) {
        this.context = context;
        this.brandLinks = new ArrayList<>();
    }

    /**
     * Only the reference is replaced; the RecyclerView shows the new links after the caller
     * notifies the adapter.
     */
    public void setBrandLinks(List<BrandLink> brandLinks) {
        this.brandLinks = brandLinks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brand_home_link, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTV.setText(brandLinks.get(position).getLinkName());
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return brandLinks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row's root view itself is cast, so the root of item_brand_home_link has to be a
            // TextView, not a container.
            nameTV = (TextView) itemView;
        }
    }
}
