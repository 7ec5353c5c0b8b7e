/*
 * Checks the two-press exit: after the guide starts MainActivity, one back press on MainActivity
 * only shows a toast, and a second finishes MainActivity and the guide beneath it as well.
 */
package com.zenmetro.activity;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void aFirstBackPressToastsAndASecondFinishesEveryOpenActivity() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_content_vp)).setCurrentItem(2);
        tap(guide.findViewById(R.id.guide_into_btn));
        // Building MainActivity from the guide's intent keeps both activities alive, so the finish
        // of the one below can be checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();

        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        // The first press must leave both activities running.
        assertFalse(main.isFinishing());
        assertFalse(guide.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(guide.isFinishing());
    }
}
