/*
 * Tests the category screen opened from the home shortcut. A radio group of top-level categories
 * chooses which rows fill the sub-category list, where header rows and sub-category rows are
 * mixed. Tapping a sub-category row starts SearchActivity with a Classify extra, while tapping a
 * header row starts nothing. The search box starts SearchActivity without that extra and finishes
 * the category screen. The category rows are checked right after setup, with no polling.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.fragment.HomeFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    private static ClassifyActivity openClassify() throws Exception {
        MainActivity main = HomeFragmentTest.openHome();
        Intent intent = HomeFragmentTest.open(main, main.findViewById(R.id.header_home_menu_classify), ClassifyActivity.class);
        return Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
    }

    @Test
    public void aSubCategoryOpensTheSearchWithItsProducts() throws Exception {
        ClassifyActivity classify = openClassify();
        RadioGroup categories = (RadioGroup) classify.findViewById(R.id.classify_category_rg);
        // Three top-level categories are shown as radio buttons, with 食品 first and selected at
        // start.
        assertEquals(3, categories.getChildCount());
        assertEquals("食品", ((RadioButton) categories.getChildAt(0)).getText().toString());
        RecyclerView subs = (RecyclerView) classify.findViewById(R.id.classify_sub_category_rv);
        // 食品: the headers 生鲜 and 饮品, each followed by its sub-categories
        assertEquals(5, subs.getAdapter().getItemCount());

        // performClick switches to the second category; idling the main looper lets the list
        // rebind before its rows are counted.
        categories.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, subs.getAdapter().getItemCount());
        TextView shirts = (TextView) subs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_classify_category_name_tv);
        assertEquals("衬衫", shirts.getText().toString());
        tap(subs.findViewHolderForAdapterPosition(1).itemView);
        Intent search = shadowOf(classify).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The sub-category's id, 211, travels in the Classify extra;
        // SearchActivityResults.assertShows is then given the started intent and the count 2.
        assertEquals(211, ((Classify) search.getSerializableExtra("Classify")).getCategoryID());
        SearchActivityResults.assertShows(search, 2);
    }

    @Test
    public void aHeaderRowOpensNothingAndTheSearchBoxReplacesThePage() throws Exception {
        ClassifyActivity classify = openClassify();
        RecyclerView subs = (RecyclerView) classify.findViewById(R.id.classify_sub_category_rv);
        // Position 0 is a header row (生鲜 in 食品), so tapping it must start no activity and leave
        // the screen open.
        tap(subs.findViewHolderForAdapterPosition(0).itemView);
        assertNull(shadowOf(classify).getNextStartedActivity());
        assertFalse(classify.isFinishing());

        tap(classify.findViewById(R.id.classify_search_ll));
        Intent search = shadowOf(classify).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Opened from the search box, SearchActivity gets no Classify extra, and the category
        // screen finishes instead of staying underneath.
        assertFalse(search.hasExtra("Classify"));
        assertTrue(classify.isFinishing());
    }
}
