/*
 * Binds a list of viewed shops to item_footprint_shop rows showing logo, name, description, phone
 * and region. The logo comes from the first type "1" entry of the shop's parallel photo lists.
 * Name and description come from the first ShopExtends entry, and region labels come from
 * Zenmetro.I18N_PARAMETER_JSON. All of this runs in one try block, so a missing label key ends the
 * bind early and only logs the exception. The list is held by reference from the constructor or
 * setShopInfos, and no item events are wired.
 */
package com.zenmetro.adapter.user;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FootprintShopAdapter extends RecyclerView.Adapter<FootprintShopAdapter.ViewHolder> {

    private Context context;
    private List<ShopInfo> shopInfos;

    public FootprintShopAdapter(Context context, List<ShopInfo> shopInfos) {
        this.context = context;
        this.shopInfos = shopInfos;
    }

    public void setShopInfos(List<ShopInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_footprint_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            ShopInfo shopInfo = shopInfos.get(position);

            // Photo parsing runs only when a type list is present. Names and types pair up by
            // index, so names "a,b" with types "2,1" put "b" under type 1 and make it the logo.
            if (!StrUtil.isNull(shopInfo.getPhotoType()) && shopInfo.getPhotoType().length() > 0) {
                String[] photoNames = shopInfo.getPhotoName().split(",");
                String[] photoTypes = shopInfo.getPhotoType().split(",");
                Map<String, ArrayList<String>> photos = new HashMap<>();
                for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                    if (!photos.containsKey(photoTypes[i])) {
                        photos.put(photoTypes[i], new ArrayList<String>());
                    }
                    photos.get(photoTypes[i]).add(photoNames[i]);
                }
                List<String> pns = photos.get("1");
                if (pns != null && pns.size() > 0) {
                    String photoName = pns.get(0);
                    String getShopImgRes = HttpUrlConstant.getHttpMethod(
                            HttpUrlConstant.getShopImgRes(shopInfo.getShopID(), photoName));
                    // The logo URL is the shop image path for the first type-1 name, wrapped into
                    // a full HTTP URL. With no type-1 photo, the empty shop logo shows.
                    holder.mainSDV.setImageURI(Uri.parse(getShopImgRes));
                } else {
                    holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
                }
            } else {
                holder.mainSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
            }

            // Each shop needs at least one extension entry, which is read here for both the name
            // and the description.
            String shopName = shopInfo.getShopExtendses().get(0).getShopName();
            holder.nameTV.setText(StrUtil.isNull(shopName) ? "" : shopName);

            String shopDesc = shopInfo.getShopExtendses().get(0).getShopDesc();
            // The description is rendered from HTML.
            holder.descTV.setText(StrUtil.isNull(shopDesc) ? "" : Html.fromHtml(shopDesc));

            String shopTel = shopInfo.getShopTel();
            // The phone number is shown as is, without a label prefix.
            holder.telTV.setText(StrUtil.isNull(shopTel) ? "" : shopTel);

            // Three or more segments show the first two translated segments joined by "/", and two
            // segments show only the first. A single segment or no path shows no region.
            String[] regionPaths = StrUtil.isNull(shopInfo.getRegionPath()) ? new String[0] : shopInfo.getRegionPath().split("/");
            if (regionPaths.length > 2) {
                holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0])
                        + "/" + Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[1]));
            } else if (regionPaths.length > 1) {
                holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regionPaths[0]));
            } else {
                holder.regionTV.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return shopInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mainSDV;
        TextView nameTV;
        TextView descTV;
        TextView telTV;
        TextView addressTV;
        TextView regionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mainSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_footprint_shop_main_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_footprint_shop_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_footprint_shop_desc_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_footprint_shop_tel_tv);
            addressTV = (TextView) itemView.findViewById(R.id.item_footprint_shop_address_tv);
            regionTV = (TextView) itemView.findViewById(R.id.item_footprint_shop_region_tv);
        }
    }
}
