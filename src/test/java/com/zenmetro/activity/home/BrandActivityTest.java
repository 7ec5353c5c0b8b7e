/*
 * Drives the brand list and brand home screens under Robolectric in the zh locale, reaching them
 * the way a user does, from the home screen shortcut, with a StandInServer rule answering the
 * app's requests. openBrands builds the home screen through HomeFragmentTest and captures the
 * intent the shortcut starts. It then builds BrandActivity from that intent and polls until the
 * list holds three brands. Navigation is checked by reading the next started intent from the
 * activity's shadow; the test builds the started screen itself only where it needs to inspect it.
 * waitForItems and text are package-visible so the other tests in this package can reuse them.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.fragment.HomeFragmentTest;
import com.zenmetro.fragment.home.BrandHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BrandActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** The brand list opened from the home shortcut, once its first page has arrived. */
    private static BrandActivity openBrands() throws Exception {
        MainActivity main = HomeFragmentTest.openHome();
        Intent intent = HomeFragmentTest.open(main, main.findViewById(R.id.header_home_menu_brand), BrandActivity.class);
        BrandActivity brands = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
        // The list is filled asynchronously from the server, so the test keeps polling until the
        // adapter reports exactly 3 items rather than reading it straight after setup.
        waitForItems((RecyclerView) brands.findViewById(R.id.brand_content_rv), 3);
        return brands;
    }

    @Test
    public void brandsAreListedAndOneOpensItsBrandHome() throws Exception {
        BrandActivity brands = openBrands();
        // findViewHolderForAdapterPosition returns null for positions that are not laid out;
        // position 0 is bound once the wait above has ended.
        View first = ((RecyclerView) brands.findViewById(R.id.brand_content_rv)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("青叶", text(first, R.id.item_brand_name_tv));
        assertEquals("新鲜食品与好茶", text(first, R.id.item_brand_desc_tv));
        tap(first.findViewById(R.id.item_brand_into_btn));
        // getNextStartedActivity removes the intent it returns, so the later read sees only the
        // activity started by tapping the whole row.
        Intent home = shadowOf(brands).getNextStartedActivity();
        assertEquals(BrandHomeActivity.class.getName(), home.getComponent().getClassName());
        // The chosen brand travels as a Serializable extra under the key "Brand", and its domain
        // identifies which brand was tapped.
        assertEquals("greenleaf", ((Brand) home.getSerializableExtra("Brand")).getDomain());
        tap(first);
        assertEquals(BrandHomeActivity.class.getName(), shadowOf(brands).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandHomeShowsCarouselIntroductionLinksAndBranchShops() throws Exception {
        BrandActivity brands = openBrands();
        tap(((RecyclerView) brands.findViewById(R.id.brand_content_rv)).findViewHolderForAdapterPosition(0).itemView);
        // The controller is kept, not just the activity, so the same screen can be recreated at
        // the end of the test.
        ActivityController<BrandHomeActivity> controller = Robolectric.buildActivity(BrandHomeActivity.class, shadowOf(brands).getNextStartedActivity()).setup();
        BrandHomeActivity home = controller.get();
        final RecyclerView links = (RecyclerView) home.findViewById(R.id.brand_home_link_rv);
        // The link list is the last piece to load, so waiting for its two rows ensures the
        // carousel and description are also bound before they are checked.
        waitForItems(links, 2);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.brand_home_carousel_vp)).getAdapter().getCount());
        assertTrue(text(home.getWindow().getDecorView(), R.id.brand_home_desc_tv).contains("当季"));

        // Tapping the branch tab switches to the branch-shop list, which loads its own two rows.
        tap(home.findViewById(R.id.brand_home_branch_tv));
        RecyclerView shops = (RecyclerView) home.findViewById(R.id.brand_branch_shop_rv);
        waitForItems(shops, 2);
        View first = shops.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("鲜果坊", text(first, R.id.item_brand_branch_shop_name_tv));
        tap(first);
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is identified to ShopActivity by its domain string under the "ShopTarget"
        // extra.
        assertEquals("freshmart", shop.getStringExtra("ShopTarget"));

        // onMenuItemClick is called directly with a RoboMenuItem that carries only the item id, so
        // no popup menu has to be inflated or shown.
        home.onMenuItemClick(new RoboMenuItem(R.id.brand_home_top_more_message));
        assertEquals(MessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // turned: both tabs come back once each, for the same brand
        home = controller.recreate().get();
        // Exactly two fragments after recreation means the restored tabs are not joined by freshly
        // added copies.
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());
        waitForItems((RecyclerView) home.findViewById(R.id.brand_home_link_rv), 2);
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            // The class name is the assertion message; a tab must be visible exactly when it is a
            // BrandHomeFragment, so the recreated screen opens on the home tab with the branch tab
            // hidden.
            assertEquals(tab.getClass().getSimpleName(), tab instanceof BrandHomeFragment, tab.isVisible());
        }
        tap(home.findViewById(R.id.brand_home_branch_tv));
        waitForItems((RecyclerView) home.findViewById(R.id.brand_branch_shop_rv), 2);
    }

    /**
     * Polls through StandInServer.idleUntil until the adapter exists and reports exactly count
     * items; the null check covers lists whose adapter is attached only after data arrives.
     */
    static void waitForItems(final RecyclerView list, final int count) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    static String text(View parent, int id) {
        CharSequence text = ((TextView) parent.findViewById(id)).getText();
        // TextUtils.isEmpty treats null and empty text alike, so callers always get a non-null
        // String to compare.
        return TextUtils.isEmpty(text) ? "" : text.toString();
    }
}
