/*
 * The localised name and description of a ProductInfo.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;

public class ProductInfoExtends implements Serializable {
    private String productName;
    private String productDesc;

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
