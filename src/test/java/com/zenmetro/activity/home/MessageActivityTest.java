/*
 * Covers the messages screen and its TopBar. Opened from the home shortcut, the screen shows a bar
 * titled 消息, and both the bar's left area and the back key finish it. A second test builds a
 * TopBar from an attribute set and checks that a title size given in sp is scaled by the xhdpi
 * screen density.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.fragment.HomeFragmentTest;
import com.zenmetro.view.TopBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void theHomeShortcutOpensMessagesAndBackOrTheBackArrowCloseThem() throws Exception {
        MainActivity main = HomeFragmentTest.openHome();
        Intent intent = HomeFragmentTest.open(main, main.findViewById(R.id.header_home_menu_message), MessageActivity.class);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TopBar bar = (TopBar) messages.findViewById(R.id.view_topbar);
        // RegionActivityTest.label looks up a view showing the given text inside the bar; a null
        // result would mean the title is not shown.
        assertNotNull(RegionActivityTest.label(bar, "消息"));
        tap(bar.getmLeftLinearLayout());
        assertTrue(messages.isFinishing());

        // A fresh instance is built from the same intent because the first one is already
        // finishing.
        messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        messages.onBackPressed();
        assertTrue(messages.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aTitleSizeGivenInTheLayoutIsShownAtThatSize() {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TopBar bar = new TopBar(messages, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.midTitle, "消息").addAttribute(R.attr.midTitleSize, "20sp").build());
        // Under xhdpi the density is 2, so 20sp becomes 40 pixels at the default font scale;
        // getTextSize reports pixels, compared within 0.01.
        assertEquals(40f, ((TextView) bar.getmMidLinearLayout().getChildAt(0)).getTextSize(), 0.01f);
    }
}
