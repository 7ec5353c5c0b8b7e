/*
 * A shop search result with an int shopID, display texts, a phone number, an address and
 * regionPaths.
 */
package com.zenmetro.entity.home;

/**
 * The reply's regionPath is an array; callers join it into regionPaths, so no field may be named regionPath.
 */
public class SearchShop {
    /**
     * shopID is an int here but a String in TempShop, so values copied between the two need
     * converting.
     */
    private int shopID;
    private String domain;
    private String photo1;
    private String shopName;
    private String shopDesc;
    private String shopTel;
    private String shopAddress;
    private String regionPaths;

    public int getShopID() {
        return shopID;
    }

    public String getDomain() {
        return domain;
    }

    public String getPhoto1() {
        return photo1;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public String getShopTel() {
        return shopTel;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getRegionPaths() {
        return regionPaths;
    }

    public void setRegionPaths(String regionPaths) {
        this.regionPaths = regionPaths;
    }
}
