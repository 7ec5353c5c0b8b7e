/*
 * Shop category data: a productIDs string plus the translated category rows in
 * ClassifyFromShopExtends.
 */
package com.zenmetro.entity.home;

import java.util.List;

public class ClassifyFromShop {
    /**
     * The product ids are kept as one String, not as a list.
     */
    private String productIDs;
    private List<ClassifyFromShopExtends> classifyFromShopExtendses;

    public String getProductIDs() {
        return productIDs;
    }

    public List<ClassifyFromShopExtends> getClassifyFromShopExtendses() {
        return classifyFromShopExtendses;
    }

    public void setClassifyFromShopExtendses(List<ClassifyFromShopExtends> classifyFromShopExtendses) {
        this.classifyFromShopExtendses = classifyFromShopExtendses;
    }
}
