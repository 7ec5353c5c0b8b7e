/*
 * Binds a list of viewed products to item_footprint_product rows showing product image, name,
 * price, currency and region. Each bind splits the product's photo lists to find a main image,
 * reads the first ProductInfoExtends entry for the name, and looks up currency and region labels
 * in Zenmetro.I18N_PARAMETER_JSON. The whole bind runs inside one try block, so a missing label key
 * stops the bind at that point and leaves the later views as they were. It sets up no item
 * events.
 */
package com.zenmetro.adapter.user;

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

public class FootprintProductAdapter extends RecyclerView.Adapter<FootprintProductAdapter.ViewHolder> {

    private Context context;
    private List<ProductInfo> productInfos;

    /**
     * Replaces the list by reference without notifying the RecyclerView.
     */
    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    public FootprintProductAdapter(Context context, List<ProductInfo> productInfos) {
        this.context = context;
        this.productInfos = productInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_footprint_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final ProductInfo productInfo = productInfos.get(position);

            // Photo names and types are parallel comma lists. Both must be present, and the types
            // list must be at least as long as the names list.
            String[] photoNames = productInfo.getPhotoName().split(",");
            String[] photoTypes = productInfo.getPhotoType().split(",");
            Map<String, ArrayList<String>> photos = new HashMap<>();
            for (int i = 0; i < photoNames.length; i++) {
                if (!photos.containsKey(photoTypes[i])) {
                    photos.put(photoTypes[i], new ArrayList<String>());
                }
                photos.get(photoTypes[i]).add(photoNames[i]);
            }

            // Type "2" holds the product's main image, and only the first such name is shown. For
            // types "1,2,2" and names "a,b,c" that name is "b".
            List<String> pns = photos.get("2");
            if (pns != null && pns.size() > 0) {
                String photoName = pns.get(0);

                String getProductImgRes = HttpUrlConstant.getHttpMethod(
                        HttpUrlConstant.getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photoName));
                // The controller listener receives the view and the placeholder URI, and the image
                // is loaded from the built product URL.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(new PlaceholderControllerListener(holder.mainSDV, Zenmetro.getNullImgPro))
                        .setUri(Uri.parse(getProductImgRes))
                        .build();
                holder.mainSDV.setController(controller);
            } else {
                // Without a type-2 photo, the placeholder image is shown directly.
                holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
            }

            List<ProductInfoExtends> pes = productInfo.getProductInfoExtends();
            if (pes != null && pes.size() > 0) {
                ProductInfoExtends pe = pes.get(0);
                // The name is set only when present; otherwise the view keeps its previous text.
                if (pe != null && !StrUtil.isNull(pe.getProductName())) {
                    holder.nameTV.setText(pe.getProductName());
                }
            }

            Double price = productInfo.getPrice();
            // The price uses Double's default text form, so 12.5 shows as "12.5" and 12.0 shows as
            // "12.0".
            holder.priceTV.setText(price == null ? "" : (price + ""));

            String currency = productInfo.getCurrency();
            // Currency codes are translated through the label JSON. An unknown code throws and
            // ends this bind before the region is set.
            holder.currencyTV.setText(StrUtil.isNull(currency) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(currency));

            if (!StrUtil.isNull(productInfo.getRegionPath())) {
                String[] regionPaths = productInfo.getRegionPath().split("/");
                // Three or more segments show the first two labels joined by "/", so "a/b/c" gives
                // label(a)/label(b). Exactly two segments show only label(a), and a single segment
                // sets nothing.
                if (regionPaths.length > 2) {
                    holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0])
                            + "/" + Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[1]));
                } else if (regionPaths.length > 1) {
                    holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0]));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return productInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mainSDV;
        TextView nameTV;
        TextView priceTV;
        TextView currencyTV;
        TextView regionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mainSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_footprint_product_main_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_footprint_product_name_tv);
            priceTV = (TextView) itemView.findViewById(R.id.item_footprint_product_price_tv);
            currencyTV = (TextView) itemView.findViewById(R.id.item_footprint_product_currency_tv);
            regionTV = (TextView) itemView.findViewById(R.id.item_footprint_product_region_tv);
        }
    }
}
