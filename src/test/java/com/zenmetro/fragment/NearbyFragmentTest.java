/*
 * Tests the nearby tab, which lists shops around the device's location, under Robolectric with
 * LongSeed's shops served for the whole class. openNearby plants a GPS fix in the shadow
 * LocationManager, builds MainActivity through a kept controller and opens the tab, so a test can
 * later pause and resume the same activity to make it take a fresh fix. Tests check the distance
 * text, paging from 20 to 40 rows in nearest-first order, the shop and map intents, the category
 * filter and pull-to-refresh. Others cover the tab with no fix and with a failing server, which
 * one test puts on the rule's own port.
 */
package com.zenmetro.fragment;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.image;
import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.StandInServer.pickMenuItem;
import static com.zenmetro.StandInServer.rows;
import static com.zenmetro.StandInServer.scrollToEnd;
import static com.zenmetro.fragment.Lists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.activity.nearby.MapActivity;
import com.zenmetro.activity.nearby.NearbyClassifyActivity;
import com.zenmetro.adapter.nearby.NearbyAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class NearbyFragmentTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /**
     * Kept so a test can drive the lifecycle of the same activity instance after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set by openNearby to the tab's shop list, which the helpers and assertions read.
     */
    private RecyclerView list;

    /**
     * Runs once, so all tests here see LongSeed's 38 extra Shanghai shops and the shop on the
     * prime meridian.
     */
    @BeforeClass
    public static void longSeed() throws Exception {
        LongSeed.use();
    }

    /**
     * Serves the plain seed again so later test classes don't inherit LongSeed's rows.
     */
    @AfterClass
    public static void dropSeed() {
        StandInServer.serveSeed();
    }

    @Test
    public void theShopsAroundTheDeviceShowWithTheirDistancePageAndOpen() throws Exception {
        // The fix is the same centre point LongSeed offsets its mall shops from.
        openNearby(31.2304, 121.4737);
        rows(list, 20);
        nearestFirst();
        View tea = list.getLayoutManager().findViewByPosition(0);
        assertEquals("静安茶舍", text(tea, R.id.item_nearby_shop_name_tv));
        // The teahouse lies at 31.2286, 121.4480 (as the map intent shows): 0.0018 degrees south
        // is about 0.2 km and 0.0257 degrees west at this latitude is about 2.45 km, about 2.45 km
        // in all, printed with two decimals and "Km".
        assertEquals("2.45Km", text(tea, R.id.item_nearby_shop_distance_tv));
        assertEquals("中国", text(tea, R.id.item_nearby_shop_region_tv));

        tap(tea);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("teahouse", shop.getStringExtra("ShopTarget"));
        assertEquals(0, shop.getIntExtra("TargetType", -1));

        tap(tea.findViewById(R.id.item_nearby_shop_map_img_btn));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // A delta of 0 means the extras must equal the shop's coordinates exactly.
        assertEquals(31.2286, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(121.4480, map.getDoubleExtra("longitude", 0), 0);
        // Building MapActivity from the intent checks that the map screen starts with those
        // extras.
        Robolectric.buildActivity(MapActivity.class, map).setup();

        scrollToEnd(list);
        // The second page brings the list to 40 rows, and nearestFirst then checks that the
        // appended page keeps the order.
        rows(list, 40);
        nearestFirst();
    }

    @Test
    public void aFailedFixAsksForNoShops() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off no fix can be had.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_bottom_nearby));
        // The sleep gives any background request time to start before the idle runs its callbacks;
        // the server's log of requests is printed as the failure message.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(standIn.server.asked().toString(), standIn.server.asked().toString().contains("queryShopByMapConditions"));
    }

    @Test
    public void aServerThatKeepsFailingIsAskedOnce() throws Exception {
        openNearby(31.2304, 121.4737);
        rows(list, 20);
        final AtomicInteger asked = new AtomicInteger();
        // stop() frees the rule's port and returns it, and the replacement binds the same address,
        // so the app's requests reach it.
        int port = standIn.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                if (ex.getRequestURI().getPath().endsWith("queryShopByMapConditions.do")) {
                    asked.incrementAndGet();
                }
                // Every path gets HTTP 200 with a resMsg of ERROR, so the app sees an answered but
                // failed request, not a network error.
                byte[] body = "{\"resMsg\":\"ERROR\"}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        failing.start();
        try {
            controller.pause().stop();
            controller.restart().resume(); // a fresh fix asks again
            // Twenty rounds of a 25 ms sleep and an idle, about half a second, give any repeat
            // request time to show in the count; exactly 1 means the app did not ask again after
            // the error.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, asked.get());
        } finally {
            // Stopped in finally even when the assertion fails, so the port is free for the rule's
            // server.
            failing.stop(0);
        }
        controller.pause().stop();
        controller.restart().resume(); // with nothing listening the request fails outright
        // Puts the rule's server back on the port the app's requests go to.
        standIn.restart(port);
    }

    /** The whole list, each page as it comes, runs from the nearest shop to the farthest. */
    private void nearestFirst() {
        List<ShopInfo> shops = ((NearbyAdapter) list.getAdapter()).getShopInfos();
        for (int i = 1; i < shops.size(); i++) {
            assertTrue(shops.get(i - 1).getDistance() <= shops.get(i).getDistance());
        }
    }

    @Test
    public void aCategoryFromTheMoreMenuNarrowsTheListUntilAPullRefreshesIt() throws Exception {
        openNearby(31.2304, 121.4737);
        rows(list, 20);
        tap(main.findViewById(R.id.nearby_top_more_img_btn));
        pickMenuItem(0); // 分类
        // The category screen is started for a result; it is built here from the same intent and
        // its result is handed back with receiveResult, because Robolectric does not route results
        // between activities.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NearbyClassifyActivity.class.getName(), request.intent.getComponent().getClassName());

        Activity classify = Robolectric.buildActivity(NearbyClassifyActivity.class, request.intent).setup().get();
        RecyclerView categories = (RecyclerView) classify.findViewById(R.id.nearby_classify_content_rv);
        assertEquals(3, categories.getAdapter().getItemCount());
        View food = categories.getLayoutManager().findViewByPosition(0);
        assertEquals("食品", text(food, R.id.item_nearby_classify_name_tv));
        tap(food);
        // Tapping a category finishes the picker with the result code and intent that
        // receiveResult passes on.
        assertTrue(classify.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());

        TextView label = (TextView) main.findViewById(R.id.nearby_top_classify_tv);
        assertTrue(label.isShown());
        assertEquals("食品", label.getText().toString());
        // Only the 2 shops in that category remain listed.
        rows(list, 2);

        pullDown((ViewGroup) main.findViewById(R.id.nearby_top_srl));
        // The pull drops the category, hiding its label and reloading the full first page of 20.
        assertFalse(label.isShown());
        rows(list, 20);
    }

    @Test
    public void theMapButtonOfAShopAtAZeroCoordinateSaysItIsNotMarked() throws Exception {
        // The fix is 0.0014 degrees west of the shop LongSeed puts at 51.4779, 0.0, about 0.1 km
        // away, and that shop is the only row returned.
        openNearby(51.4779, -0.0014);
        rows(list, 1);
        tap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_nearby_shop_map_img_btn));
        // A longitude of 0.0 counts as unmarked, so the map button shows this toast and starts no
        // activity.
        assertEquals("掌柜还没有标识坐标", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theTeaHouseRowReboundToAShopWithoutPhotosDropsTheTeaHouseLogo() throws Exception {
        // Strips the photos of every shop except the teahouse, which stays nearest and so sits at
        // position 0.
        for (JsonElement shop : standIn.db().getAsJsonArray("shops")) {
            if (!"teahouse".equals(((JsonObject) shop).get("domain").getAsString())) {
                ((JsonObject) shop).remove("photos");
            }
        }
        openNearby(31.2304, 121.4737);
        rows(list, 20);
        // Binds row 0's holder with position 1's shop, which has no photos, so the teahouse logo
        // must give way to the empty-shop image instead of staying on the reused view.
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertTrue(image(list.getLayoutManager().findViewByPosition(0), R.id.item_nearby_shop_logo_tv).contains(HttpUrlConstant.getNullImgShop));
    }

    private void openNearby(double latitude, double longitude) throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time before it becomes the GPS provider's last known
        // location.
        fix.setTime(System.currentTimeMillis());
        // Enabled explicitly because the tab asks for no shops when the providers are off, as
        // aFailedFixAsksForNoShops shows.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits for the text and category look-ups before opening the tab.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return Zenmetro.I18N_PARAMETER_JSON != null && Zenmetro.classifies != null;
            }
        });
        tap(main.findViewById(R.id.main_bottom_nearby));
        list = (RecyclerView) main.findViewById(R.id.nearby_content_rv);
    }

    /**
     * A finger drags the list's top down by 300 pixels and lets go. Robolectric steps the spinner's
     * animation but draws no frame, so the view's end-of-animation call (which starts the refresh) is
     * made here.
     */
    private static void pullDown(ViewGroup swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down 10 px from the top, moves in 30 steps of 10 px to 310 px and lifts
        // there; each event's time advances with the distance, so the drag has a speed.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 310; y += 10) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, x, 310, 0));
        // Lets Robolectric step the spinner's animation for half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // View.onAnimationEnd is protected, so it is reached by reflection and called on each
        // child except the RecyclerView.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof RecyclerView)) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        // Runs the refresh work posted by the end-of-animation call.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
