package com.zenmetro.entity.home;

/**
 * Sent as the conditionStr form field in JSON; field names are the keys.
 */
public class BrandCondition {
    private String keywords;
    private String locale;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
