package com.zenmetro.entity.user;

import org.litepal.crud.DataSupport;

/**
 * A search keyword kept in the local database with how often it was used.
 */
public class SearchHistory extends DataSupport {
    private String name;
    private int count;
    private long createDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
