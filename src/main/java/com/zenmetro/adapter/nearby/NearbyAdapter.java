/*
 * Binds a list of ShopInfo records to nearby-shop rows in a RecyclerView, using one inflated
 * item_nearby view per shop. onCreateViewHolder inflates the row, and the ViewHolder looks up its
 * views once. onBindViewHolder then fills those views from the shop at that position and from its
 * first ShopExtends entry. Besides text, each row loads a logo and a flag image by URL and shows
 * the distance in kilometres, and its map button opens MapActivity with the shop's coordinates.
 * setShopInfos only swaps the list reference and does not notify the RecyclerView itself.
 */
package com.zenmetro.adapter.nearby;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.activity.nearby.MapActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.utils.StrUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NearbyAdapter extends BaseRecyclerViewAdapter<NearbyAdapter.ViewHolder> {

    private List<ShopInfo> shopInfos;
    private Context context;
    /**
     * Photo names grouped by photo type. It is rebuilt on every bind that has photo data, so it
     * holds only the most recently bound shop's photos.
     */
    private Map<String, ArrayList<String>> photos;

    public List<ShopInfo> getShopInfos() {
        return shopInfos;
    }

    /**
     * Keeps the caller's list by reference and makes no copy.
     */
    public void setShopInfos(List<ShopInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    public NearbyAdapter(Context context) {
        this.context = context;
        // Starts with an empty list so that getItemCount returns 0 before any data is set.
        shopInfos = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ShopInfo shopInfo = shopInfos.get(position);
        // Name, description and address come from the first extension entry, so every shop must
        // carry at least one.
        ShopExtends shopExtends = shopInfo.getShopExtendses().get(0);

        if (!StrUtil.isNull(shopInfo.getPhotoName()) && !StrUtil.isNull(shopInfo.getPhotoType())) {
            // Names and types are parallel comma lists, where name i has type i. For names
            // "a.jpg,b.jpg" and types "1,2" the map becomes {1=[a.jpg], 2=[b.jpg]}. Names past the
            // end of a shorter types list are skipped.
            String[] photoNames = shopInfo.getPhotoName().split(",");
            String[] photoTypes = shopInfo.getPhotoType().split(",");
            photos = new HashMap<>();
            for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                if (!photos.containsKey(photoTypes[i])) {
                    photos.put(photoTypes[i], new ArrayList<String>());
                }
                photos.get(photoTypes[i]).add(photoNames[i]);
            }
            // Type "1" holds the shop logo
            List<String> logoNames = photos.get("1");
            if (logoNames != null && logoNames.size() > 0) {
                // Only the first logo name is used. Its resource path is built from the shop ID
                // and then wrapped into a full HTTP URL.
                String getShopLogoUrl = HttpUrlConstant.getHttpMethod(
                        HttpUrlConstant.getShopImgRes(shopInfo.getShopID(), logoNames.get(0)));
                holder.logoSDV.setImageURI(Uri.parse(getShopLogoUrl));
            } else {
                holder.logoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
            }
        } else {
            holder.logoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
        }

        String shopName = shopExtends.getShopName();
        holder.nameTV.setText(StrUtil.isNull(shopName) ? "" : shopName);

        String shopDesc = shopExtends.getShopDesc();
        // The description is rendered as HTML markup rather than as plain text.
        holder.descTV.setText(StrUtil.isNull(shopDesc) ? "" : Html.fromHtml(shopDesc));

        String shopTel = shopInfo.getShopTel();
        holder.telTV.setText(StrUtil.isNull(shopTel) ? "" : "联系电话：" + shopTel);

        String shopAddress = shopExtends.getShopAddress();
        holder.addressTV.setText(StrUtil.isNull(shopAddress) ? "" : shopAddress);

        String regionPath = shopInfo.getRegionPath();
        if (!StrUtil.isNull(regionPath)) {
            String[] regions = regionPath.split("/");
            // regions[0] is a prefix of regionPath, so these indices cut out the part of the first
            // segment after its last underscore. For "A_B/C" that gives "B"; with no underscore,
            // lastIndexOf returns -1 and the whole first segment is used.
            String subReginPath = regionPath.substring(regions[0].lastIndexOf("_") + 1, regions[0].length());
            String countryFlag = HttpUrlConstant.getCountryFlag(subReginPath);
            holder.flagSDV.setImageURI(Uri.parse(countryFlag));
            // The region name is looked up under the full first segment. getString throws when the
            // key is absent, and in that case the region text is left unchanged.
            try {
                holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regions[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        holder.mapImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Map_center_X is used as latitude and Map_center_Y as longitude. A value of
                // exactly 0.0 in either one counts as unset, and a toast is shown instead of
                // opening the map.
                double latitude = shopInfo.getMap_center_X();
                double longitude = shopInfo.getMap_center_Y();
                if (latitude == 0.0 || longitude == 0.0) {
                    Toast.makeText(context, "掌柜还没有标识坐标", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    context.startActivity(intent);
                }
            }
        });

        // The distance is divided by 1000 and formatted with up to two decimals, so 1234 becomes
        // "1.23Km" and 500 becomes "0.5Km".
        holder.distanceTV.setText(new DecimalFormat("0.##").format(shopInfo.getDistance() / 1000f) + "Km");

        // Called last, once all row views are filled, handing the holder to the base adapter's
        // setUpItemEvent.
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return shopInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logoSDV;
        TextView nameTV;
        TextView descTV;
        TextView telTV;
        TextView addressTV;
        TextView regionTV;
        SimpleDraweeView flagSDV;
        ImageButton mapImgBtn;
        TextView distanceTV;

        public ViewHolder(View itemView) {
            super(itemView);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_nearby_shop_logo_tv);
            nameTV = (TextView) itemView.findViewById(R.id.item_nearby_shop_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_nearby_shop_desc_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_nearby_shop_tel_tv);
            addressTV = (TextView) itemView.findViewById(R.id.item_nearby_shop_address_tv);
            regionTV = (TextView) itemView.findViewById(R.id.item_nearby_shop_region_tv);
            flagSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_nearby_shop_flag_sdv);
            mapImgBtn = (ImageButton) itemView.findViewById(R.id.item_nearby_shop_map_img_btn);
            distanceTV = (TextView) itemView.findViewById(R.id.item_nearby_shop_distance_tv);
        }
    }
}
