/*
 * Serializable data holder for one shop event: event and shop ids, an event type, a photo name and
 * type, product ids, a publish date and a list of DynamicFromShopExtends entries. The accessors
 * only store and return values, with no checks.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;
import java.util.List;

public class DynamicFromShop implements Serializable{
    private int eventID;
    private int shopID;
    private String eventType;
    private String photoName;
    private String photoType;
    /**
     * All product ids share one string; any splitting into single ids happens outside this class.
     */
    private String productIDs;
    /**
     * Kept as text; no date parsing or format check is done here.
     */
    private String publishDate;
    /**
     * Java serialization of this object also writes this list, so it works only if the list and
     * its elements are serializable.
     */
    private List<DynamicFromShopExtends> dynamicFromShopExtendses;

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getShopID() {
        return shopID;
    }

    public void setShopID(int shopID) {
        this.shopID = shopID;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getProductIDs() {
        return productIDs;
    }

    public void setProductIDs(String productIDs) {
        this.productIDs = productIDs;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public List<DynamicFromShopExtends> getDynamicFromShopExtendses() {
        return dynamicFromShopExtendses;
    }

    public void setDynamicFromShopExtendses(List<DynamicFromShopExtends> dynamicFromShopExtendses) {
        this.dynamicFromShopExtendses = dynamicFromShopExtendses;
    }
}
