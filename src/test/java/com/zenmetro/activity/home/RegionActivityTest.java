/*
 * Drives the region picker reached from the home header's region button. It checks that expanding
 * one country collapses the one shown before. It also checks that tapping a district row starts
 * SearchActivity with that district's region code and closes the picker. Three view helpers, also
 * used by SearchActivityTest-style tests in the package, find a shown label by its text, climb
 * from it to its tappable row, and tap the expand icon beside it.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.fragment.HomeFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void oneCountryOpensAtATimeAndAPickedCityOpensTheSearchWithItsShops() throws Exception {
        MainActivity main = HomeFragmentTest.openHome();
        Intent intent = HomeFragmentTest.open(main, main.findViewById(R.id.header_home_menu_region), RegionActivity.class);
        // The picker is built from the intent the home screen actually started, so it runs with
        // whatever extras the home header put into it.
        RegionActivity regions = Robolectric.buildActivity(RegionActivity.class, intent).setup().get();
        View tree = regions.findViewById(R.id.region_main_ll);
        assertNotNull(label(tree, "中国"));
        assertNotNull(label(tree, "美国"));
        // label only returns views that are shown, so a city that exists under a collapsed country
        // counts as absent here.
        assertNull(label(tree, "上海"));

        expand(label(tree, "中国"));
        assertNotNull(label(tree, "上海"));
        // Expanding a second country must hide the first one's cities; this is the
        // one-country-at-a-time rule in the test's name.
        expand(label(tree, "日本"));
        assertNull(label(tree, "上海"));
        expand(label(tree, "东京"));
        // The district label itself may not take taps, so row climbs to the nearest ancestor with
        // a click listener before tapping.
        tap(row(label(tree, "新宿区")));
        Intent search = shadowOf(regions).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("SJ_TK_JPN", search.getStringExtra("Region"));
        assertTrue(regions.isFinishing());
        // Runs the started search with its own intent and waits until its list holds exactly one
        // shop for that region.
        SearchActivityResults.assertShows(search, 1);
    }

    /** Taps the expand icon beside a region's name. */
    static void expand(TextView label) {
        tap(((View) label.getParent()).findViewById(R.id.item_region_select_iv));
    }

    /** The tree row holding the label: the nearest parent that takes taps. */
    static View row(View view) {
        // Starts from the view itself, so a label that has its own click listener is returned
        // unchanged.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown region name with this text, or null. */
    static TextView label(View view, String text) {
        // isShown is false when any ancestor is hidden, so labels inside collapsed branches are
        // skipped; the text must match exactly, with no trimming.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first in child order, so when two shown labels share a text, the first one in
        // layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = label(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
