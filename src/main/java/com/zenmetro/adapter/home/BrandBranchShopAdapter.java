/*
 * Shows brand shops in a RecyclerView using the item_brand_branch_shop layout, one row per
 * TempShop, with logo, name, description, phone, address, flag and city. tempShops starts empty
 * and is replaced wholesale by setTempShops, which does not notify the adapter. Each bind fills
 * every field and then attaches click handlers that forward to the optional OnItemClickListener.
 * Every region-based field is either set or blanked on each bind.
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.TempShop;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BrandBranchShopAdapter extends RecyclerView.Adapter<BrandBranchShopAdapter.ViewHolder> {

    private Context context;
    private List<TempShop> tempShops;

    /**
     * When null, no click handlers are attached during binding.
     */
    private OnItemClickListener mOnItemClickListener;

    public List<TempShop> getTempShops() {
        return tempShops;
    }

    public void setTempShops(List<TempShop> tempShops) {
        this.tempShops = tempShops;
    }

    //区分与其它RecyclerView的Item事件
    private void setUpItemEvent(final ViewHolder holder) {
        // Rebinding replaces a recycled row's handlers. The reported position comes from
        // getLayoutPosition at tap time, so it stays correct after items move.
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
                    // Consumes the long press so no click follows it.
                    return true;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public BrandBranchShopAdapter(Context context) {
        this.context = context;
        tempShops = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brand_branch_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TempShop tempShop = tempShops.get(position);
        // The logo URL is built from the shop ID and the first photo name, and the placeholder
        // listener receives the fallback image for this view. Shops without a photo get the
        // fallback directly, so no recycled row keeps an old logo.
        if (tempShop != null && !StrUtil.isNull(tempShop.getPhoto1())) {

            String shopID = tempShop.getShopID();
            String shopPhoto = tempShop.getPhoto1();
            String getShopLogoUrl = HttpUrlConstant.
                getHttpMethod(HttpUrlConstant.getShopImgRes(shopID, shopPhoto));
            DraweeController controller =
                Fresco.newDraweeControllerBuilder().
                    setControllerListener(new PlaceholderControllerListener(holder.logoSDV, Zenmetro.getNullImgShop)).
                    setUri(Uri.parse(getShopLogoUrl)).
                    build();
            holder.logoSDV.setController(controller);
        } else {
            holder.logoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
        }

        String shopName = tempShop.getShopName();
        holder.nameTV.setText(StrUtil.isNull(shopName) ? "" : shopName);

        String shopDesc = tempShop.getShopDesc();
        // Only a present description is parsed as HTML; an absent one sets a plain empty string.
        holder.descTV.setText(StrUtil.isNull(shopDesc) ? "" : Html.fromHtml(shopDesc));

        String shopTel = tempShop.getShopTel();
        // The label appears only alongside a number; without one the field is blank.
        holder.telTV.setText(StrUtil.isNull(shopTel) ? "" : "联系电话：" + shopTel);

        String shopAddress = tempShop.getShopAddress();
        holder.addressTV.setText(StrUtil.isNull(shopAddress) ? "" : shopAddress);

        // getRegionPath must return a non-null array here, because its length is read directly.
        // The flag code is the text after the last underscore of the first entry: "a_b_c" gives
        // "c", and an entry with no underscore is used whole.
        if (tempShop.getRegionPath().length > 0) {
            String country = tempShop.getRegionPath()[0];    // 国家
            // 一层级地址
            String shopCountry = country.substring(country.lastIndexOf("_") + 1, country.length());
            // 国旗图片 URL
            String shopFlagUrl = HttpUrlConstant.getCountryFlag(shopCountry);
            // Flag and city are cleared when absent, so recycled rows show no stale values.
            holder.flagSDV.setImageURI(Uri.parse(shopFlagUrl));
        } else {
            holder.flagSDV.setImageURI((Uri) null);
        }

        try {
            // The second entry is looked up as a key in I18N_PARAMETER_JSON. Paths shorter than
            // two entries blank the city.
            if (tempShop.getRegionPath().length > 1) {
                // 获取店铺所在城市名称
                String shopCity = Zenmetro.I18N_PARAMETER_JSON.getString(tempShop.getRegionPath()[1]);
                holder.regionTV.setText(shopCity);
            } else {
                holder.regionTV.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setUpItemEvent(holder);
    }


    @Override
    public int getItemCount() {
        // tempShops must be non-null; the constructor starts it as an empty list.
        return tempShops.size();
    }

    /**
     * Holds the row's views, looked up once per created row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView logoSDV;
        TextView nameTV, descTV, telTV, addressTV;
        // 国旗、城市
        SimpleDraweeView flagSDV;
        TextView regionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_brand_branch_shop_logo_tv);
            nameTV = (TextView) itemView.findViewById(R.id.item_brand_branch_shop_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_brand_branch_shop_desc_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_brand_branch_shop_tel_tv);
            addressTV = (TextView) itemView.findViewById(R.id.item_brand_branch_shop_address_tv);
            // 国旗、城市
            flagSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_brand_branch_shop_flag_sdv);
            regionTV = (TextView) itemView.findViewById(R.id.item_brand_branch_shop_region_tv);
        }
    }

    /**
     * Callbacks receive the row view and its layout position at tap time.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }

}
