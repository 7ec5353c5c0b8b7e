/*
 * Shows the home page as a RecyclerView whose position 0 is a caller-supplied header view,
 * followed by one row per Home entry. A row of type 2 shows a ViewPager of HomeContent images,
 * driven by a new HomeTypeAdapter and AutoCarouselViewPager on each bind. Every other row shows
 * the first content's image with an optional caption, and only these rows forward clicks to
 * OnItemClickListener. homes is the caller's list, held by reference, so its size decides
 * getItemCount.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.home.Home;
import com.zenmetro.entity.home.HomeContent;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.AutoCarouselViewPager;

import java.util.List;

/**
 * 首页广告及其他
 */

public class HomeContentAdapter extends RecyclerView.Adapter<HomeContentAdapter.ViewHolder> {

    private Context context;

    /**
     * Entry most recently bound; overwritten on every bind, so it means nothing outside
     * onBindViewHolder.
     */
    private Home home;
    private List<SimpleDraweeView> sdvs;

    private List<Home> homes;

    /**
     * Supplied ready-made; onCreateViewHolder wraps it as the row for position 0.
     */
    private View header;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int ITEM_VIEW_TYPE_HEADER = 0;
    private final int ITEM_VIEW_TYPE_ITEM = 1;

    private OnItemClickListener mOnItemClickListener;

    //区分与其它RecyclerView的Item事件
    private void setUpItemEvent(final ViewHolder holder) {
        // Called only for single-image rows. The reported layout position counts the header, so
        // position 1 is homes.get(0).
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public HomeContentAdapter(Context context, View header, List<Home> homes) {
        this.context = context;

        this.header = header;
        this.homes = homes;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // The header reuses the supplied view instead of inflating one.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            holder = new ViewHolder(header);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_content, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (!isHeader(position)) {
            // Every item sits one position after its entry because of the header; for example,
            // position 3 binds homes.get(2).
            home = homes.get(position - 1);

            /* Type 2:轮播图*/
            if (home.getType() == 2) {

                // Carousel rows hide the single image and caption, and a new HomeTypeAdapter is
                // set on every bind.
                holder.photoSDV.setVisibility(View.GONE);
                holder.nameTV.setVisibility(View.GONE);

                List<HomeContent> homeContents = home.getHomeContents();
                HomeTypeAdapter homeTypeAdapter = new HomeTypeAdapter(context);
                holder.photoVP.setAdapter(homeTypeAdapter);
                // Contents are loaded and auto-paging starts only when at least one HomeContent
                // exists; otherwise the pager stays visible with an empty adapter.
                if (homeContents != null && homeContents.size() > 0) {
                    homeTypeAdapter.setHomeContents(homeContents);
                    homeTypeAdapter.notifyDataSetChanged();

                    // 自动轮播
                    new AutoCarouselViewPager(holder.photoVP).start();
                }
                holder.photoVP.setVisibility(View.VISIBLE);
            } else {
                // 单图
                holder.photoVP.setVisibility(View.GONE);
                holder.photoSDV.setVisibility(View.VISIBLE);
                // Non-carousel rows use only the first HomeContent, so such an entry needs at
                // least one content.
                HomeContent homeContent = home.getHomeContents().get(0);
                String imgUrl = HttpUrlConstant.getHttpMethod(
                    "resource/webResource/img/appIndexLv/" + homeContent.getPhotoName());
                holder.photoSDV.setImageURI(Uri.parse(imgUrl));

                // The caption is hidden first so a recycled row does not keep an old one, then
                // shown only when there is description text.
                holder.nameTV.setVisibility(View.GONE);
                if (!StrUtil.isNull(homeContent.getDescriptionInfo())) {
                    holder.nameTV.setText(homeContent.getDescriptionInfo());
                    holder.nameTV.setVisibility(View.VISIBLE);
                }

                // Carousel rows never reach this call, so they forward no row clicks.
                setUpItemEvent(holder);

            }
        }

    }


    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty homes list still shows the header.
        return homes.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * Position 0 is always the header.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * The header row is wrapped in this same holder; the item_home_* lookups are only used for
     * content rows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ViewPager photoVP;
        SimpleDraweeView photoSDV;
        TextView nameTV;


        public ViewHolder(View itemView) {
            super(itemView);
            photoVP = (ViewPager) itemView.findViewById(R.id.item_home_photo_vp);
            photoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_home_photo_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_home_name_tv);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }

}
