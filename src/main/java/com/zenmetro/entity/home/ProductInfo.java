/*
 * A product as returned in a listing: ids, price, stock, photo, one property pair, a region path
 * and its localised texts. It is Serializable, so it can be passed in Intent extras or Bundles.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {
    private int productID;
    private String shopID;
    private String bmID;
    private String brandProdID;
    /**
     * The price is a boxed Double, so it can be null when the reply has no price; currency is held
     * separately.
     */
    private Double price;
    private String currency;
    private int stock;
    private String photoName;
    private String photoType;
    /**
     * propKey and propValue hold a single property name and value as Strings.
     */
    private String propKey;
    private String propValue;
    private String regionPath;
    /**
     * Localised name and description texts are held here, not as fields of the product itself.
     */
    private List<ProductInfoExtends> productInfoExtends;

    public int getProductID() {
        return productID;
    }

    public String getShopID() {
        return shopID;
    }

    public String getBmID() {
        return bmID;
    }

    public String getBrandProdID() {
        return brandProdID;
    }

    public Double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public int getStock() {
        return stock;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getPropKey() {
        return propKey;
    }

    public String getPropValue() {
        return propValue;
    }

    public String getRegionPath() {
        return regionPath;
    }

    public List<ProductInfoExtends> getProductInfoExtends() {
        return productInfoExtends;
    }

    public void setProductInfoExtends(List<ProductInfoExtends> productInfoExtends) {
        this.productInfoExtends = productInfoExtends;
    }
}
