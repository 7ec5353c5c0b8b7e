/*
 * A region tree node: its display text and its child regions, where a null or empty list ends the
 * branch.
 */
package com.zenmetro.entity.home;

import java.util.List;

public class Region {
    private String text;
    private List<Region> children;

    public String getText() {
        return text;
    }

    public List<Region> getChildren() {
        return children;
    }

    public void setChildren(List<Region> children) {
        this.children = children;
    }
}
