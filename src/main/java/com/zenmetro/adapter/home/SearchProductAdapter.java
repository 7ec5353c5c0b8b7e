/*
 * Lists product search results in a RecyclerView, showing each product's main photo, name, price
 * and currency label. Photo names and types arrive as parallel comma-separated strings.
 * onBindViewHolder pairs them by index into a type-to-names map and shows the first name under
 * type "2", falling back to Zenmetro.getNullImgPro. The name comes from the first ProductInfoExtends
 * entry, and the currency label is looked up in Zenmetro.I18N_PARAMETER_JSON. Clicks go to an
 * optional listener with the row's current layout position.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ProductInfoExtends;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchProductAdapter extends RecyclerView.Adapter<SearchProductAdapter.ViewHolder>{

    private Context context;

    private List<ProductInfo> productInfos;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Called from every bind and attaches handlers only when a listener is set. Each handler reads
     * the layout position when it fires.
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

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView; the caller must request a
     * refresh.
     */
    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    /**
     * Starts with an empty list, so getItemCount is 0 before setProductInfos is called.
     */
    public SearchProductAdapter(Context context) {
        this.context = context;
        productInfos = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductInfo productInfo = productInfos.get(position);
        if (!StrUtil.isNull(productInfo.getPhotoName()) && !StrUtil.isNull(productInfo.getPhotoType())) {
            // Name i is paired with type i; names or types past the end of the shorter list are
            // ignored.
            String[] photoNames = productInfo.getPhotoName().split(",");
            String[] photoTypes = productInfo.getPhotoType().split(",");

            Map<String, ArrayList<String>> photos = new HashMap<>();
            for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                // Groups names by type. For example, names "a.jpg,b.jpg,c.jpg" with types "1,2,2"
                // give {"1":[a.jpg],"2":[b.jpg,c.jpg]}, and the row shows b.jpg.
                if (!photos.containsKey(photoTypes[i])) {
                    photos.put(photoTypes[i], new ArrayList<String>());
                }
                photos.get(photoTypes[i]).add(photoNames[i]);
            }

            // Only type "2" feeds the list image. A missing list, an empty list or an empty first
            // name all lead to the placeholder.
            List<String> pns = photos.get("2");
            if (pns != null && pns.size() > 0) {
                String photoName = pns.get(0);
                if (!StrUtil.isNull(photoName)) {
                    // The URL always uses ShopID and ProductID here, unlike ProductPhotoAdapter,
                    // which switches to the brand path when a BmID is present.
                    String getProductImgRes = HttpUrlConstant.getHttpMethod(HttpUrlConstant
                            .getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photoName));
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new PlaceholderControllerListener(holder.mainSDV, Zenmetro.getNullImgPro))
                            .setUri(Uri.parse(getProductImgRes))
                            .build();
                    holder.mainSDV.setController(controller);
                } else {
                    holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                }
            } else {
                holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
            }
        } else {
            // Every branch sets an image, so a recycled holder never keeps the previous product's
            // photo.
            holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
        }

        List<ProductInfoExtends> pes = productInfo.getProductInfoExtends();
        holder.nameTV.setText("");
        if (pes != null && pes.size() > 0) {
            ProductInfoExtends pe = pes.get(0);
            // When no first extends entry carries a name, nameTV stays empty.
            if (pe != null && !StrUtil.isNull(pe.getProductName())) {
                holder.nameTV.setText(pe.getProductName());
            }
        }
        // A non-null price is turned into text by concatenation; a null price shows an empty
        // string.
        holder.priceTV.setText(productInfo.getPrice() == null ? "" : productInfo.getPrice() + "");
        // The currency is set only when a price exists. getString throws JSONException for a code
        // missing from the JSON; the exception is printed and currencyTV is cleared.
        if (productInfo.getPrice() != null) {
            String currency = productInfo.getCurrency();
            try {
                holder.currencyTV.setText(StrUtil.isNull(currency) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(currency));
            } catch (JSONException e) {
                e.printStackTrace();
                holder.currencyTV.setText("");
            }
        }
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return productInfos.size();
    }

    /**
     * Caches the row's views once per holder so binding does not have to look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mainSDV;
        TextView nameTV;
        TextView priceTV;
        TextView currencyTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mainSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_search_product_main_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_search_product_name_tv);
            priceTV = (TextView) itemView.findViewById(R.id.item_search_product_price_tv);
            currencyTV = (TextView) itemView.findViewById(R.id.item_search_product_currency_tv);
        }

    }
    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
}
