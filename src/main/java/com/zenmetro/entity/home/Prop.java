/*
 * Plain data holder pairing an int id with a property key, a contentKeys string and a description.
 * contentKeys is one string, so any split into several keys belongs to callers; the id starts at 0
 * and the strings at null.
 */
package com.zenmetro.entity.home;

public class Prop {
    private int propID;
    private String propKey;
    private String contentKeys;
    private String description;

    public int getPropID() {
        return propID;
    }

    public void setPropID(int propID) {
        this.propID = propID;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getContentKeys() {
        return contentKeys;
    }

    public void setContentKeys(String contentKeys) {
        this.contentKeys = contentKeys;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
