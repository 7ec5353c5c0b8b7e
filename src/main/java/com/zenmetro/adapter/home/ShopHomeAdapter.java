/*
 * Backs the shop home RecyclerView: position 0 is a header view supplied by the caller, and each
 * later position p shows productInfos[p - 1] as a product card. Binding splits the product's
 * comma-separated photo names and types into a map from type to names, then picks the first type
 * "2" name. It builds that image's URL from the shop and product IDs, or from the brand IDs when a
 * bmID is present. The image loads through a Fresco controller carrying a
 * PlaceholderControllerListener, and each branch with missing data shows Zenmetro.getNullImgPro
 * instead. Name, price and currency text are set on every bind of a non-null product.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

/**
 * 店铺的主页
 */
public class ShopHomeAdapter extends RecyclerView.Adapter<ShopHomeAdapter.ViewHolder> {

    private Context context;
    private List<ProductInfo> productInfos; // 页面加载完毕商品列表信息
    private View header; //头View

    //头View以及Item View的标识
    private final int ITEM_VIEW_TYPE_HEADER = 0;
    private final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * A null header is rejected because position 0 always binds to it. The product list is kept by
     * reference and read directly by getItemCount and onBindViewHolder.
     */
    public ShopHomeAdapter(Context context, View header, List<ProductInfo> productInfos) {
        super();
        if (header == null) {
            throw new IllegalArgumentException("头View为空");
        }
        this.header = header;
        this.context = context;
        this.productInfos = productInfos;
    }

    // define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * 设置ItemView的事件
     * @param holder
     */
    private void setUpItemEvent(final ViewHolder holder) {
        // Runs on each bind and overwrites the listeners on a recycled holder. A listener
        // registered after rows are bound reaches them only when they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position includes the header, so the first product reports 1,
                    // which is index 0 in productInfos.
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

    /**
     * Only swaps the reference; no notify method is called here.
     */
    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //载入头部
        ViewHolder vh = null;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            vh = new ViewHolder(header);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_shop_home, parent, false);
            vh = new ViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The header position is skipped entirely. Listeners are attached before the null check,
        // so even a row holding a null product responds to clicks.
        if (position != 0) {
            //加载监听事件
            setUpItemEvent(holder);

            ProductInfo productInfo = productInfos.get(position - 1);
            // A null entry sets nothing, so the recycled holder keeps the image and text from its
            // previous binding.
            if (productInfo != null) {
                // 显示商品的主图
                if (!StrUtil.isNull(productInfo.getPhotoName()) && !StrUtil.isNull(productInfo.getPhotoType())) {
                    String[] photoNames = productInfo.getPhotoName().split(",");
                    String[] photoTypes = productInfo.getPhotoType().split(",");
                    // Names pair with types by index, and names beyond the end of the type list
                    // are dropped. Example: names "a,b,c" with types "1,2,2" give {"1": [a], "2":
                    // [b, c]}, and b is shown.
                    Map<String, ArrayList<String>> photos = new HashMap<>();
                    for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                        if (!photos.containsKey(photoTypes[i])) {
                            photos.put(photoTypes[i], new ArrayList<String>());
                        }
                        photos.get(photoTypes[i]).add(photoNames[i]);
                    }
                    // 加载商品的均图, 类型为2
                    if (photos.containsKey("2")) {
                        List<String> pns = photos.get("2");
                        if (pns != null && pns.size() > 0 && !StrUtil.isNull(pns.get(0))) {
                            String photoName = pns.get(0);
                            String url = null;
                            // 非品牌店
                            if (StrUtil.isNull(productInfo.getBmID())) {
                                url = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photoName));
                            } else {
                                // With a bmID, the image is taken from the brand path, keyed by
                                // bmID and brandProdID instead of the shop and product IDs.
                                url = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getBrandShopProductImgRes(productInfo.getBmID(), productInfo.getBrandProdID(), photoName));
                            }

                            // Logs the chosen URL at info level on every bind.
                            Log.i("ShopHomeAdapter", url);
                            // 监听SDV的加载状态
                            PlaceholderControllerListener listener = new PlaceholderControllerListener(holder.shopHomePhotoSDV, Zenmetro.getNullImgPro);
                            // A controller is built instead of calling setImageURI so that the
                            // listener, which also receives the view and the placeholder URI, is
                            // notified of this image's load events.
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setControllerListener(listener)
                                    .setUri(Uri.parse(url))
                                    .build();

                            holder.shopHomePhotoSDV.setController(controller);
                        } else {
                            // All three fallbacks show the same placeholder URI: no usable first
                            // type "2" name, no type "2" entry, or a missing name or type string.
                            holder.shopHomePhotoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                        }
                    } else {
                        holder.shopHomePhotoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                    }
                } else {
                    holder.shopHomePhotoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                }

                // 加载商品的名称
                List<ProductInfoExtends> pes = productInfo.getProductInfoExtends();
                // Cleared first so a recycled row does not keep the previous product's name when
                // this product has none.
                holder.shopHomeNameTV.setText("");
                if (pes != null && pes.size() > 0) {
                    ProductInfoExtends pe = pes.get(0);
                    // Name is set only when present; otherwise the row shows none.
                    if (pe != null && !StrUtil.isNull(pe.getProductName())) {
                        holder.shopHomeNameTV.setText(pe.getProductName());
                    }
                }

                // 加载商品的价格
                Double price = productInfo.getPrice();
                // A null price shows a notice instead of a number. Otherwise the Double's string
                // form is used, so 12.5 shows as "12.5" and 12 shows as "12.0".
                holder.shopHomePriceTV.setText(price == null ? "此商品不支持在线购买，请到店咨询进行购买" : price + "");

                // 加载商品的货币符号
                try {
                    String currency = productInfo.getCurrency();
                    // Currency code is looked up as a key in the i18n JSON; an unknown code throws
                    // JSONException, which is caught and clears the text.
                    holder.shopHomeCurrencyTV.setText(StrUtil.isNull(currency) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(currency));
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.shopHomeCurrencyTV.setText("");
                }
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type, matching the +1 in getItemCount.
        return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return productInfos.size() + 1; // +1 是因为头
    }


    /**
     * 本地的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView shopHomePhotoSDV; // 店铺主页上面的商品的主图
        TextView shopHomeNameTV; // 店铺主页上面的商品的名称
        TextView shopHomePriceTV; // 店铺主页上面的商品的价格
        TextView shopHomeCurrencyTV; // 店铺主页上面的商品的货币符号

        public ViewHolder(View itemView) {
            super(itemView);

            // The header has its own layout, so these lookups are skipped and the fields stay null
            // for it; binding never reads them at position 0.
            if (itemView != header) {
                //初始化控件
                shopHomePhotoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_shop_home_photo_sdv);
                shopHomeNameTV = (TextView) itemView.findViewById(R.id.item_shop_home_product_name_tv);
                shopHomePriceTV = (TextView) itemView.findViewById(R.id.item_shop_home_product_price_tv);
                shopHomeCurrencyTV = (TextView) itemView.findViewById(R.id.item_shop_home_product_currency_tv);
            }

        }
    }
}
