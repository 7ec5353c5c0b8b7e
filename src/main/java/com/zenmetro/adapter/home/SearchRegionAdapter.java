/*
 * Lists shops found by a region search in a RecyclerView. Each row shows a logo, name, HTML
 * description, phone, address and region label. onBindViewHolder builds the logo URL from the shop
 * ID and photo1, and maps the leading entries of the comma-separated regionPaths to localized
 * names through Zenmetro.I18N_PARAMETER_JSON. Clicks and long clicks go to an optional listener with
 * the row's current layout position.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.SearchShop;

import java.util.List;

import org.json.JSONException;

public class SearchRegionAdapter extends RecyclerView.Adapter<SearchRegionAdapter.ViewHolder>{

    private Context context;

    private List<SearchShop> searchShops;

    private OnItemClickListener mOnItemClickListener;


    /**
     * Runs on each bind, so reused holders get new handlers. The handlers read the position only
     * when they fire.
     */
    private void setUpItemEvent(final ViewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    return true;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public List<SearchShop> getSearchShops() {
        return searchShops;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView.
     */
    public void setSearchShops(List<SearchShop> searchShops) {
        this.searchShops = searchShops;
    }

    public SearchRegionAdapter(Context context, List<SearchShop> searchShops) {
        this.context = context;
        this.searchShops = searchShops;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_region, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchShop searchShop = searchShops.get(position);

        // The logo is always requested from the shop image path. Unlike the brand and product
        // adapters, this one sets no fallback image.
        String getShopLogoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(searchShop.getShopID(), searchShop.getPhoto1()));
        holder.logoSDV.setImageURI(Uri.parse(getShopLogoUrl));

        holder.nameTV.setText(searchShop.getShopName());
        // The description is parsed as HTML, so its markup is shown as styled text instead of raw
        // tags.
        holder.descTV.setText(Html.fromHtml(searchShop.getShopDesc()));
        // A fixed label is placed in front of the phone number.
        holder.telTV.setText("联系电话：" + searchShop.getShopTel());
        holder.addressTV.setText(searchShop.getShopAddress());
        try {
            // With three or more entries, the first two are shown as "name0/name1". With exactly
            // two, only the first name is shown. With one entry, regionTV is left unchanged. For
            // example, "a,b,c" shows the names for a and b.
            String[] regionPaths = searchShop.getRegionPaths().split(",");
            if (regionPaths.length > 2) {
                holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0]) + "/" + Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[1]));
            } else if (regionPaths.length > 1) {
                holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        // searchShops must be non-null; it is stored exactly as passed to the constructor or
        // setter.
        return searchShops.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logoSDV;
        TextView nameTV;
        TextView descTV;
        TextView telTV;
        TextView addressTV;
        TextView regionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_search_region_shop_logo_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_search_region_shop_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_search_region_shop_desc_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_search_region_shop_tel_tv);
            addressTV = (TextView) itemView.findViewById(R.id.item_search_region_shop_address_tv);
            regionTV = (TextView) itemView.findViewById(R.id.item_search_region_shop_region_tv);
        }

    }
    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
}
