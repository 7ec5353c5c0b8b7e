/*
 * Localised shop texts (name, description, address) attached to a ShopInfo.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;

public class ShopExtends implements Serializable {
    private String shopName;
    private String shopDesc;
    private String shopAddress;

    public String getShopName() {
        return shopName;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public String getShopAddress() {
        return shopAddress;
    }
}
