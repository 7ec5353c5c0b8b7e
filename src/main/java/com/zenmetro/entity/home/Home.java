/*
 * One home screen section: an int type together with the list of HomeContent entries it shows.
 */
package com.zenmetro.entity.home;

import java.util.List;

public class Home {
    private int type;
    private List<HomeContent> homeContents;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<HomeContent> getHomeContents() {
        return homeContents;
    }

    public void setHomeContents(List<HomeContent> homeContents) {
        this.homeContents = homeContents;
    }
}
