/*
 * A category tree node whose description is both a translation key and, when it starts with "LV1",
 * the header marker used by ClassifyCategoryAdapter.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;
import java.util.List;

public class Classify implements Serializable {
    private int categoryID;
    private String description;
    /**
     * A null list is read as having no children by ClassifyCategoryAdapter.setClassify.
     */
    private List<Classify> classifies;

    public int getCategoryID() {
        return categoryID;
    }

    public String getDescription() {
        return description;
    }

    public List<Classify> getClassifies() {
        return classifies;
    }

    public void setClassifies(List<Classify> classifies) {
        this.classifies = classifies;
    }
}
