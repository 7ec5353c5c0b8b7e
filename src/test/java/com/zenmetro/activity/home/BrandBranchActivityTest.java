/*
 * Checks one brand's branch-shop list, opened from the third home carousel slide, and its
 * narrowing to a region chosen in BrandRegionActivity. Before the class runs, moreBranches
 * enlarges the seed data with 21 extra branches so the list spans more than one page. After the
 * class, dropSeed puts the seed back, which keeps the enlarged data inside this class. The region
 * pick is replayed by hand: the result intent BrandRegionActivity sets is fed back to the branch
 * screen through its shadow's receiveResult. The list, its paging and opening a shop are then
 * checked against the served data.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.activity.home.BrandActivityTest.text;
import static com.zenmetro.activity.home.BrandActivityTest.waitForItems;
import static com.zenmetro.activity.home.RegionActivityTest.expand;
import static com.zenmetro.activity.home.RegionActivityTest.label;
import static com.zenmetro.activity.home.RegionActivityTest.row;
import static com.zenmetro.StandInServer.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.adapter.home.HomeCarouselAdapter;
import com.zenmetro.fragment.HomeFragmentTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BrandBranchActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** The seed plus 21 more branches of brand 3 in San Francisco: 23 branches, 22 of them in 美国. */
    @BeforeClass
    public static void moreBranches() throws Exception {
        JsonObject db = StandInServer.seed();
        JsonArray shops = db.getAsJsonArray("shops");
        // Index 2 is the third brand, the one the comment above calls brand 3; its shopIDs array
        // lists its branches.
        JsonArray branches = db.getAsJsonArray("brands").get(2).getAsJsonObject().getAsJsonArray("shopIDs");
        // The shop at index 5 is the template: each copy keeps its other fields, region included,
        // and differs only in shopID and domain, so every new branch lands in the same region.
        JsonObject bay = shops.get(5).getAsJsonObject();
        // Ids 301 to 321 inclusive give 21 copies; with the seed's two branches of this brand that
        // makes the 23 in the comment above.
        for (int id = 301; id <= 321; id++) {
            // deepCopy gives each branch its own object, so setting the id and domain on one copy
            // leaves the template and the other copies unchanged.
            JsonObject copy = bay.deepCopy();
            copy.addProperty("shopID", id);
            copy.addProperty("domain", "bay" + id);
            shops.add(copy);
            branches.add(id);
        }
        StandInServer.serve(db, "more-branches");
    }

    /**
     * Runs once after every test in the class, so later test classes see the unmodified seed
     * again.
     */
    @AfterClass
    public static void dropSeed() {
        StandInServer.serveSeed();
    }

    @Test
    public void theBrandsShopsNarrowToAPickedRegionPageInItAndOpenTheShop() throws Exception {
        MainActivity main = HomeFragmentTest.openHome();
        HomeCarouselAdapter slides = (HomeCarouselAdapter) ((ViewPager) main.findViewById(R.id.header_home_announcement_vp)).getAdapter();
        // The view for carousel slide index 2 is the one tapped, and the intent it starts is the
        // one this screen is built from.
        Intent intent = HomeFragmentTest.open(main, slides.getCurrentSDV(2), BrandBranchActivity.class);
        BrandBranchActivity branches = Robolectric.buildActivity(BrandBranchActivity.class, intent).setup().get();
        RecyclerView shops = (RecyclerView) branches.findViewById(R.id.brand_branch_content_rv);
        // 20 of the 23 branches arrive on the first page; the rest would need a scroll.
        waitForItems(shops, 20);

        branches.onMenuItemClick(new RoboMenuItem(R.id.brand_branch_top_more_region));
        // The returned record holds the intent and its request code; passing the same pick.intent
        // to receiveResult lets the shadow route the result to the matching request.
        ShadowActivity.IntentForResult pick = shadowOf(branches).getNextStartedActivityForResult();
        assertEquals(BrandRegionActivity.class.getName(), pick.intent.getComponent().getClassName());
        BrandRegionActivity regions = Robolectric.buildActivity(BrandRegionActivity.class, pick.intent).setup().get();
        // A country row must be expanded before its cities show; tapping the city row then
        // finishes the picker with RESULT_OK and a "Region" extra joining the country and city
        // codes with a slash.
        expand(label(regions.findViewById(R.id.brand_region_main_ll), "日本"));
        tap(row(label(regions.findViewById(R.id.brand_region_main_ll), "东京")));
        assertTrue(regions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());
        Intent region = shadowOf(regions).getResultIntent();
        assertEquals("JPN/TK_JPN", region.getStringExtra("Region"));

        shadowOf(branches).receiveResult(pick.intent, Activity.RESULT_OK, region);
        // Only one branch of this brand is in Tokyo, so the list shrinks from 20 to 1.
        waitForItems(shops, 1);
        assertEquals("东京数码", text(shops.findViewHolderForAdapterPosition(0).itemView, R.id.item_brand_branch_name_tv));
        tap(shops.findViewHolderForAdapterPosition(0).itemView);
        Intent shop = shadowOf(branches).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("tokyodigital", shop.getStringExtra("ShopTarget"));

        // 美国's second page comes from the region query, not from the brand's whole list.
        branches.onMenuItemClick(new RoboMenuItem(R.id.brand_branch_top_more_region));
        pick = shadowOf(branches).getNextStartedActivityForResult();
        regions = Robolectric.buildActivity(BrandRegionActivity.class, pick.intent).setup().get();
        // Tapping the country row without expanding it picks the whole country.
        tap(row(label(regions.findViewById(R.id.brand_region_main_ll), "美国")));
        shadowOf(branches).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        waitForItems(shops, 20);
        scrollToEnd(shops);
        // The first page shows 20 and scrolling loads the remaining 2, giving the 22 branches in
        // 美国 that the class comment counts.
        waitForItems(shops, 22);

        // With the server stopped, the screen is built once more; the test only requires that
        // setup completes without throwing. The server is then restarted on the port that stop
        // reported.
        int port = standIn.stop();
        Robolectric.buildActivity(BrandBranchActivity.class, intent).setup();
        standIn.restart(port);
    }
}
