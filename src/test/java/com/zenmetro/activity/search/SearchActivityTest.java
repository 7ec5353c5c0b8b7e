/*
 * Checks the alternate search page in the search package. A typed keyword and a region picked from
 * its drawer travel as Keyword and Region extras to the shop results, and the page's other search
 * option opens the product results. The helpers come from the home package's test class of the
 * same simple name, imported statically by their full path.
 */
package com.zenmetro.activity.search;

import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.activity.home.SearchActivityTest.home;
import static com.zenmetro.activity.home.SearchActivityTest.pick;
import static com.zenmetro.activity.home.SearchActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.home.SearchProductActivity;
import com.zenmetro.activity.home.SearchShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SearchActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void theAlternateSearchPageHandsItsKeywordAndRegionToTheResultScreens() throws Exception {
        home();
        // The page is built without extras, so nothing is prefilled.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_topbar_search_et)).setText("style");
        // Tapping the region box opens the drawer. Choosing 日本 must show that label in the top
        // bar, while the extra carries the code JPN.
        tap(search.findViewById(R.id.search_topbar_region_ll));
        tap(row(search.findViewById(R.id.search_wrap_drawer_ll), "日本"));
        assertEquals("日本", ((TextView) search.findViewById(R.id.search_topbar_region_tv)).getText().toString());
        // Choice 0 of the search button searches shops, and the page finishes itself after
        // starting the results screen.
        pick(search.findViewById(R.id.search_topbar_search_img_btn), 0);
        Intent shops = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchShopActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("style", shops.getStringExtra("Keyword"));
        assertEquals("JPN", shops.getStringExtra("Region"));
        assertTrue(search.isFinishing());

        // A second page is built because the first is finishing; choice 1 searches products.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        pick(search.findViewById(R.id.search_topbar_search_img_btn), 1);
        Intent products = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchProductActivity.class.getName(), products.getComponent().getClassName());
        // Setting up the product screen from that intent checks only that it starts without
        // throwing.
        Robolectric.buildActivity(SearchProductActivity.class, products).setup();
    }
}
