/*
 * Conditions for a nearby shop query: four bounds named x_min, y_min, x_max and y_max, paging by
 * start and limit, a locale and a business scope.
 */
package com.zenmetro.entity.nearby;

/**
 * Sent as a JSON body; field names are the keys.
 */
public class NearbyCondition {
    /**
     * The four bounds are plain doubles with no check that each min is below its max.
     */
    private double x_min;
    private double y_min;
    private double x_max;
    private double y_max;
    private int start;
    private int limit;
    private String locale;
    /**
     * bizScope is the only field that can be read back, through getBizScope.
     */
    private String bizScope;

    public void setX_min(double x_min) {
        this.x_min = x_min;
    }

    public void setY_min(double y_min) {
        this.y_min = y_min;
    }

    public void setX_max(double x_max) {
        this.x_max = x_max;
    }

    public void setY_max(double y_max) {
        this.y_max = y_max;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getBizScope() {
        return bizScope;
    }

    public void setBizScope(String bizScope) {
        this.bizScope = bizScope;
    }
}
