/*
 * A shop event entry that carries only its name.
 */
package com.zenmetro.entity.home;

import java.io.Serializable;

public class DynamicFromShopExtends implements Serializable {
    private String eventName;

    public String getEventName() {
        return eventName;
    }
}
