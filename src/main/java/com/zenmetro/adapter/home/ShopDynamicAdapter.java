/*
 * Shows a fixed header view followed by one card per ProductInfo in a RecyclerView. Adapter
 * position 0 is always the header and position n maps to productInfos index n - 1;
 * getItemViewType, getItemCount and onBindViewHolder all rely on that offset of one. Cards are
 * inflated from item_shop_dynamic_content and filled with the first photo of type "2", the product
 * name, the price and a localized currency label. Clicks and long clicks are forwarded to an
 * optional OnItemClickListener.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShopDynamicAdapter extends RecyclerView.Adapter<ShopDynamicAdapter.ViewHolder> {

    private final int ITEM_VIEW_TYPE_HEADER = 0;
    private final int ITEM_VIEW_TYPE_ITEM = 1;

    private View header;
    private Context context;

    private OnItemClickListener mOnItemClickListener;

    private List<ProductInfo> productInfos;

    /**
     * A null header is rejected at once, because position 0 always needs a view to wrap.
     */
    public ShopDynamicAdapter(Context context, View header) {
        if (header == null) {
            throw new IllegalArgumentException("头View为空");
        }
        this.header = header;
        this.context = context;
        this.productInfos = new ArrayList<>();
    }

    /**
     * The listener is read when a holder is bound, so setOnItemClickListener has to be called
     * before rows bind; rows bound earlier get no handlers. getLayoutPosition counts the header,
     * so the product at list index 2 is reported as position 3.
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
                    // Returning true consumes the long press, so no ordinary click follows it.
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    return true;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    /**
     * The list is kept by reference; this method does not notify the adapter, so callers do that
     * after replacing or changing it.
     */
    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        // The header is wrapped as it is rather than inflated, and its ViewHolder skips the
        // findViewById lookups, leaving all four view fields null.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            viewHolder = new ViewHolder(header);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_shop_dynamic_content, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /*
		 * 因为RecyClerView里有一个headView, 所以position中的0为 headView的位置。 产品列表要显示的位置应该需要position =
		 * position - 1; 否则返回（因为要处理headView和头也会调使用这个方法，导致无法显示头部）
		 */
        if (position == 0) {
            // Returning here keeps the header from being looked up in productInfos or given click
            // handlers.
            return;
        }

        setUpItemEvent(holder);

        // 头部不在产品列表里
        // 获取对应的数据
        ProductInfo productInfo = productInfos.get(position - 1);

        if (productInfo != null) {
            if (!StrUtil.isNull(productInfo.getPhotoName())) {
                // Names and types are parallel comma lists; names past the end of a shorter type
                // list are skipped. They are grouped by type: names "a.jpg,b.jpg,c.jpg" with
                // types "1,2,2" give {"1":[a.jpg], "2":[b.jpg, c.jpg]}, and b.jpg is then shown.
                String[] photoNames = productInfo.getPhotoName().split(",");
                String[] photoTypes = productInfo.getPhotoType().split(",");

                Map<String, ArrayList<String>> photos = new HashMap<>();
                for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                    if (!photos.containsKey(photoTypes[i])) {
                        photos.put(photoTypes[i], new ArrayList<String>());
                    }
                    photos.get(photoTypes[i]).add(photoNames[i]);
                }

                List<String> pns = photos.get("2");
                // Without a type "2" photo the card shows the empty product image.
                if (pns != null && pns.size() > 0) {
                    String photoName = pns.get(0);
                    String productImgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photoName));
                    holder.photoSDV.setImageURI(Uri.parse(productImgUrl));
                } else {
                    holder.photoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                }
            } else {
                holder.photoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
            }

            // Only the first ProductInfoExtends entry supplies the name, so that list must hold at
            // least one element.
            String productName = productInfo.getProductInfoExtends().get(0).getProductName();
            holder.nameTV.setText(StrUtil.isNull(productName) ? "" : productName);
            // The price is shown in the default string form of getPrice(), with no number
            // formatting.
            String price = productInfo.getPrice() + "";
            holder.priceTV.setText(StrUtil.isNull(price) ? "" : productInfo.getPrice() + "");
            try {
                String currency = productInfo.getCurrency();
                // The currency code is a key into I18N_PARAMETER_JSON; a missing key throws
                // JSONException, which is printed and clears currencyTV.
                holder.currencyTV.setText(StrUtil.isNull(currency) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(currency));
            } catch (JSONException e) {
                e.printStackTrace();
                holder.currencyTV.setText("");
            }
            setUpItemEvent(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty product list still shows it.
        return productInfos.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView photoSDV;
        TextView nameTV;
        TextView currencyTV;
        TextView priceTV;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only inflated cards have the item views, so the lookups run just for them.
            if (itemView != header) {
                photoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_shop_dynamic_photo_sdv);
                nameTV = (TextView) itemView.findViewById(R.id.item_shop_dynamic_product_name_tv);
                priceTV = (TextView) itemView.findViewById(R.id.item_shop_dynamic_product_price_tv);
                currencyTV = (TextView) itemView.findViewById(R.id.item_shop_dynamic_product_currency_tv);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
