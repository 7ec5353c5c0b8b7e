/*
 * Opens the cart tab of a new MainActivity and checks that its top bar carries the cart title and
 * that the empty-cart message is on screen.
 */
package com.zenmetro.fragment;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.view.TopBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ShoppingCartFragmentTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void theCartTabShowsItsEmptyCart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_bottom_shopping_cart));
        View cart = null;
        // The cart's root view is found through the fragment manager by fragment type; if no
        // ShoppingCartFragment is there, cart stays null and the next lookup throws.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ShoppingCartFragment) {
                cart = tab.getView();
            }
        }
        assertEquals("购物车", ((TopBar) cart.findViewById(R.id.view_topbar)).getMidTitle());
        ArrayList<View> empty = new ArrayList<View>();
        // Collects the views whose text contains the empty-cart message; the first one must be
        // visible.
        cart.findViewsWithText(empty, "购物车是空的", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(empty.get(0).isShown());
    }
}
