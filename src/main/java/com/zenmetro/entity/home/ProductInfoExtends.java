package com.zenmetro.entity.home;

public class ProductInfoExtends {
    private String productName;
    private String productDesc;

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
