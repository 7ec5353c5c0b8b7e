/*
 * One localised category entry with an id, a locale and the category name for that locale.
 */
package com.zenmetro.entity.home;

public class ClassifyFromShopExtends {
    private int id;
    private String locale;
    private String categoryName;

    public void setId(int id) {
        this.id = id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
