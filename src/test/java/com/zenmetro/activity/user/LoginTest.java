/*
 * Covers logging in from the user tab when no buyer is stored, the login screen's logo carousel,
 * and the order in which the login form refuses bad input. Screens are followed through the
 * intents each tap starts, and waits use StandInServer's idleUntil, or tapUntilToast for toasts.
 * The first test also reads the stored BuyerId from the Login shared preferences.
 */
package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.adapter.home.HomeCarouselAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Screens {

    @Test
    public void loggingInByEmailStoresTheBuyerAndTheUserTabThenShowsTheProfile() throws Exception {
        // No BuyerId is stored here, so the user tab starts LoginActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_bottom_user));
        final LoginActivity login = next(main, LoginActivity.class);
        // Waits until the carousel has pages before its first slide can be tapped.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return ((ViewPager) login.findViewById(R.id.user_login_logo_viewpager)).getAdapter().getCount() > 0;
            }
        });
        // The first slide, before the carousel moves: LoginActivity sets no slide listener of its own yet.
        tap(((HomeCarouselAdapter) ((ViewPager) login.findViewById(R.id.user_login_logo_viewpager)).getAdapter()).getCurrentSDV(0));
        type(login, R.id.user_login_username_et, "demo@example.com");
        type(login, R.id.user_login_password_et, "123456");
        tap(login.findViewById(R.id.user_login_submit_btn));
        finished(login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The buyer id from the login answer is kept under BuyerId; -1 would mean nothing was
        // written.
        assertEquals(1L, RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                .getLong("BuyerId", -1));

        // The same MainActivity now opens the profile, whose like list is expected to show three
        // items.
        tap(main.findViewById(R.id.main_bottom_user));
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                RecyclerView like = (RecyclerView) main.findViewById(R.id.user_like_rv);
                return like.getAdapter() != null && like.getAdapter().getItemCount() == 3;
            }
        });
    }

    @Test
    public void theLogoCarouselTurnsWhileTheScreenIsUpAndStopsWhenItCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_bottom_user));
        ActivityController<LoginActivity> login = start(main, LoginActivity.class);
        final ViewPager logo = (ViewPager) login.get().findViewById(R.id.user_login_logo_viewpager);
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // Each poll moves the main looper's clock a second, so the carousel timer can turn
                // at least once.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return logo.getCurrentItem() > 0;
            }
        });
        // The screen is fully closed before the listener is added, so it counts only turns made
        // after destruction.
        login.pause().stop().destroy();
        final int[] turns = {0};
        logo.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        // Ten seconds of looper time with no page selected shows the timer stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, turns[0]);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedTheRightOneByNameLogsIn() throws Exception {
        // The name is checked before the password, and a wrong password keeps the screen open.
        LoginActivity login = login();
        tapUntilToast(login.findViewById(R.id.user_login_submit_btn), "用户名不能为空");
        type(login, R.id.user_login_username_et, "demo");
        tapUntilToast(login.findViewById(R.id.user_login_submit_btn), "密码不能为空");
        type(login, R.id.user_login_password_et, "654321");
        tapUntilToast(login.findViewById(R.id.user_login_submit_btn), "用户名或密码不正确");
        assertFalse(login.isFinishing());
        type(login, R.id.user_login_password_et, "123456");
        tapUntilToast(login.findViewById(R.id.user_login_submit_btn), "登录成功");
        finished(login);
    }
}
