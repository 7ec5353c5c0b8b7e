/*
 * Checks the footprint screen's shop and product tabs against the seeded buyer, with Chinese
 * resources through the zh qualifier. Both tabs fill the same RecyclerView, so shows() waits until
 * the list has the expected row count and row 0 contains the view of the wanted row kind, and then
 * returns that view's text.
 */
package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class FootprintTest extends Screens {

    private static String shows(final RecyclerView rows, final int count, final int id) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // Checking that the id exists in row 0 tells shop rows from product rows, since a
                // tab switch reuses the same list.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && rows.getChildCount() == count
                        && rows.getChildAt(0).findViewById(id) != null;
            }
        });
        return ((TextView) rows.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void theShopAndProductTabsListTheBuyersShopsAndProducts() throws Exception {
        MainActivity main = userTab();
        tap(main.findViewById(R.id.user_my_info_menu_footprint));
        FootprintActivity footprint = next(main, FootprintActivity.class);
        RecyclerView rows = (RecyclerView) footprint.findViewById(R.id.footprint_content_rv);
        assertEquals("鲜果坊", shows(rows, 2, R.id.item_footprint_shop_name_tv));
        // The product tab lists three rows, then the shop tab brings back the same two shops.
        tap(footprint.findViewById(R.id.footprint_top_product_rl));
        assertEquals("新鲜苹果", shows(rows, 3, R.id.item_footprint_product_name_tv));
        tap(footprint.findViewById(R.id.footprint_top_shop_rl));
        assertEquals("鲜果坊", shows(rows, 2, R.id.item_footprint_shop_name_tv));
    }

    @Test
    public void aShopRowReboundToAShopWithOnlyACountryDropsTheLastRegion() throws Exception {
        // Changed before the screen loads, so the list is fetched with a country-only regionPath
        // for the third shop.
        standIn.db().getAsJsonArray("shops").get(2).getAsJsonObject().addProperty("regionPath", "CHN");
        MainActivity main = userTab();
        tap(main.findViewById(R.id.user_my_info_menu_footprint));
        RecyclerView rows = (RecyclerView) next(main, FootprintActivity.class).findViewById(R.id.footprint_content_rv);
        assertEquals("中国/上海", shows(rows, 2, R.id.item_footprint_shop_region_tv));
        // Position 1 is expected to be the changed shop; rebinding row 0 to it must leave an empty
        // region text rather than the previous one.
        rows.getAdapter().onBindViewHolder(rows.findViewHolderForAdapterPosition(0), 1);
        assertEquals("", shows(rows, 2, R.id.item_footprint_shop_region_tv));
    }
}
