/*
 * One link of a Brand; BrandHomeLinkAdapter shows its linkName.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;

public class BrandLink implements Serializable {
    private String linkName;

    public String getLinkName() {
        return linkName;
    }
}
