/*
 * Exercises SearchActivity against StandInServer's data: keyword searches for shops, products and
 * brands through the search button's popup menu, paging, the region drawer, entry from categories
 * and regions, remembered keywords and re-bound rows. Before the class runs, the server gets
 * twenty extra shops and brands so that lists have a second page. After the class, the plain seed
 * is served again for later classes. Most tests enter through fromHome, which first waits for the
 * home tab's shared look-ups. Several static helpers here are reused by SearchBrandActivityTest.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.pickMenuItem;
import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.StandInServer.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.user.SearchHistory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SearchActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @BeforeClass
    public static void moreShopsAndBrands() throws Exception {
        // Runs once for the whole class, so every test here sees the enlarged shop and brand
        // tables.
        serveBigSeed();
    }

    @AfterClass
    public static void seed() {
        // Serves the plain seed again so that test classes run later do not see the twenty extra
        // rows per table.
        StandInServer.serveSeed();
    }

    @Test
    public void aKeywordFindsShopsAndProductsThatOpenAndHandsBrandsOn() throws Exception {
        SearchActivity search = fromHome();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        type(search, "tea");
        // Menu entry 0 searches shops; this keyword matches a single shop.
        pick(search, 0);
        waitForItems(list, 1);
        assertEquals("静安茶舍", text(list, 0, R.id.item_search_shop_name_tv));
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent shop = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("teahouse", shop.getStringExtra("ShopTarget"));
        // TargetType 0 pairs with a ShopTarget that holds the shop's domain, the same way ShopTest
        // opens shops.
        assertEquals(0, shop.getIntExtra("TargetType", -1));

        // Entry 1 switches the same list to products, which are laid out as a two-column grid.
        pick(search, 1);
        waitForItems(list, 2);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("明前绿茶", text(list, 0, R.id.item_search_product_name_tv));
        // Row 0 was read but row 1 is tapped, so productID 4 belongs to the second product in the
        // results.
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent product = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(4, product.getIntExtra("productID", -1));

        // Entry 2 does not fill the list: it hands the typed keyword to SearchBrandActivity and
        // the search screen finishes.
        pick(search, 2);
        Intent brand = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchBrandActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("tea", brand.getStringExtra("Keyword"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyKeywordFindsEverythingAPageAtATime() throws Exception {
        SearchActivity search = fromHome();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        // With no keyword, the shop search matches every shop: the first page shows 20, and
        // scrolling to the end loads the rest, for 26 in all.
        pick(search, 0);
        waitForItems(list, 20);
        scrollToEnd(list);
        waitForItems(list, 26);
        pick(search, 1);
        // Switching to products replaces the shop pages with the first page of products, which
        // holds 10.
        waitForItems(list, 10);
    }

    @Test
    public void aRegionPickedInTheDrawerLabelsTheBarAndNarrowsTheNextSearch() throws Exception {
        SearchActivity search = fromHome();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        DrawerLayout drawer = (DrawerLayout) search.findViewById(R.id.search_drawer_dl);
        // The region area of the top bar opens the left drawer; settle steps its slide by hand so
        // that isDrawerOpen reports the finished state.
        tap(search.findViewById(R.id.view_search_topbar_region_ll));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        View tree = search.findViewById(R.id.search_drawer_ll);
        assertNotNull(row(tree, "日本"));
        assertNotNull(row(tree, "美国"));
        // Branches open through the icon beside each label, not the label itself: first the
        // country, then the city, and then the district row is tapped.
        tap(((View) find(tree, "中国").getParent()).findViewById(R.id.item_region_select_iv));
        tap(((View) find(tree, "上海").getParent()).findViewById(R.id.item_region_select_iv));
        tap(row(tree, "浦东新区"));
        settle(drawer);
        // Picking a district closes the drawer and writes the district's name into the top bar.
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("浦东新区", ((TextView) search.findViewById(R.id.view_search_topbar_region_tv)).getText().toString());
        // The next searches are narrowed to that district: one shop, and then two products.
        pick(search, 0);
        waitForItems(list, 1);
        assertEquals("鲜果坊", text(list, 0, R.id.item_search_shop_name_tv));
        pick(search, 1);
        waitForItems(list, 2);
    }

    @Test
    public void aCategoryOrARegionOpensWithItsResults() throws Exception {
        MainActivity main = home();
        tap(main.findViewById(R.id.header_home_menu_classify));
        ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView categories = (RecyclerView) classify.findViewById(R.id.classify_sub_category_rv);
        // Tapping position 4 of the sub-category grid starts the search with that category's
        // results already loading, so no menu pick is needed before waiting.
        tap(categories.findViewHolderForAdapterPosition(4).itemView);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(classify).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        waitForItems(list, 2);
        assertEquals("高山乌龙", text(list, 1, R.id.item_search_product_name_tv));

        tap(main.findViewById(R.id.header_home_menu_region));
        RegionActivity region = Robolectric.buildActivity(RegionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Tapping a country's row, rather than its expand icon, starts the search for the whole
        // country, and the bar shows the country's name.
        tap(row(region.getWindow().getDecorView(), "日本"));
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(region).getNextStartedActivity()).setup().get();
        list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        waitForItems(list, 2);
        assertEquals("日本", ((TextView) search.findViewById(R.id.view_search_topbar_region_tv)).getText().toString());
        assertEquals("东京数码", text(list, 0, R.id.item_search_shop_name_tv));
    }

    @Test
    public void keywordsAreRememberedCountedAndListedForTheNextSearch() throws Exception {
        SearchActivity search = fromHome();
        // ' tea ' must count as 'tea' and the empty keyword must not be saved, which leaves 'tea'
        // with a count of 2 and two history rows in all.
        for (String keyword : new String[]{"tea", " tea ", "", "apple"}) {
            type(search, keyword);
            pick(search, 0);
        }
        assertEquals(2, SearchHistory.where("name=?", "tea").find(SearchHistory.class).get(0).getCount());

        // A fresh search screen with an empty box lists the saved keywords in the same
        // RecyclerView; tapping the second row copies its keyword into the box.
        search = fromHome();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("tea", text(list, 0, R.id.item_search_history_keyword_tv));
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("apple", ((EditText) search.findViewById(R.id.view_search_topbar_search_et)).getText().toString());
    }

    @Test
    public void aNewSearchReplacesTheResultsEvenWhenNothingMatches() throws Exception {
        SearchActivity search = fromHome();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        type(search, "tea");
        pick(search, 1);
        waitForItems(list, 2);
        type(search, "no such thing");
        pick(search, 1);
        // A search with no matches must empty the list rather than leave the two products from
        // before.
        waitForItems(list, 0);
    }

    @Test
    public void aProductRowReboundToAProductWithoutANameShowsNoName() throws Exception {
        // Edits the running server's data before the search loads it: the second product loses its
        // zh productName.
        standIn.db().getAsJsonArray("products").get(1).getAsJsonObject().getAsJsonObject("extends").getAsJsonObject("zh").remove("productName");
        SearchActivity search = fromHome();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        pick(search, 1);
        waitForItems(list, 10);
        // Binds the holder at position 0 with position 1's product, which has no name; the name
        // view must become empty rather than keep the text from the earlier bind.
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals("", text(list, 0, R.id.item_search_product_name_tv));
    }

    /** The user's way in: the home tab's search bar, once the home tab has loaded the shared look-ups. */
    static SearchActivity fromHome() throws Exception {
        MainActivity main = home();
        // The search screen is built from the intent MainActivity started, so it gets whatever
        // extras the home tab's search bar sets.
        tap(main.findViewById(R.id.home_top_menu_mid_search_ll));
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    public static MainActivity home() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the translation table, regions and categories are non-null and the header's
        // classify button exists; later taps on that button and on the region button depend on all
        // of these.
        idleUntil(new StandInServer.Condition() {
            public boolean holds() {
                return Zenmetro.I18N_PARAMETER_JSON != null && Zenmetro.REGIONS != null && Zenmetro.classifies != null
                        && main.findViewById(R.id.header_home_menu_classify) != null;
            }
        });
        return main;
    }

    static void type(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.view_search_topbar_search_et)).setText(keyword);
    }

    /** The clickable row that shows the text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        // Unlike Screens.tapText, this climbs by isClickable rather than by click listeners, and
        // it returns null when no view shows the text.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Runs the drawer's slide to its end (nothing draws here, so the animation is stepped by hand). */
    public static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms give 800 ms of main-looper time, each followed by computeScroll so
        // that the drawer's scroller advances.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static View find(View root, String text) {
        // The match is exact and untrimmed, with no visibility check, so hidden views match too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the search button's menu and taps its entry (0 shop, 1 product, 2 brand). */
    static void pick(SearchActivity search, int item) {
        pick(search.findViewById(R.id.view_search_topbar_search_img_btn), item);
    }

    /** Taps the button that opens a popup menu, then the menu's entry. */
    public static void pick(View button, int item) {
        // The popup only exists after the tap opens it; pickMenuItem then chooses the entry by its
        // index in that menu.
        tap(button);
        pickMenuItem(item);
    }

    static void waitForItems(RecyclerView list, int count) throws Exception {
        // After rows sees the count, a further 100 ms idle lets queued layout run, so that holders
        // exist for the lookups that follow.
        StandInServer.rows(list, count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // read only positions already on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The stand-in's data with 20 more shops and brands, so that lists have a second page. */
    static void serveBigSeed() throws Exception {
        // Each table gets 20 deep copies of its last row, with ids 101 to 120 and that row's
        // domain plus the loop number; for example, the twentieth copy has id 120.
        JsonObject db = StandInServer.seed();
        for (String table : new String[]{"shops", "brands"}) {
            JsonArray rows = db.getAsJsonArray(table);
            JsonObject last = rows.get(rows.size() - 1).getAsJsonObject();
            for (int i = 1; i <= 20; i++) {
                JsonObject copy = last.deepCopy();
                copy.addProperty(table.equals("shops") ? "shopID" : "bmID", 100 + i);
                copy.addProperty("domain", last.get("domain").getAsString() + i);
                rows.add(copy);
            }
        }
        // Serves the changed data under its own name; seed() in the AfterClass hook serves the
        // plain seed again.
        StandInServer.serve(db, "search-seed");
    }
}
