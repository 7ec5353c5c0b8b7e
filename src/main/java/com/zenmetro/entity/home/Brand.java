/*
 * Holds a brand: its id, logo file name, name, description, domain, introduction and nested
 * carousel and link lists. It is Serializable, so it can be placed in Intent extras or Bundles.
 * BrandAdapter combines bmID and logo to build the logo image address.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;
import java.util.List;

public class Brand implements Serializable {
    private String bmID;
    private String logo;
    private String brandName;
    private String brandDesc;
    private String domain;
    private String introduce;
    /**
     * The carousel and link lists have setters, so a reply can fill them after the brand itself is
     * read; brandLinks has no getter in this class.
     */
    private List<BrandCarousel> brandCarousels;
    private List<BrandLink> brandLinks;

    public String getBmID() {
        return bmID;
    }

    public void setBmID(String bmID) {
        this.bmID = bmID;
    }

    public String getLogo() {
        return logo;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandDesc() {
        return brandDesc;
    }

    public String getDomain() {
        return domain;
    }

    public String getIntroduce() {
        return introduce;
    }

    public List<BrandCarousel> getBrandCarousels() {
        return brandCarousels;
    }

    public void setBrandCarousels(List<BrandCarousel> brandCarousels) {
        this.brandCarousels = brandCarousels;
    }

    public void setBrandLinks(List<BrandLink> brandLinks) {
        this.brandLinks = brandLinks;
    }
}
