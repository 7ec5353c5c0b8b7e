/*
 * A home carousel slide: a country name, a photo file name and a target.
 */
package com.zenmetro.entity.home;

public class HomeCarousel {
    private String countryName;
    private String photoName;
    /**
     * targetType and targetId together say what the slide leads to; the id is a String while the
     * type is an int.
     */
    private int targetType;
    private String targetId;

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
