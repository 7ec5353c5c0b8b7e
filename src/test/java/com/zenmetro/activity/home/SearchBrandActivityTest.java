/*
 * Checks SearchBrandActivity, reached through the search screen's brand entry or built directly
 * with a Keyword extra. It covers paging of brand results, opening a brand's branches or its home
 * screen, its own search box and more menu, and keeping already shown brands when a first-page
 * request fails or returns HTML. It reuses SearchActivityTest's helpers and its enlarged data,
 * which is set once for the class and reset afterwards. bothFirstPages gives the screen's two
 * first-page requests time to answer before each check that depends on a settled list.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.activity.home.SearchActivityTest.fromHome;
import static com.zenmetro.activity.home.SearchActivityTest.pick;
import static com.zenmetro.StandInServer.scrollToEnd;
import static com.zenmetro.activity.home.SearchActivityTest.text;
import static com.zenmetro.activity.home.SearchActivityTest.type;
import static com.zenmetro.activity.home.SearchActivityTest.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.user.SearchHistory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SearchBrandActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @BeforeClass
    public static void moreBrands() throws Exception {
        // The twenty brand copies from serveBigSeed give keyword searches a second page.
        SearchActivityTest.serveBigSeed();
    }

    @AfterClass
    public static void seed() {
        StandInServer.serveSeed();
    }

    @Test
    public void brandsOfTheKeywordPageAndOpenTheirBranchesOrHome() throws Exception {
        SearchActivity search = fromHome();
        type(search, "volt");
        pick(search, 2);
        SearchBrandActivity brands = Robolectric.buildActivity(SearchBrandActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) brands.findViewById(R.id.search_brand_content_rv);
        // The keyword matches 21 brands: 20 on the first page and 1 more after a scroll.
        waitForItems(list, 20);
        assertEquals("伏特线", text(list, 0, R.id.item_search_brand_name_tv));
        assertEquals("手机与音频", text(list, 0, R.id.item_search_brand_desc_tv));
        // Waits for the second first-page answer to land before scrolling, so that the page count
        // is checked against a settled list.
        bothFirstPages();
        scrollToEnd(list);
        waitForItems(list, 21);
        // Scrolls again so that row 20, which the load just appended, is laid out for the tap
        // below.
        scrollToEnd(list);

        // Row 20's into button opens the brand's home screen; 120 is the id that serveBigSeed gave
        // the twentieth copy.
        tap(list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.item_search_brand_into_btn));
        Intent home = shadowOf(brands).getNextStartedActivity();
        assertEquals(BrandHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("120", ((Brand) home.getSerializableExtra("Brand")).getBmID());
        // Tapping the row itself, rather than its button, opens the branches screen for row 19's
        // brand (id 119), and the brand list then finishes.
        tap(list.findViewHolderForAdapterPosition(19).itemView);
        Intent branches = shadowOf(brands).getNextStartedActivity();
        assertEquals(BrandBranchActivity.class.getName(), branches.getComponent().getClassName());
        assertEquals("119", ((Brand) branches.getSerializableExtra("Brand")).getBmID());
        assertTrue(brands.isFinishing());
    }

    @Test
    public void theSearchBoxAndTheMoreMenu() throws Exception {
        SearchActivity search = fromHome();
        pick(search, 2);
        SearchBrandActivity brands = Robolectric.buildActivity(SearchBrandActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) brands.findViewById(R.id.search_brand_content_rv);
        waitForItems(list, 20);
        EditText box = (EditText) brands.findViewById(R.id.search_brand_search_et);
        // The spaces around the keyword are trimmed before searching and saving, so exactly one
        // history row named 'green' exists.
        box.setText(" green ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForItems(list, 1);
        assertEquals("青叶", text(list, 0, R.id.item_search_brand_name_tv));
        assertEquals(1, SearchHistory.where("name=?", "green").find(SearchHistory.class).size());
        // An empty box plus the search button brings back the full first page of 20.
        box.setText("");
        tap(brands.findViewById(R.id.search_brand_search_img_btn));
        waitForItems(list, 20);

        // Entry 1 of the more menu opens messages, and entry 0 finishes the screen.
        pick(brands.findViewById(R.id.search_brand_more_img_btn), 1);
        assertEquals(MessageActivity.class.getName(), shadowOf(brands).getNextStartedActivity().getComponent().getClassName());
        pick(brands.findViewById(R.id.search_brand_more_img_btn), 0);
        assertTrue(brands.isFinishing());
    }

    @Test
    public void aFailedOrNonJsonFirstPageKeepsTheShownBrandsOpenable() throws Exception {
        // Called only for its waits: the translation table, regions and categories must be loaded
        // before the brand screen is built directly.
        SearchActivityTest.home();
        SearchBrandActivity brands = Robolectric.buildActivity(SearchBrandActivity.class,
                new Intent().putExtra("Keyword", "green")).setup().get();
        RecyclerView list = (RecyclerView) brands.findViewById(R.id.search_brand_content_rv);
        waitForItems(list, 1);
        bothFirstPages();
        // stop returns the port, so that the error server and the later restart can bind to the
        // same address the app calls.
        int port = standIn.stop();
        // With nothing listening, this search fails; the single brand already shown must stay.
        tap(brands.findViewById(R.id.search_brand_search_img_btn));
        bothFirstPages();
        // A bare HTTP server on that port answers every path with a 502 HTML page, so a reply
        // reaches the app but its body is not JSON.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        errorPage.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(502, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        errorPage.start();
        tap(brands.findViewById(R.id.search_brand_search_img_btn));
        bothFirstPages();
        errorPage.stop(0);
        // After the restart, tapping row 0 still opens brand 1, which shows that the list kept its
        // earlier row through both failed searches.
        standIn.restart(port);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("1", ((Brand) shadowOf(brands).getNextStartedActivity().getSerializableExtra("Brand")).getBmID());
    }

    /** Lets both first-page answers arrive (the screen asks once for the extra and once on creation). */
    private static void bothFirstPages() throws Exception {
        // The condition turns true once 500 ms of wall-clock time have passed; idleUntil keeps
        // checking it in the meantime.
        final long until = System.currentTimeMillis() + 500;
        idleUntil(new StandInServer.Condition() {
            public boolean holds() {
                return System.currentTimeMillis() > until;
            }
        });
    }
}
