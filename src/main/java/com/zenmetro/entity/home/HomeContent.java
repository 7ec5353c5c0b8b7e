/*
 * Plain data holder for one home-page content item: a photo name, an int target type, a string
 * target id and a description. Nothing is validated; targetType is 0 and the strings are null
 * until their setters run.
 */
package com.zenmetro.entity.home;

public class HomeContent {
    private String photoName;
    private int targetType;
    private String targetID;
    private String descriptionInfo;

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

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getDescriptionInfo() {
        return descriptionInfo;
    }

    public void setDescriptionInfo(String descriptionInfo) {
        this.descriptionInfo = descriptionInfo;
    }
}
