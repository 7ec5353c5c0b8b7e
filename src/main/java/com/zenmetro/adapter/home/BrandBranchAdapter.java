/*
 * Shows brand shops in a RecyclerView, one item_brand_branch row per TempShop, with logo, name,
 * description, phone, address, country flag and city. The shops live in tempShops, which the
 * constructor starts empty and setTempShops replaces. setTempShops does not notify the adapter, so
 * refreshing is up to the caller. onBindViewHolder fills each row from the shop at its position,
 * then hands the row to setUpItemEvent, which forwards clicks and long clicks to the optional
 * OnItemClickListener.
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

/**
 * 品牌门店
 */

public class BrandBranchAdapter extends RecyclerView.Adapter<BrandBranchAdapter.ViewHolder> {

    private Context context;
    private List<TempShop> tempShops;

    /**
     * Optional listener; while it is null, setUpItemEvent attaches nothing to rows.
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
        // Runs on every bind, so a recycled row gets fresh handlers. The position is read with
        // getLayoutPosition when the tap happens, not captured at bind time, so it reflects where
        // the row is now.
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
                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also fire.
                    return true;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public BrandBranchAdapter(Context context) {
        this.context = context;
        tempShops = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brand_branch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TempShop tempShop = tempShops.get(position);
        // The logo loads only when a photo name exists. Its URL is built from the shop ID and that
        // photo name, and PlaceholderControllerListener is given the fallback image for this view.
        // Otherwise the fallback is set directly, so in both branches a recycled row gets a new
        // logo.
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
        // A missing description becomes an empty string before HTML parsing, so fromHtml always
        // receives a string.
        holder.descTV.setText(Html.fromHtml(StrUtil.isNull(shopDesc) ? "" : shopDesc));

        String shopTel = tempShop.getShopTel();
        // The label is added only when a number exists, so a shop without a phone shows a blank
        // field rather than a bare label.
        holder.telTV.setText(StrUtil.isNull(shopTel) ? "" : "联系电话：" + shopTel);

        String shopAddress = tempShop.getShopAddress();
        holder.addressTV.setText(StrUtil.isNull(shopAddress) ? "" : shopAddress);

        // The first regionPath entry gives the country code as the text after its last underscore.
        // For example, "a_b_c" has lastIndexOf 3, so substring starts at 4 and yields "c". With no
        // underscore, lastIndexOf is -1 and the whole entry is used.
        if (tempShop.getRegionPath() != null && tempShop.getRegionPath().length > 0) {
            String country = tempShop.getRegionPath()[0];    // 国家
            // 一层级地址
            String shopCountry = country.substring(country.lastIndexOf("_") + 1, country.length());
            // 国旗图片 URL
            String shopFlagUrl = HttpUrlConstant.getCountryFlag(shopCountry);
            holder.flagSDV.setImageURI(Uri.parse(shopFlagUrl));
        }

        // The second regionPath entry is a key into I18N_PARAMETER_JSON. getString throws
        // JSONException for a missing key; the exception is only printed and the city text is left
        // unchanged.
        try {
            if (tempShop.getRegionPath() != null && tempShop.getRegionPath().length >= 2) {
                // 获取店铺所在城市名称
                String shopCity = Zenmetro.I18N_PARAMETER_JSON.getString(tempShop.getRegionPath()[1]);
                holder.regionTV.setText(shopCity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setUpItemEvent(holder);
    }


    @Override
    public int getItemCount() {
        // Reads tempShops directly, so the list must be non-null; the constructor starts it empty.
        return tempShops.size();
    }

    /**
     * Finds the row's views once when the row is created, so every later bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView logoSDV;
        TextView nameTV, descTV, telTV, addressTV;
        // 国旗、城市
        SimpleDraweeView flagSDV;
        TextView regionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_brand_branch_logo_tv);
            nameTV = (TextView) itemView.findViewById(R.id.item_brand_branch_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_brand_branch_desc_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_brand_branch_tel_tv);
            addressTV = (TextView) itemView.findViewById(R.id.item_brand_branch_address_tv);
            // 国旗、城市
            flagSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_brand_branch_flag_sdv);
            regionTV = (TextView) itemView.findViewById(R.id.item_brand_branch_region_tv);
        }
    }

    /**
     * Both callbacks receive the tapped row view and its layout position at tap time.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }

}
