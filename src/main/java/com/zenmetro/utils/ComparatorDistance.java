/*
 * Orders ShopInfo items by ascending distance, so sorting with it puts the nearest shops first.
 */
package com.zenmetro.utils;

import com.zenmetro.entity.home.ShopInfo;

import java.util.Comparator;

/**
 * @dec 距离比较器
 *
 */

public class ComparatorDistance implements Comparator<ShopInfo>{

	@Override
	public int compare(ShopInfo lhs, ShopInfo rhs) {
		return Float.compare(lhs.getDistance(), rhs.getDistance());
	}

}
