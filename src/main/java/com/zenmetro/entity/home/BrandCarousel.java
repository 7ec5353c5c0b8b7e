/*
 * One carousel entry of a Brand, holding only its photo file name.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;

public class BrandCarousel implements Serializable {
    private String photoName;

    public String getPhotoName() {
        return photoName;
    }
}
