/*
 * Tests the user tab: the liked-products list, the activities its rows and menu items open, a row
 * rebound to a product without a list photo, a long press, and a profile that waits for the
 * network and survives recreation. userTab, next and standIn come from Screens. The last test
 * stores the buyer id and builds MainActivity itself, because it has to cut off the network before
 * setup.
 */
package com.zenmetro.fragment;

import static com.zenmetro.StandInServer.image;
import static com.zenmetro.StandInServer.rows;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.home.ProductActivity;
import com.zenmetro.activity.user.AccountManagementActivity;
import com.zenmetro.activity.user.DeliveryAddressManageActivity;
import com.zenmetro.activity.user.FootprintActivity;
import com.zenmetro.activity.user.Screens;
import com.zenmetro.constant.HttpUrlConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class UserFragmentTest extends Screens {

    @Test
    public void theUserTabShowsTheLikedProductsAndOpensAProductAndTheAccountScreens() throws Exception {
        MainActivity main = userTab();
        RecyclerView like = (RecyclerView) main.findViewById(R.id.user_like_rv);
        // The seed's buyer likes three products, and the first row shows the first of them.
        assertEquals(3, like.getAdapter().getItemCount());
        TextView name = (TextView) like.getChildAt(0).findViewById(R.id.item_user_like_product_name_tv);
        assertEquals("新鲜苹果", name.getText().toString());
        // The head portrait is drawn rounded as a circle.
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.user_top_head_portrait_sdv)).getHierarchy()
                .getRoundingParams().getRoundAsCircle());

        // Row 1 holds product 5, so the tap starts ProductActivity with that id.
        tap(like.getChildAt(1));
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getIntExtra("productID", -1));
        tap(main.findViewById(R.id.user_my_info_menu_account_management));
        next(main, AccountManagementActivity.class);
        tap(main.findViewById(R.id.user_my_info_menu_delivery_address));
        next(main, DeliveryAddressManageActivity.class);
        tap(main.findViewById(R.id.user_my_info_menu_footprint));
        next(main, FootprintActivity.class);
    }

    @Test
    public void aLikedRowReboundToAProductWithoutAListPhotoShowsTheEmptyImage() throws Exception {
        // The test treats photo key "2" of products[4] as the list photo and removes it.
        standIn.db().getAsJsonArray("products").get(4).getAsJsonObject().getAsJsonObject("photos").remove("2");
        RecyclerView like = (RecyclerView) userTab().findViewById(R.id.user_like_rv);
        // Binds row 0's holder with position 1's product, which now lacks that photo, so the row
        // must show the HttpUrlConstant.getNullImgPro image.
        like.getAdapter().onBindViewHolder(like.findViewHolderForAdapterPosition(0), 1);
        assertTrue(image(like.getChildAt(0), R.id.item_user_like_photo_sdv).contains(HttpUrlConstant.getNullImgPro));
    }

    @Test
    public void aLongPressOnALikedProductOpensNothing() throws Exception {
        MainActivity main = userTab();
        View row = ((RecyclerView) main.findViewById(R.id.user_like_rv)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The press is held for a second, longer than the platform's long-press timeout, before
        // the finger lifts; no activity may start.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theUserTabShownAgainBeforeItsProfileArrivesWaitsForItAndSurvivesARecreation() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                .edit().putLong("BuyerId", 1L).commit();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        // The active network is cleared, with the old info kept in up so it can be restored.
        shadowOf(net).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.main_bottom_user)); // the profile waits for the network
        // The network comes back while the tab waits; leaving the tab and showing it again must
        // pick up the pending profile.
        shadowOf(net).setActiveNetworkInfo(up);
        tap(main.findViewById(R.id.main_bottom_home));
        tap(main.findViewById(R.id.main_bottom_user));
        // The sleep lets the request thread finish; the first idle runs its posted callbacks and
        // idleFor then runs any delayed ones.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows((RecyclerView) main.findViewById(R.id.user_like_rv), 3);

        // recreate destroys the activity and builds a new one; the count checks that the fragment
        // manager holds one UserFragment, not a restored one beside a new one.
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int copies = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            copies += f instanceof UserFragment ? 1 : 0;
        }
        assertEquals(1, copies);
        // The liked list fills again in the recreated activity.
        rows((RecyclerView) main.findViewById(R.id.user_like_rv), 3);
    }
}
