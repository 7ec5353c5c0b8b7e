/*
 * A buyer's delivery address: receiver name and phone, postcode, region, address, locale and a
 * default flag. It is Serializable, so it can be passed in Intent extras or Bundles.
 */
package com.zenmetro.entity.user;

import java.io.Serializable;

public class BuyerDeliveryAddress implements Serializable {
    /**
     * The ids are boxed Longs, so they can be null, for example on an address that has no addID
     * yet; addID has only a getter.
     */
    private Long addID;
    private Long buyerID;
    /**
     * The field and accessor names are spelled reciverName and reciverTel, and that spelling has
     * to be used wherever these fields are read or set.
     */
    private String reciverName;
    private String reciverTel;
    private String postCode;
    private String region;
    private String address;
    private String locale;
    /**
     * isDefault is a boxed Boolean, so null is possible and differs from false; it has a setter
     * but no getter.
     */
    private Boolean isDefault;

    public Long getAddID() {
        return addID;
    }

    public void setBuyerID(Long buyerID) {
        this.buyerID = buyerID;
    }

    public String getReciverName() {
        return reciverName;
    }

    public void setReciverName(String reciverName) {
        this.reciverName = reciverName;
    }

    public String getReciverTel() {
        return reciverTel;
    }

    public void setReciverTel(String reciverTel) {
        this.reciverTel = reciverTel;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
