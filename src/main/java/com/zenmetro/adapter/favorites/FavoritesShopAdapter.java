/*
 * Binds favourite shops to RecyclerView rows built on BaseRecyclerViewAdapter. Each row shows a
 * logo picked from paired comma-separated photo name and type lists, plus the name, HTML
 * description and address from the first ShopExtends. It also shows a phone label, a country flag
 * and a translated country taken from the region path. In edit mode each row shows a checkbox
 * whose clicks add or remove that shop's ID in ids, which callers read through getIds; outside
 * edit mode, binding empties the selection. The setters only store values, and each bound row ends
 * by calling setUpItemEvent on its holder.
 */
package com.zenmetro.adapter.favorites;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商店收藏Adapter
 */
public class FavoritesShopAdapter extends BaseRecyclerViewAdapter<FavoritesShopAdapter.ViewHolder> {
    /**
     * Checked on every bind, so toggling it through setIsEdit changes rows only when they are
     * bound again.
     */
    private boolean isEdit = false;
    /**
     * Shop IDs currently ticked; this is the same list object callers receive from getIds.
     */
    private List<Integer> ids = new ArrayList<Integer>();
    private Context context;
    private List<ShopInfo> shopInfos;

    /**
     * Rebuilt on each bind that has photo data, so it holds only the most recently bound shop's
     * photos, grouped by type.
     */
    private Map<String, ArrayList<String>> photos;

    public FavoritesShopAdapter(Context context) {
        this.context = context;
        // Starts empty, so the list shows no rows until setShopInfos provides one.
        shopInfos = new ArrayList<ShopInfo>();
    }

    public List<ShopInfo> getShopInfos() {
        return shopInfos;
    }

    public void setShopInfos(List<ShopInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorites_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null shop leaves the recycled row showing its previous content.
        ShopInfo shopInfo = shopInfos.get(position);
        if (shopInfo != null) {
            final int shopID = shopInfo.getShopID();

            if (isEdit) {
                holder.selectCB.setVisibility(View.VISIBLE);
                // The tick comes from ids because a reused holder may have been ticked for another
                // shop.
                holder.selectCB.setChecked(ids.contains(shopID));
            } else {
                if (ids.size() > 0) {
                    // Outside edit mode the selection is discarded by replacing the list, so a
                    // list taken earlier from getIds stops receiving changes.
                    ids = new ArrayList<Integer>();
                }
                holder.selectCB.setChecked(false);
                holder.selectCB.setVisibility(View.GONE);
            }

            // Set again on each bind so the listener captures this row's shopID; the checkbox
            // state read here is already the one after the click.
            holder.selectCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((AppCompatCheckBox) v).isChecked()) {
                        ids.add(shopID);
                    } else {
                        if (ids.contains(shopID)) {
                            // Removal goes by the index from indexOf, because remove(shopID) with
                            // an int would be taken as an index, not a value.
                            ids.remove(ids.indexOf(shopID));
                        }
                    }
                }
            });

            if (!StrUtil.isNull(shopInfo.getPhotoName()) && !StrUtil.isNull(shopInfo.getPhotoType())) {
                //显示logo
                String[] photoNames = shopInfo.getPhotoName().split(",");
                // Names and types pair up by position: names "l.png,p.png" with types "1,3" give
                // {"1":[l.png], "3":[p.png]}, and extra entries in the longer list are ignored.
                String[] photoTypes = shopInfo.getPhotoType().split(",");
                photos = new HashMap<String, ArrayList<String>>();
                for (int i = 0; i < photoNames.length && i < photoTypes.length; i++) {
                    if (!photos.containsKey(photoTypes[i])) {
                        photos.put(photoTypes[i], new ArrayList<String>());
                    }
                    photos.get(photoTypes[i]).add(photoNames[i]);
                }

                // The logo is the first photo of type "1"; a shop without one shows the empty logo.
                String getShopLogoUrl = photos.containsKey("1") ? HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(shopInfo.getShopID(), photos.get("1").get(0))) : Zenmetro.getNullImgShop;
                holder.logoSDV.setImageURI(Uri.parse(getShopLogoUrl));
            } else {
                holder.logoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
            }

            List<ShopExtends> shopExtendses = shopInfo.getShopExtendses();
            // Without any extension, the name, description and address keep whatever the recycled
            // row showed.
            if (shopExtendses != null && shopExtendses.size() > 0) {
                ShopExtends shopExtends = shopExtendses.get(0);
                String shopName = shopExtends.getShopName();
                holder.nameTV.setText(StrUtil.isNull(shopName) ? "" : shopName);
                String shopDesc = shopExtends.getShopDesc();
                // The description is HTML and is rendered as styled text rather than shown as
                // markup.
                holder.descTV.setText(StrUtil.isNull(shopDesc) ? "" : Html.fromHtml(shopDesc));
                String shopAddress = shopExtends.getShopAddress();
                holder.addressTV.setText(StrUtil.isNull(shopAddress) ? "" : shopAddress);
            }
            String shopTel = shopInfo.getShopTel();
            // The phone number is shown after a label prefix, or the field is left blank when the
            // number is missing.
            holder.telTV.setText(StrUtil.isNull(shopTel) ? "" : "联系电话：" + shopTel);
            String regionPath = shopInfo.getRegionPath();
            if (!StrUtil.isNull(regionPath)) {
                String[] regions = regionPath.split("/");//（例：CHI/SHA_CHI_JIA/SHG_SHA_CHI_JIA）
                // regions[0] is a prefix of regionPath, so its indices apply to the whole path.
                // For "CHI/SHA_CHI_JIA", CHI has no underscore, lastIndexOf gives -1, and
                // substring(0, 3) yields "CHI"; a first segment "X_AB" yields "AB".
                String countryFlag = HttpUrlConstant.getCountryFlag(regionPath.substring(regions[0].lastIndexOf("_") + 1, regions[0].length()));
                holder.flagSDV.setImageURI(Uri.parse(countryFlag));//设置国家国旗
                try {
                    // A country key missing from the translations throws JSONException, which is
                    // caught below; the region text stays as before, while the flag has already
                    // been set.
                    holder.regionTV.setText(Zenmetro.I18N_PARAMETER_JSON.getString(regions[0]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //点击事件
            setUpItemEvent(holder);
        }
    }

    @Override
    public int getItemCount() {
        return shopInfos.size();
    }

    /**
     * Looks up each row view once, when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox selectCB;//选择
        SimpleDraweeView logoSDV;//图片
        TextView nameTV;//商店名称
        TextView descTV;//商店描述
        TextView telTV;//联系电话
        TextView addressTV;//地址
        SimpleDraweeView flagSDV;//国旗
        TextView regionTV;//国家或地区

        public ViewHolder(View itemView) {
            super(itemView);
            selectCB = (AppCompatCheckBox) itemView.findViewById(R.id.item_favorites_shop_select_cb);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_favorites_shop_logo_tv);
            nameTV = (TextView) itemView.findViewById(R.id.item_favorites_shop_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_favorites_shop_desc_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_favorites_shop_tel_tv);
            addressTV = (TextView) itemView.findViewById(R.id.item_favorites_shop_address_tv);
            flagSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_favorites_shop_flag_sdv);
            regionTV = (TextView) itemView.findViewById(R.id.item_favorites_shop_region_tv);
        }
    }
}
