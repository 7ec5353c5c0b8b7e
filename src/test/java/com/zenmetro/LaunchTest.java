package com.zenmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenmetro.StandInServer.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;

import com.zenmetro.activity.GuideActivity;
import com.zenmetro.activity.user.LoginActivity;
import com.zenmetro.fragment.FavoritesFragment;
import com.zenmetro.fragment.HomeFragment;
import com.zenmetro.fragment.NearbyFragment;
import com.zenmetro.fragment.ShoppingCartFragment;
import com.zenmetro.fragment.home.FavoritesProductFragment;
import com.zenmetro.fragment.home.FavoritesShopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Its reset of MainActivity.selectId and the buyer is what makes each test start on the home
     * tab, logged out.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void firstRunShowsThreeGuidePagesAndEntersTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_content_vp);
        // With no isFirst preference stored, the guide has three pages; the enter button is tapped
        // from the last, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        tap(guide.findViewById(R.id.guide_into_btn));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunsCountDownToTheMainScreen() {
        // Writes the same file and key GuideActivity reads, marking the app as launched before; it
        // then shows one splash page and counts down.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(1, ((ViewPager) splash.findViewById(R.id.guide_content_vp)).getAdapter().getCount());
        // No activity starts until the looper's clock advances; four seconds outlasts the
        // countdown.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // turned during the countdown: only the new splash's countdown opens the main screen
        ActivityController<GuideActivity> turned = Robolectric.buildActivity(GuideActivity.class).setup();
        // Recreates one second in, as a rotation would, while the first instance's countdown is
        // still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash = turned.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so a second null proves only one start
        // on the new instance.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void bottomTabsSwitchAndTheUserTabAsksForALogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tap must leave exactly the chosen tab fragment visible and every other added tab
        // fragment hidden.
        assertShown(main, HomeFragment.class);
        tap(main.findViewById(R.id.main_bottom_favorites));
        assertShown(main, FavoritesFragment.class);
        tap(main.findViewById(R.id.main_bottom_nearby));
        assertShown(main, NearbyFragment.class);
        tap(main.findViewById(R.id.main_bottom_shopping_cart));
        assertShown(main, ShoppingCartFragment.class);
        tap(main.findViewById(R.id.main_bottom_home));
        assertShown(main, HomeFragment.class);

        tap(main.findViewById(R.id.main_bottom_user));
        // With the buyer cleared by the rule, tapping the user tab starts LoginActivity.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aRecreatedMainScreenTakesUpItsTabsAgainWithOneCopyEach() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.main_bottom_favorites));
        // Opens the shop sub-page of favorites, so the recreated screen has both favorites
        // sub-pages to restore.
        tap(main.findViewById(R.id.favorite_top_shop));
        tap(main.findViewById(R.id.main_bottom_nearby));
        tap(main.findViewById(R.id.main_bottom_shopping_cart));
        // Recreation must bring back the shopping cart, the last tab chosen, not the home tab.
        main = controller.recreate().get();
        assertShown(main, ShoppingCartFragment.class);
        List<Class<?>> kinds = new ArrayList<>();
        // Restored fragments and any the new activity creates share the manager, so a repeated
        // class means a tab was added a second time; null slots are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null) {
                assertFalse(f.getClass() + " twice", kinds.contains(f.getClass()));
                kinds.add(f.getClass());
            }
        }
        assertTrue(kinds.containsAll(TABS));
        assertTrue(kinds.contains(FavoritesProductFragment.class) && kinds.contains(FavoritesShopFragment.class));
        tap(main.findViewById(R.id.main_bottom_favorites));
        assertShown(main, FavoritesFragment.class);
        // The favorites tab comes back showing its product list, although shop was chosen before
        // the recreation.
        assertTrue(main.findViewById(R.id.favorite_product_content_rv).isShown());
    }

    /**
     * The four bottom-tab classes; assertShown ignores every other fragment, such as the favorites
     * sub-pages.
     */
    private static final List<Class<?>> TABS = Arrays.<Class<?>>asList(HomeFragment.class, FavoritesFragment.class,
            NearbyFragment.class, ShoppingCartFragment.class);

    private static void assertShown(MainActivity main, Class<? extends Fragment> shown) {
        // Runs pending main-looper work so committed fragment transactions apply before hidden
        // flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean found = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f == null || !TABS.contains(f.getClass())) {
                continue;
            }
            if (f.getClass() == shown) {
                found = true;
                assertFalse(f.isHidden());
            } else {
                assertTrue(f.getClass() + " hidden", f.isHidden());
            }
        }
        // Fails if the expected tab was never added, even when every other tab is hidden.
        assertTrue(found);
    }
}
