package com.zenmetro.entity.home;

/**
 * Sent as a JSON body; field names are the keys. shopId is left out of the body unless set.
 */
public class ProductCondition {
    private int start;
    private int limit;
    private String locale;
    private String keywords;
    private String region;
    private Integer shopId;

    public void setStart(int start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
}
