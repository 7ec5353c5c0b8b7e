package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.activity.home.SearchActivityTest.home;
import static com.zenmetro.activity.home.SearchActivityTest.pick;
import static com.zenmetro.activity.home.SearchActivityTest.row;
import static com.zenmetro.activity.home.SearchActivityTest.text;
import static com.zenmetro.activity.home.SearchActivityTest.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.nearby.NearbyClassifyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class UnwiredSearchTest {

    /**
     * Each test gets its own StandInServer object, since JUnit builds a new test instance for
     * every test method.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void theShopScreenListsTheShopsOfItsKeywordAndRegion() throws Exception {
        home();
        // Keyword style with region JPN narrows the result to a single shop, which the wait below
        // expects.
        Intent intent = new Intent().putExtra("Keyword", "style").putExtra("Region", "JPN");
        SearchShopActivity shops = Robolectric.buildActivity(SearchShopActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.search_shop_search_result_rv);
        waitForItems(list, 1);
        assertEquals("大阪风尚", text(list, 0, R.id.item_search_shop_name_tv));
        // Tapping the first row must start ShopActivity, carrying the shop's target id osakastyle
        // as ShopTarget.
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent shop = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("osakastyle", shop.getStringExtra("ShopTarget"));
        // The search bar on this screen leads to the search package's SearchActivity, named in
        // full because this test lives in the home package.
        tap(shops.findViewById(R.id.search_product_shop_search_ll));
        assertEquals(com.zenmetro.activity.search.SearchActivity.class.getName(),
                shadowOf(shops).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegionPickedInTheShopScreensDrawerSearchesAgain() throws Exception {
        home();
        // Without a keyword, region JPN yields two shops.
        SearchShopActivity shops = Robolectric.buildActivity(SearchShopActivity.class, new Intent().putExtra("Region", "JPN")).setup().get();
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.search_shop_search_result_rv);
        waitForItems(list, 2);
        // Picking 中国 in the drawer searches again, and the list grows to three.
        tap(row(shops.findViewById(R.id.search_shop_drawer_ll), "中国"));
        waitForItems(list, 3);
        assertEquals("鲜果坊", text(list, 0, R.id.item_search_shop_name_tv));
        int port = standIn.stop();
        tap(row(shops.findViewById(R.id.search_shop_drawer_ll), "美国"));
        Robolectric.buildActivity(SearchRegionActivity.class, new Intent().putExtra("Region", "JPN")).setup();
        standIn.restart(port);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theRegionScreenListsItsShopsAndNarrowsThemToABusinessType() throws Exception {
        home();
        SearchRegionActivity region = Robolectric.buildActivity(SearchRegionActivity.class,
                new Intent().putExtra("Region", "JPN")).setup().get();
        RecyclerView list = (RecyclerView) region.findViewById(R.id.search_region_content_rv);
        waitForItems(list, 2);
        // Region results are laid out three to a row.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("东京数码", text(list, 0, R.id.item_search_region_shop_name_tv));

        // Option 1 of the more button opens the business-type picker for a result. The test builds
        // that picker from the captured intent, taps type 1, and hands the picker's result code
        // and intent back to the region screen by hand.
        pick(region.findViewById(R.id.search_region_more_img_btn), 1);
        ShadowActivity.IntentForResult forResult = shadowOf(region).getNextStartedActivityForResult();
        Activity classify = Robolectric.buildActivity(NearbyClassifyActivity.class, forResult.intent).setup().get();
        RecyclerView types = (RecyclerView) classify.findViewById(R.id.nearby_classify_content_rv);
        tap(types.findViewHolderForAdapterPosition(1).itemView);
        shadowOf(region).receiveResult(forResult.intent, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());
        // The chosen type leaves one shop.
        waitForItems(list, 1);
        assertEquals("大阪风尚", text(list, 0, R.id.item_search_region_shop_name_tv));

        // An empty Region extra makes the screen finish as soon as it is set up.
        assertTrue(Robolectric.buildActivity(SearchRegionActivity.class, new Intent().putExtra("Region", "")).setup().get().isFinishing());
    }
}
