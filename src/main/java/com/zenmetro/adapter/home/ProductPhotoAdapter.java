/*
 * Pages through a product's photos, one fit-centered image with a placeholder for each photo name.
 * setPhotos turns a map of photo type to photo names into a list of SimpleDraweeViews, and the
 * PagerAdapter methods hand those prebuilt views out by position. setProductInfo must be called
 * before setPhotos: the product supplies the IDs used in every image URL, and without it setPhotos
 * leaves the list empty.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductPhotoAdapter extends PagerAdapter {

    private Context context;

    private List<SimpleDraweeView> sdvs;

    private Map<String, ArrayList<String>> photos;

    private ProductInfo productInfo;

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public Map<String, ArrayList<String>> getPhotos() {
        return photos;
    }

    /**
     * Starts a fresh sdvs on every call, so views from an earlier call are dropped. Page order
     * follows the map's key iteration order, then each key's list order.
     */
    public void setPhotos(Map<String, ArrayList<String>> photos) {
        this.photos = photos;
        sdvs = new ArrayList<>();
        if (productInfo != null) {
            Set<String> keySet = photos.keySet();
            Iterator<String> keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Names under key "3" are skipped, and every other key adds all of its names. For
                // example {"2":[a,b],"3":[c]} gives two pages, a then b.
                if (!"3".equals(key)) {
                    for (int i = 0 ; i < photos.get(key).size() ; i++) {
                        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                .setPlaceholderImage(ContextCompat.getDrawable(context, R.mipmap.home_product_placeholder_img))
                                .build();
                        SimpleDraweeView sdv = new SimpleDraweeView(context, hierarchy);
                        String getProductImgRes;
                        // When StrUtil.isNull reports no BmID, the URL is built from ShopID and
                        // ProductID; otherwise it is built from BmID and BrandProdID.
                        if (StrUtil.isNull(productInfo.getBmID())) {
                            getProductImgRes = HttpUrlConstant.getHttpMethod(HttpUrlConstant
                                    .getProductImgRes(productInfo.getShopID(), productInfo.getProductID(), photos.get(key).get(i)));
                        } else {
                            getProductImgRes = HttpUrlConstant.getHttpMethod(HttpUrlConstant
                                    .getBrandShopProductImgRes(productInfo.getBmID(), productInfo.getBrandProdID(), photos.get(key).get(i)));
                        }
                        Log.i("ProductPhotoAdapter", getProductImgRes);
                        sdv.setImageURI(Uri.parse(getProductImgRes));
                        sdvs.add(sdv);
                    }
                }
            }
        }
    }

    public ProductPhotoAdapter(Context context) {
        this.context = context;
        // The list starts empty, so getCount is 0 until setPhotos has produced views.
        sdvs = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sdvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(sdvs.get(position));
        return sdvs.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the container but keeps it in sdvs for reuse by instantiateItem.
        container.removeView(sdvs.get(position));
    }

}
