/*
 * A shop with its map centre coordinates, photo, region data, phone number, localised texts and a
 * distance. It is Serializable, so it can be passed in Intent extras or Bundles.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable {
    private int shopID;
    private String domain;
    /**
     * The map centre is held as two doubles, map_center_X and map_center_Y, with their underscore
     * names kept as they are.
     */
    private double map_center_X;
    private double map_center_Y;
    private String photoName;
    private String photoType;
    private String region;
    /**
     * region and regionPath are both Strings; regionPath here is the joined form, unlike
     * TempShop's array.
     */
    private String regionPath;
    private String shopTel;
    private List<ShopExtends> shopExtendses;
    /**
     * The distance has a setter, so it can be filled in on the client after the shop is read.
     */
    private float distance;

    public int getShopID() {
        return shopID;
    }

    public String getDomain() {
        return domain;
    }

    public double getMap_center_X() {
        return map_center_X;
    }

    public double getMap_center_Y() {
        return map_center_Y;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionPath() {
        return regionPath;
    }

    public String getShopTel() {
        return shopTel;
    }

    public List<ShopExtends> getShopExtendses() {
        return shopExtendses;
    }

    public void setShopExtendses(List<ShopExtends> shopExtendses) {
        this.shopExtendses = shopExtendses;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
