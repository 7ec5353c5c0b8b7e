package com.zenmetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmetro.entity.user.Buyer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import market.MarketServer;

/**
 * Starts the stand-in backend and points the app's http://market.example/ at it through the JVM proxy setting. The
 * process-wide state a run of the app leaves behind (the chosen tab, the buyer) goes before and after each test.
 */
public class StandInServer extends ExternalResource {

    public MarketServer server;

    @Override
    protected void before() throws Throwable {
        leaveTheApp();
        server = MarketServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
        leaveTheApp();
    }

    private static void leaveTheApp() {
        MainActivity.selectId = R.id.main_bottom_home;
        Buyer.setBuyer(null);
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.holds());
    }

    /** The stand-in's seed data (stubs/market/seed.json), for a test class to enlarge and hand to serve(). */
    public static JsonObject seed() throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/market/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Makes the stand-ins started from now on serve that data, kept in target/NAME.json. */
    public static void serve(JsonObject db, String name) throws IOException {
        File file = new File("target", name + ".json");
        Files.write(file.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("market.seed", file.getPath());
    }

    /** Back to the stand-in's own seed. */
    public static void serveSeed() {
        System.clearProperty("market.seed");
    }

    /** Waits until the list holds that many rows. */
    public static void rows(final RecyclerView list, final int count) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Swipes the list up until its last row shows, and lets it come to rest there. */
    public static void scrollToEnd(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        for (int i = 0; i < 100 && (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || rows.findLastCompletelyVisibleItemPosition() != last); i++) {
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollToPosition(last);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A tap as a user makes it: the click, then the main looper runs (ButterKnife re-enables clicks through it). */
    public static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry at that position of the popup menu shown last. */
    public static void pickMenuItem(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> menu = (AdapterView<?>) (content instanceof AdapterView ? content : ((ViewGroup) content).getChildAt(0));
        menu.performItemClick(menu.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the stand-in, so that requests fail, and returns its port for restart. */
    public int stop() {
        int port = server.port();
        server.stop();
        return port;
    }

    /** Lets the failed requests' answers arrive, then starts the stand-in again on that port, serving what is served now. */
    public void restart(int port) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server = MarketServer.start(port);
    }

    /** The same, serving that data. */
    public void restart(int port, JsonObject db) throws Exception {
        serve(db, "restart");
        restart(port);
        serveSeed();
    }

    /** The running stand-in's data; what a test changes here is served from then on. */
    public JsonObject db() throws Exception {
        Field db = MarketServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JsonObject) db.get(server);
    }

    /** What the image view with that id in the row was last set to show (its controller names the address). */
    public static String image(View row, int id) {
        return String.valueOf(((SimpleDraweeView) row.findViewById(id)).getController());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
