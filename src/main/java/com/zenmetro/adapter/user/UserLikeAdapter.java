/*
 * Fills a RecyclerView with products, one row each, showing a picture, the first localized name,
 * the price and a currency label, and forwards taps and long presses to one optional listener.
 * onCreateViewHolder inflates a row and caches its views in ViewHolder. onBindViewHolder then
 * reads the product at that position. It builds the image URL through HttpUrlConstant, or uses
 * Zenmetro's placeholder URL, and looks up the currency label in Zenmetro's global i18n JSON.
 * Gesture handlers are attached during binding, so a listener set later only reaches rows bound
 * after it.
 */
package com.zenmetro.adapter.user;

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
import com.zenmetro.entity.home.ProductInfoExtends;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UserLikeAdapter extends RecyclerView.Adapter<UserLikeAdapter.ViewHolder> {

    /**
     * Positions passed here are the holder's layout position at the moment of the gesture, not the
     * position it was bound with.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;
    private Context context;
    private List<ProductInfo> productInfos;

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    /**
     * Swaps the backing list by reference without notifying RecyclerView, so the caller must
     * refresh the adapter afterwards; the list must not be null because getItemCount calls size()
     * on it.
     */
    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    /**
     * With no listener set, a recycled row keeps the handlers from its earlier bind. The
     * long-click handler returns true to consume the event, so the plain click does not also fire.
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
        mOnItemClickListener = listener;
    }

    public UserLikeAdapter(Context context) {
        this.context = context;
        productInfos = new ArrayList<>();
    }

    @Override
    public UserLikeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_like, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserLikeAdapter.ViewHolder holder, int position) {
        ProductInfo productInfo = productInfos.get(position);
        if (!StrUtil.isNull(productInfo.getPhotoName()) && !StrUtil.isNull(productInfo.getPhotoType())) {
            String[] photoNames = productInfo.getPhotoName().split(",");
            String[] photoTypes = productInfo.getPhotoType().split(",");

            // Groups photo names by the type at the same index, stopping at the shorter array;
            // names "a.jpg,b.jpg,c.jpg" with types "1,2,2" give {"1": [a.jpg], "2": [b.jpg,
            // c.jpg]}.
            Map<String, ArrayList<String>> photos = new HashMap<String, ArrayList<String>>();
            for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                if (!photos.containsKey(photoTypes[i])) {
                    photos.put(photoTypes[i], new ArrayList<String>());
                }
                photos.get(photoTypes[i]).add(photoNames[i]);
            }

            // Only the first name of type "2" is used, b.jpg in the example above. It becomes a
            // shop product path that getHttpMethod makes absolute, and with no such photo the
            // placeholder is shown.
            List<String> pns = photos.get("2");
            if (pns != null && pns.size() > 0) {
                String photoName = pns.get(0);
                String getProductImgRes = HttpUrlConstant.getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photoName);
                getProductImgRes = HttpUrlConstant.getHttpMethod(getProductImgRes);
                holder.photoSDV.setImageURI(Uri.parse(getProductImgRes));
            } else {
                holder.photoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
            }

        } else {
            holder.photoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
        }

        List<ProductInfoExtends> pes = productInfo.getProductInfoExtends();
        // Cleared first because holders are recycled; otherwise a product with no name would show
        // the previous row's name.
        holder.nameTV.setText("");
        if (pes != null && pes.size() > 0) {
            ProductInfoExtends pe = pes.get(0);
            if (pe != null && !StrUtil.isNull(pe.getProductName())) {
                holder.nameTV.setText(pe.getProductName());
            }
        }
        Double price = productInfo.getPrice();
        holder.priceTV.setText(StrUtil.isNull("" + price) ? "" : "" + price);

        // The currency code is a key into the global i18n JSON; getString throws JSONException for
        // an absent key, and the label is then left empty.
        try {
            String currency = productInfo.getCurrency();
            holder.currencyTV.setText(StrUtil.isNull(currency) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(currency));
        } catch (JSONException e) {
            e.printStackTrace();
            holder.currencyTV.setText("");
        }

        setUpItemEvent(holder);

    }

    @Override
    public int getItemCount() {
        return productInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photoSDV;
        TextView nameTV;
        TextView priceTV;
        TextView currencyTV;

        public ViewHolder(View itemView) {
            super(itemView);
            photoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_user_like_photo_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_user_like_product_name_tv);
            priceTV = (TextView) itemView.findViewById(R.id.item_user_like_product_price_tv);
            currencyTV = (TextView) itemView.findViewById(R.id.item_user_like_product_currency_tv);
        }
    }
}
