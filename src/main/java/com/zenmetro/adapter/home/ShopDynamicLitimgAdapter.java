/*
 * Shows the pictures of a single shop dynamic as a list, one image per row. The constructor splits
 * the dynamic's comma-separated photo names once into photos. Each bind builds its row's image URL
 * from the dynamic's shop ID, event ID and the name at the same position. Photo types are only
 * checked for presence; names are not grouped or filtered by type, so every name becomes a row.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.home.DynamicFromShop;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopDynamicLitimgAdapter extends RecyclerView.Adapter<ShopDynamicLitimgAdapter.ViewHolder> {

    private Context context;
    private DynamicFromShop dynamicFromShop;
    private List<String> photos;

    /**
     * 设置ItemView的事件
     * @param holder
     */
    private void setUpItemEvent(final ViewHolder holder) {
        // Called from each bind, so only a listener registered before a row is bound reaches that
        // row. There is no header here, so reported positions match indexes in photos.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView,
                            holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView,
                            holder.getLayoutPosition());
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

    private ShopDynamicLitimgAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(ShopDynamicLitimgAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public ShopDynamicLitimgAdapter(Context context, DynamicFromShop dfs) {
        super();
        this.context = context;
        this.dynamicFromShop = dfs;
        this.photos = new ArrayList<>();
        // Both the name string and the type string must be present, or photos stays empty and
        // getItemCount returns 0. Example: "a.jpg,b.jpg" yields two rows, with a.jpg at position 0
        // and b.jpg at position 1.
        if (!StrUtil.isNull(dfs.getPhotoName()) && !StrUtil.isNull(dfs.getPhotoType())) {
            String[] photoNames = dfs.getPhotoName().split(",");
            for (int i = 0; i < photoNames.length; i++) {
                photos.add(photoNames[i]);
            }
        }

    }

    @Override
    public ShopDynamicLitimgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_shop_dynamic_litimg, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopDynamicLitimgAdapter.ViewHolder holder, int position) {
        //初始化页面数据
        String url = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopDynamicImgRes(dynamicFromShop.getShopID(), dynamicFromShop.getEventID(), photos.get(position)));
        // The position indexes photos directly, with no header offset, and the URL is rebuilt from
        // the stored dynamic on every bind.
        holder.sdv.setImageURI(Uri.parse(url));

        //设置监听事件
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * 本地的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv;

        public ViewHolder(View itemView) {
            super(itemView);

            //初始化控件
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.item_shop_dynamic_litimg_main_sdv);

        }
    }


}
