/*
 * Binds a list of favourite products to RecyclerView rows. Each row shows an image chosen from
 * paired comma-separated photo name and type lists, the first extension's name, the price, and a
 * currency and region translated through Zenmetro.I18N_PARAMETER_JSON. In edit mode each row shows
 * a checkbox, and ticking or unticking it adds or removes that product's ID in ids, which callers
 * read through getIds. Binding restores ticks from ids in edit mode and drops the selection
 * outside it, so setIsEdit takes effect only when rows are bound again. Neither setter refreshes
 * rows by itself.
 */
package com.zenmetro.adapter.favorites;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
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

/**
 * 收藏商品Adapter
 */
public class FavoritesProductAdapter extends RecyclerView.Adapter<FavoritesProductAdapter.ViewHolder> {
    /**
     * Read during each bind, so changing it shows or hides checkboxes only on rows bound
     * afterwards.
     */
    private boolean isEdit = false;
    /**
     * Product IDs currently ticked; getIds hands out this list itself, not a copy.
     */
    private List<Integer> ids = new ArrayList<Integer>();
    private Context context;
    private List<ProductInfo> productInfos;

    public FavoritesProductAdapter(Context context) {
        this.context = context;
        // Starts empty, so getItemCount is 0 until setProductInfos supplies data.
        productInfos = new ArrayList<ProductInfo>();
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorites_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // A null entry skips all binding, so a recycled row keeps the views it last showed.
            ProductInfo productInfo = productInfos.get(position);
            if (productInfo != null) {
                final int productID = productInfo.getProductID();
                String photoName = productInfo.getPhotoName();//图片名
                String photoType = productInfo.getPhotoType();//图片类型
                if (!StrUtil.isNull(photoName) && !StrUtil.isNull(photoType)) {
                    // Names and types pair by position and are grouped by type: names
                    // "a.jpg,b.jpg,c.jpg" with types "1,2,2" give {"1":[a.jpg], "2":[b.jpg,
                    // c.jpg]}, and b.jpg becomes the row image.
                    String[] photoNames = productInfo.getPhotoName().split(",");
                    String[] photoTypes = productInfo.getPhotoType().split(",");
                    Map<String, ArrayList<String>> photos = new HashMap<String, ArrayList<String>>();
                    for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                        // Names past the end of a shorter type list are skipped.
                        if (!photos.containsKey(photoTypes[i])) {
                            photos.put(photoTypes[i], new ArrayList<String>());
                        }
                        photos.get(photoTypes[i]).add(photoNames[i]);
                    }
                    //设置图片
                    if (photos.containsKey("2")) {
                        List<String> pns = photos.get("2");
                        if (pns != null && pns.size() > 0) {
                            String photo = pns.get(0);
                            // The image URL is built from the shop ID, the product ID and the
                            // first type "2" photo name.
                            String getProductImgRes = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photo));
                            holder.mainSDV.setImageURI(Uri.parse(getProductImgRes));
                        }
                    } else {
                        // Photo data without any type "2" entry falls back to the empty-product
                        // image.
                        holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                    }
                } else {
                    holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgPro));
                }

                if (isEdit) {
                    holder.selectCB.setVisibility(View.VISIBLE);
                    // Holders are recycled, so the tick is restored from ids rather than kept on
                    // the view.
                    holder.selectCB.setChecked(ids.contains(productID));
                } else {
                    if (ids.size() > 0) {
                        // Leaving edit mode clears the selection by swapping in a fresh list, so a
                        // list obtained earlier from getIds is no longer the one being updated.
                        ids = new ArrayList<Integer>();
                    }
                    // Unticked even while hidden, so the row does not carry a tick over from its
                    // previous binding.
                    holder.selectCB.setChecked(false);
                    holder.selectCB.setVisibility(View.GONE);
                }

                List<ProductInfoExtends> pes = productInfo.getProductInfoExtends();
                // Cleared first, so a product without a usable first extension does not show the
                // previous product's name.
                holder.nameTV.setText("");
                if (pes != null && pes.size() > 0 && pes.get(0) != null && !StrUtil.isNull(pes.get(0).getProductName())) {
                    holder.nameTV.setText(pes.get(0).getProductName());
                }

                Double price = productInfo.getPrice();
                // String concatenation turns the Double into text, so 12.5 becomes "12.5".
                holder.priceTV.setText(StrUtil.isNull(price + "") ? "" : price + "");
                String currency = productInfo.getCurrency();
                // A currency missing from the translations shows empty; the row is still filled.
                holder.currencyTV.setText(StrUtil.isNull(currency) ? "" : (Zenmetro.I18N_PARAMETER_JSON == null ? "" : Zenmetro.I18N_PARAMETER_JSON.optString(currency)));

                if (!StrUtil.isNull(productInfo.getRegionPath())) {
                    String[] regionPaths = productInfo.getRegionPath().split("/");// CHI/SHA_CHI_JIA/SHG_SHA_CHI_JIA
                    // With three or more segments the first two translations are joined:
                    // "CHI/SHA_CHI_JIA/SHG_SHA_CHI_JIA" shows the translation of CHI, a slash,
                    // then that of SHA_CHI_JIA. Two segments show only the first, and a single
                    // segment leaves the text as it was.
                    if (regionPaths.length > 2) {
                        if (Zenmetro.I18N_PARAMETER_JSON != null) {
                            // getString throws JSONException for an untranslated key, which jumps
                            // to the catch below before the checkbox listener is attached for this
                            // row.
                            holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0]) + "/" + Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[1]));
                        }
                    } else if (regionPaths.length > 1 && Zenmetro.I18N_PARAMETER_JSON != null) {
                        holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0]));
                    }
                }

                // Set on every bind so the listener captures this row's productID; isChecked
                // already reflects the state after the click.
                holder.selectCB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((AppCompatCheckBox) v).isChecked()) {
                            ids.add(productID);
                        } else {
                            if (ids.contains(productID)) {
                                // indexOf gives a position, so remove takes an int index; passing
                                // productID directly would also be read as an index, not as the
                                // Integer value.
                                ids.remove(ids.indexOf(productID));
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Only JSONException from the region lookups is caught, and the row stays as far as it
            // was filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return productInfos.size();
    }

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    public void setProductInfos(List<ProductInfo> productInfos) {
        // Stores the caller's list as is, and the adapter then reads and counts that same list.
        this.productInfos = productInfos;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Caches the row's views so that binding does not look them up again each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox selectCB;//选择
        SimpleDraweeView mainSDV;//图片
        TextView nameTV;//商品名称
        TextView priceTV;//商品价格
        TextView currencyTV;//币种
        TextView regionTV;// 地区

        public ViewHolder(View itemView) {
            super(itemView);
            selectCB = (AppCompatCheckBox) itemView.findViewById(R.id.item_favorites_product_select_cb);
            mainSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_favorites_product_main_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_favorites_product_name_tv);
            priceTV = (TextView) itemView.findViewById(R.id.item_favorites_product_price_tv);
            currencyTV = (TextView) itemView.findViewById(R.id.item_favorites_product_currency_tv);
            regionTV = (TextView) itemView.findViewById(R.id.item_favorites_product_region_tv);
        }
    }
}
