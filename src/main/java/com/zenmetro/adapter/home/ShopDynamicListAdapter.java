/*
 * Backs a RecyclerView whose position 0 is a header view supplied by the caller and whose later
 * rows each show one shop dynamic. Callers fill it through setDynamics, setShopInfo and setPhotos.
 * onBindViewHolder maps adapter position p to dynamics index p - 1, so getItemCount is one larger
 * than the list. Each row combines data from its own dynamic (main image, date, event name) with
 * shop-wide data from shopInfo and photos (logo, shop name). Click and long-click listeners are
 * attached at bind time, and only if a listener was registered before that bind.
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
import com.zenmetro.entity.home.DynamicFromShop;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺动态列表
 */
public class ShopDynamicListAdapter extends RecyclerView.Adapter<ShopDynamicListAdapter.ViewHolder> {

    private Context context;
    private List<DynamicFromShop> dynamics; //店铺的动态
    private ShopInfo shopInfo; //当前店铺的信息
    private View header; //头View
    /**
     * Photo names grouped by photo type; bind reads the first "1" entry as the shop logo and uses
     * an empty name when there is none.
     */
    private Map<String, ArrayList<String>> photos; //页码头部的店铺photos
    /**
     * Rebuilt on every bind of a row that has photo names, and read only inside that same bind to
     * pick the main image.
     */
    private Map<String, ArrayList<String>> dfsPhotos; //动态的photos

    //头View以及Item View的标识
    private final int ITEM_VIEW_TYPE_HEADER = 0;
    /**
     * View type numbers returned by getItemViewType and tested in onCreateViewHolder; 0 marks the
     * header and 1 marks every other row.
     */
    private final int ITEM_VIEW_TYPE_ITEM = 1;


    /**
     * A null header is rejected up front because position 0 always binds to it. The data fields
     * start as an empty list, a fresh ShopInfo and an empty map, so getItemCount returns 1 before
     * any setter runs.
     */
    public ShopDynamicListAdapter(Context context, View header) {
        super();
        if (header == null) {
            throw new IllegalArgumentException("头View为空");
        }
        this.context = context;
        this.header = header;
        this.dynamics = new ArrayList<>();
        this.shopInfo = new ShopInfo();
        this.photos = new HashMap<>();
    }

    public Map<String, ArrayList<String>> getPhotos() {
        return photos;
    }

    public void setPhotos(Map<String, ArrayList<String>> photos) {
        this.photos = photos;
    }

    public List<DynamicFromShop> getDynamics() {
        return dynamics;
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear on the next bind; no notify
     * method is called here.
     */
    public void setDynamics(List<DynamicFromShop> dynamics) {
        this.dynamics = dynamics;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    /**
     * 设置ItemView的点击事件
     */
    private void setUpItemEvent(final ViewHolder holder) {
        // Runs on every bind and replaces any listeners that an earlier bind set on the same
        // recycled holder. With no listener registered, nothing is attached and listeners from
        // earlier binds stay in place.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position counts the header, so the first dynamic reports position
                    // 1, which is index 0 in dynamics.
                    mOnItemClickListener.onItemClick(holder.itemView,
                            holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView,
                            holder.getLayoutPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }


    // define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public ShopDynamicListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //载入头部
        ViewHolder vh = null;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            // The header view is wrapped as-is rather than inflated, and the ViewHolder
            // constructor skips the row view lookups for it.
            vh = new ViewHolder(header);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_shop_dynamic, parent, false);
            vh = new ViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //初始化页面数据
        if (position != 0) {
            // Position 0 is the header and is left untouched. Row p reads dynamics[p - 1], so
            // position 3 shows the dynamic at index 2.
            DynamicFromShop dfs = dynamics.get(position - 1);

            //显示动态的主图
            if (!StrUtil.isNull(dfs.getPhotoName())) {
                // Names and types are parallel comma lists; names past the end of a shorter type
                // list are skipped.
                String[] photoNames = dfs.getPhotoName().split(",");
                String[] photoTypes = dfs.getPhotoType().split(",");
                // Example: names "a.jpg,b.jpg,c.jpg" with types "1,2,1" give {"1": [a.jpg, c.jpg],
                // "2": [b.jpg]}, and a.jpg becomes the main image.
                dfsPhotos = new HashMap<>();
                for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                    if (!dfsPhotos.containsKey(photoTypes[i])) {
                        dfsPhotos.put(photoTypes[i], new ArrayList<String>());
                    }
                    dfsPhotos.get(photoTypes[i]).add(photoNames[i]);
                }
                // The main image is the first photo of type "1"; a dynamic without one shows none.
                if (dfsPhotos.containsKey("1")) {
                    String dfsImgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopDynamicImgRes(dfs.getShopID(), dfs.getEventID(), dfsPhotos.get("1").get(0)));
                    holder.mainSDV.setImageURI(Uri.parse(dfsImgUrl));
                } else {
                    // Clearing the image matters because holders are recycled; without it, the
                    // picture of a previously bound dynamic would remain.
                    holder.mainSDV.setImageURI((Uri) null);
                }
            } else {
                holder.mainSDV.setImageURI((Uri) null);
            }

            //显示店铺Logo
            String shopLogoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(shopInfo.getShopID(), !photos.containsKey("1") || StrUtil.isNull(photos.get("1").get(0)) ? "" : photos.get("1").get(0)));
            // Every row shows the same logo and, below, the same shop name, both taken from
            // shopInfo and photos rather than from the dynamic.
            holder.logoSDV.setImageURI(Uri.parse(shopLogoUrl));

            //显示店铺名称
            String shopName = shopInfo.getShopExtendses().get(0).getShopName();
            // Only the first extends entry of shopInfo is read; when StrUtil.isNull reports the
            // name, an empty string is shown instead.
            holder.shopNameTV.setText(StrUtil.isNull(shopName) ? "" : shopName);

            //显示发布日期
            String publishDate = dfs.getPublishDate();
            holder.dateTV.setText(StrUtil.isNull(publishDate) ? "" : publishDate);

            //显示E名称
            String dynamicName = dfs.getDynamicFromShopExtendses().get(0).getEventName();
            // The event name is parsed with Html.fromHtml, so markup in it is rendered rather than
            // shown literally. Only the dynamic's first extends entry is used.
            holder.dynamicNameTV.setText(StrUtil.isNull(dynamicName) ? "" : Html.fromHtml(dynamicName));

            //监听事件
            setUpItemEvent(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is an item, which matches the +1 in
        // getItemCount.
        return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return dynamics.size() + 1; // +1 是因为头
    }


    /**
     * 本地的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView logoSDV; //Logo
        TextView shopNameTV; //店铺名称
        TextView dateTV; //发布时间
        TextView dynamicNameTV; //E名称
        SimpleDraweeView mainSDV; //主图

        public ViewHolder(View itemView) {
            super(itemView);

            // The header keeps its own layout, so these lookups are skipped and the fields stay
            // null for it. onBindViewHolder never reads them at position 0.
            if (itemView != header) {
                //初始化控件
                logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_shop_dynamic_list_logo_sdv);
                shopNameTV = (TextView) itemView.findViewById(R.id.item_shop_dynamic_list_shop_name_tv);
                dateTV = (TextView) itemView.findViewById(R.id.item_shop_dynamic_list_shop_date_tv);
                dynamicNameTV = (TextView) itemView.findViewById(R.id.item_shop_dynamic_list_name_tv);
                mainSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_shop_dynamic_list_main_sdv);
            }

        }
    }


}
