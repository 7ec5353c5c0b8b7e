/*
 * Plain data holder for one detail row of a delivery template: a start quantity and start price,
 * an added quantity and added price, and a region. Quantities and prices are all kept as strings,
 * so nothing here parses, checks or computes them. Any caller doing arithmetic must convert them
 * and deal with null or non-numeric text.
 */
package com.zenmetro.entity.home;

public class DeliveryTemplateExtends {
    private long detailID;
    private String startQuan;
    private String startPrice;
    private String addQuan;
    private String addPrice;
    private String region;

    public long getDetailID() {
        return detailID;
    }

    public void setDetailID(long detailID) {
        this.detailID = detailID;
    }

    public String getStartQuan() {
        return startQuan;
    }

    public void setStartQuan(String startQuan) {
        this.startQuan = startQuan;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getAddQuan() {
        return addQuan;
    }

    public void setAddQuan(String addQuan) {
        this.addQuan = addQuan;
    }

    public String getAddPrice() {
        return addPrice;
    }

    public void setAddPrice(String addPrice) {
        this.addPrice = addPrice;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
