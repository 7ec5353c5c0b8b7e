/*
 * Fills each row of a shop search result list from a TempShop. onCreateViewHolder inflates
 * item_search_shop, and onBindViewHolder writes the logo, name, description, phone, address,
 * country flag and region into the holder, whose views ButterKnife binds. The rows come from
 * tempShops, which callers replace through setTempShops; getItemCount reads its size, so the list
 * passed in must not be null. Every bind ends by handing the holder to the base class's
 * setUpItemEvent.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.TempShop;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchShopAdapter extends BaseRecyclerViewAdapter<SearchShopAdapter.ViewHolder> {

    private Context context;

    /**
     * Starts empty so getItemCount returns 0 before any data arrives; setTempShops stores the
     * caller's list reference in its place.
     */
    private List<TempShop> tempShops;

    public List<TempShop> getTempShops() {
        return tempShops;
    }

    public void setTempShops(List<TempShop> tempShops) {
        this.tempShops = tempShops;
    }

    public SearchShopAdapter(Context context) {
        this.context = context;
        this.tempShops = new ArrayList<>();
    }

    @Override
    public SearchShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_search_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchShopAdapter.ViewHolder holder, int position) {
        TempShop tempShop = tempShops.get(position);
        // A logo is requested only when the shop has a non-blank photo1, from a URL built from the
        // shop id and that file name, with a PlaceholderControllerListener given the shop
        // placeholder image. Otherwise the placeholder URI is set directly, which also replaces
        // whatever image a recycled holder showed before.
        if (tempShop != null && !StrUtil.isNull(tempShop.getPhoto1())) {
            String shopLogoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(tempShop.getShopID(), tempShop.getPhoto1()));
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new PlaceholderControllerListener(holder.logoSDV, Zenmetro.getNullImgShop))
                    .setUri(Uri.parse(shopLogoUrl))
                    .build();
            holder.logoSDV.setController(controller);
        } else {
            holder.logoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
        }

        String shopName = tempShop.getShopName();
        holder.nameTV.setText(StrUtil.isNull(shopName) ? "" : shopName);

        String shopDesc = tempShop.getShopDesc();
        // The description is parsed as HTML, so tags in it become styling rather than visible
        // text.
        holder.descTV.setText(StrUtil.isNull(shopDesc) ? "" : Html.fromHtml(shopDesc));

        String shopTel = tempShop.getShopTel();
        // A blank number clears the view instead of showing the fixed label prefix on its own.
        holder.telTV.setText(StrUtil.isNull(shopTel) ? "" : "联系电话：" + shopTel);

        String shopAddress = tempShop.getShopAddress();
        holder.addressTV.setText(StrUtil.isNull(shopAddress) ? "" : shopAddress);

        String[] regionPaths = tempShop.getRegionPath();
        // Only the first region path picks the flag: the part after its last underscore is the
        // code passed to getCountryFlag. For example "x_y_CN" gives "CN"; with no underscore
        // lastIndexOf returns -1, so the start index is 0 and the whole string is used.
        if (regionPaths != null && regionPaths.length > 0) {
            String regionPath = regionPaths[0];
            if (!StrUtil.isNull(regionPath)) {
                regionPath = regionPath.substring(regionPath.lastIndexOf("_") + 1, regionPath.length());
                String countryFlag = HttpUrlConstant.getCountryFlag(regionPath);
                holder.flagSDV.setImageURI(Uri.parse(countryFlag));
            }
        }

        // The second path entry is used as a key into I18N_PARAMETER_JSON; a missing key throws
        // JSONException, which is printed and leaves regionTV with the text it already had.
        if (regionPaths != null && regionPaths.length > 1) {
            try {
                holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(tempShop.getRegionPath()[1]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Called last, once every view of the row is filled.
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return tempShops.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_search_shop_logo_sdv)
        SimpleDraweeView logoSDV;
        @Bind(R.id.item_search_shop_name_tv)
        TextView nameTV;
        @Bind(R.id.item_search_shop_desc_tv)
        TextView descTV;
        @Bind(R.id.item_search_shop_tel_tv)
        TextView telTV;
        @Bind(R.id.item_search_shop_address_tv)
        TextView addressTV;
        @Bind(R.id.item_search_shop_flag_sdv)
        SimpleDraweeView flagSDV;
        @Bind(R.id.item_search_shop_region_tv)
        TextView regionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
