/*
 * A raw shop search reply whose regionPath is still an array and whose shopID is a String. Its
 * getters expose every field so the values can be copied into a SearchShop.
 */
package com.zenmetro.entity.home;

/**
 * regionPath is a JSON array of strings here, unlike ShopInfo's "A/B/C" string.
 */
public class TempShop {
    /**
     * The id is a String here, while SearchShop stores an int.
     */
    private String shopID;
    private String domain;
    private String photo1;
    private String shopName;
    private String shopDesc;
    private String shopTel;
    private String shopAddress;
    /**
     * The array is returned as held, without copying, so callers that join it see exactly the
     * reply's entries.
     */
    private String[] regionPath;

    public String getShopID() {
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

    public String[] getRegionPath() {
        return regionPath;
    }
}
