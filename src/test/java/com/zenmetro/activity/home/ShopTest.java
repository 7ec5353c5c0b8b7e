/*
 * Tests the shop screens against StandInServer's data: the storefront grid and its tabs, the news
 * and event screens, paging and failed pages, favourites, the map, logo and QR zoom, in-shop
 * search, introduction and contact, more menus and refusals. Each test starts the app through
 * Screens.startApp and opens ShopActivity by domain with TargetType 0, often after editing
 * standIn.db() so that the running server serves altered rows. The grid's first item is a header,
 * so expected counts read as 1 plus the number of products or events. check taps a tab button
 * inside that header, and Screens.item lays the list out before returning a row.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.image;
import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.activity.home.Screens.item;
import static com.zenmetro.activity.home.Screens.list;
import static com.zenmetro.activity.home.Screens.next;
import static com.zenmetro.activity.home.Screens.open;
import static com.zenmetro.StandInServer.pickMenuItem;
import static com.zenmetro.activity.home.Screens.startApp;
import static com.zenmetro.activity.home.Screens.text;
import static com.zenmetro.StandInServer.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.nearby.MapActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.view.TopBar;
import com.zenmetro.view.ZoomImageDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ShopTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** Opens a shop as the home, search and nearby screens do (by domain) and waits for its grid. */
    private ShopActivity shop(MainActivity main, String domain, int items) throws Exception {
        // Built straight from an intent instead of by tapping through home, with the same domain
        // and TargetType extras that other screens send.
        ShopActivity shop = open(ShopActivity.class, new Intent(main, ShopActivity.class)
                .putExtra("ShopTarget", domain).putExtra("TargetType", 0));
        // Waits for the header plus the items, so callers pass 1 + the expected product count.
        list(shop, R.id.home_shop_content_rv, items);
        return shop;
    }

    private static void check(Activity shop, int id) {
        // The tab buttons sit in the header row at position 0, so that row is laid out before
        // performClick; the idle afterwards runs the tab switch.
        item((RecyclerView) shop.findViewById(R.id.home_shop_content_rv), 0).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storefrontShowsTheShopAndItsProductsAndOpensOne() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        assertEquals("鲜果坊", text(shop, R.id.home_shop_name_tv));
        assertEquals(2, ((ViewPager) shop.findViewById(R.id.header_home_shop_show_viewpager)).getAdapter().getCount());
        RecyclerView grid = (RecyclerView) shop.findViewById(R.id.home_shop_content_rv);
        assertEquals("新鲜苹果", text(item(grid, 1), R.id.item_shop_home_product_name_tv));
        assertEquals("8.0", text(item(grid, 2), R.id.item_shop_home_product_price_tv));
        tap(item(grid, 2));
        assertEquals(2, shadowOf(shop).getNextStartedActivity().getIntExtra("productID", -1));
    }

    /** The running stand-in's product at that index (1 is freshmart's spinach, listed second). */
    private JsonObject product(int index) throws Exception {
        // db() is the data the server is serving now, so edits made before a screen opens are what
        // that screen loads.
        return standIn.db().getAsJsonArray("products").get(index).getAsJsonObject();
    }

    /** Freshmart's events (its news) as the running stand-in serves them. */
    private JsonArray events() throws Exception {
        return standIn.db().getAsJsonArray("shops").get(0).getAsJsonObject().getAsJsonArray("events");
    }

    private static RecyclerView news(ShopActivity shop) throws Exception {
        // Switches to the news tab and waits for the header plus freshmart's two events.
        check(shop, R.id.home_shop_dynamic_rb);
        return list(shop, R.id.home_shop_content_rv, 1 + 2);
    }

    @Test
    public void aProductWhosePhotoNameHoldsACommaIsListed() throws Exception {
        // Photo key "2" holds a product's list photos; a comma inside the file name must not stop
        // the spinach row from listing with its name.
        product(1).getAsJsonObject("photos").getAsJsonArray("2").set(0, new JsonPrimitive("list,2.png"));
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        assertEquals("有机菠菜", text(item((RecyclerView) shop.findViewById(R.id.home_shop_content_rv), 2), R.id.item_shop_home_product_name_tv));
    }

    @Test
    public void aRowReboundToAProductWithAnUnknownCurrencyShowsNoCurrency() throws Exception {
        // XXX has no currency entry; rebinding the first product's row with position 2's spinach
        // must blank the currency view instead of keeping the apple's currency.
        product(1).addProperty("currency", "XXX");
        RecyclerView grid = (RecyclerView) shop(startApp(false), "freshmart", 1 + 2).findViewById(R.id.home_shop_content_rv);
        View row = item(grid, 1);
        grid.getAdapter().onBindViewHolder(grid.findViewHolderForAdapterPosition(1), 2);
        assertEquals("", text(row, R.id.item_shop_home_product_currency_tv));
    }

    @Test
    public void newsOfAnEventWithoutAMainPhotoIsListed() throws Exception {
        // Only the main photo key "1" is removed, and the event must still list with its date.
        events().get(0).getAsJsonObject().getAsJsonObject("photos").remove("1");
        RecyclerView news = news(shop(startApp(false), "freshmart", 1 + 2));
        assertEquals("2024-05-01", text(item(news, 1), R.id.item_shop_dynamic_list_shop_date_tv));
    }

    @Test
    public void aNewsRowReboundToAnEventWithoutPhotosDropsTheLastPhoto() throws Exception {
        // Row 1 is rebound with the second event, which has no photos at all, so the first event's
        // photo must not stay on that row.
        events().get(1).getAsJsonObject().remove("photos");
        RecyclerView news = news(shop(startApp(false), "freshmart", 1 + 2));
        View row = item(news, 1);
        news.getAdapter().onBindViewHolder(news.findViewHolderForAdapterPosition(1), 2);
        assertFalse(image(row, R.id.item_shop_dynamic_list_main_sdv).contains("event_1.png"));
    }

    @Test
    public void anEventsProductWithoutAListPhotoShowsTheEmptyImage() throws Exception {
        // Spinach loses its list photos; after opening the first event, row 1 rebound with spinach
        // must fall back to the empty-image URL.
        product(1).getAsJsonObject("photos").remove("2");
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        tap(item(news(shop), 1));
        RecyclerView products = list(next(shop, ShopDynamicActivity.class), R.id.shop_dynamic_content_rv, 1 + 2);
        View row = item(products, 1);
        products.getAdapter().onBindViewHolder(products.findViewHolderForAdapterPosition(1), 2);
        assertTrue(image(row, R.id.item_shop_dynamic_photo_sdv).contains(HttpUrlConstant.getNullImgPro));
    }

    /** Adds copies of freshmart's spinach (category 蔬菜) to the running stand-in's products. */
    private void moreSpinach(int copies) throws Exception {
        // Copies take all of spinach's fields, with ids counted up from 100; for example, 25
        // copies get ids 100 to 124.
        JsonArray products = standIn.db().getAsJsonArray("products");
        for (int i = 0; i < copies; i++) {
            JsonObject copy = products.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("productID", 100 + i);
            products.add(copy);
        }
    }

    @Test
    public void allProductsTabPagesThroughTheShopsProducts() throws Exception {
        moreSpinach(25);
        // 25 copies give freshmart 27 products, and the home tab's first page shows 20.
        final ShopActivity shop = shop(startApp(false), "freshmart", 1 + 20);
        check(shop, R.id.home_shop_all_product_rb);
        // The all-products tab also starts with 20; scrolling loads the other 7 (1 + 27), and
        // going back home resets the grid to 20.
        scrollToEnd(list(shop, R.id.home_shop_content_rv, 1 + 20));
        list(shop, R.id.home_shop_content_rv, 1 + 27);
        check(shop, R.id.home_shop_home_rb);
        list(shop, R.id.home_shop_content_rv, 1 + 20);
    }

    @Test
    public void aCategoryReturnsToTheShopWithItsProductsAndPages() throws Exception {
        // 21 copies make 22 spinach rows in its category: 20 arrive first and 2 more after
        // scrolling, while the apple is left out.
        moreSpinach(21);
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 20);
        tap(shop.findViewById(R.id.home_shop_product_classify_rb));
        // The category screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent request = shadowOf(shop).getNextStartedActivityForResult().intent;
        ShopProductClassifyActivity classify = open(ShopProductClassifyActivity.class, request);
        RecyclerView categories = list(classify, R.id.shop_product_classify_content_rv, 2);
        assertEquals("蔬菜", text(item(categories, 1), R.id.item_shop_product_classify_name_tv));
        tap(item(categories, 1));
        assertTrue(classify.isFinishing());
        // The two activities are built separately, so the category screen's result intent is
        // handed to the shop with receiveResult.
        shadowOf(shop).receiveResult(request, Activity.RESULT_OK, shadowOf(classify).getResultIntent());
        final RecyclerView grid = (RecyclerView) shop.findViewById(R.id.home_shop_content_rv);
        // The grid already held 21 items before the result arrived, so the wait checks that row 1
        // has turned into spinach instead of counting items.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return "有机菠菜".equals(text(item(grid, 1), R.id.item_shop_home_product_name_tv));
            }
        });
        assertEquals(1 + 20, grid.getAdapter().getItemCount());
        scrollToEnd(grid);
        list(shop, R.id.home_shop_content_rv, 1 + 22);
    }

    @Test
    public void newsListsEventsAndAnEventOpensItsProducts() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        check(shop, R.id.home_shop_dynamic_rb);
        RecyclerView news = list(shop, R.id.home_shop_content_rv, 1 + 2);
        // Row 2 is the second event; tapping row 1 opens the first event with its two-photo
        // carousel and two products.
        assertEquals("2024-06-15", text(item(news, 2), R.id.item_shop_dynamic_list_shop_date_tv));
        tap(item(news, 1));
        ShopDynamicActivity event = next(shop, ShopDynamicActivity.class);
        RecyclerView products = list(event, R.id.shop_dynamic_content_rv, 1 + 2);
        assertEquals("五一水果节，全场八折", text(event, R.id.header_shop_dynamic_dynamic_name_tv).trim());
        assertEquals(2, ((ViewPager) event.findViewById(R.id.header_shop_dynamic_carousel_vp)).getAdapter().getCount());
        assertEquals("新鲜苹果", text(item(products, 1), R.id.item_shop_dynamic_product_name_tv));
        tap(item(products, 1));
        assertEquals(1, shadowOf(event).getNextStartedActivity().getIntExtra("productID", -1));
    }

    /** A tall screen, so that the event's header alone shows whole and a scroll at the end asks for a page. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void eventProductsPageOnAfterAFailedPageAndAFailedFirstPageLoadsNoLaterOne() throws Exception {
        // 43 copies with ids 100 to 142 are added after "1,2" to the first event's productIDs,
        // which gives it 45 products.
        moreSpinach(43);
        JsonObject db = standIn.db();
        StringBuilder ids = new StringBuilder("1,2");
        for (int id = 100; id < 143; id++) {
            ids.append(",").append(id);
        }
        db.getAsJsonArray("shops").get(0).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject()
                .addProperty("productIDs", ids.toString());
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 20);
        check(shop, R.id.home_shop_dynamic_rb);
        tap(item(list(shop, R.id.home_shop_content_rv, 1 + 2), 1));
        Intent intent = shadowOf(shop).getNextStartedActivity();

        // With the server down, the event's first page fails with the network toast; restarting
        // with db keeps the edited data.
        int port = standIn.stop();
        ShopDynamicActivity failed = open(ShopDynamicActivity.class, intent);
        awaitToast("亲，网络不给力，请稍后再试");
        standIn.restart(port, db);
        RecyclerView none = (RecyclerView) failed.findViewById(R.id.shop_dynamic_content_rv);
        // Scrolling the screen whose first page failed must not fetch a later page, so its list
        // stays at the single header.
        none.smoothScrollBy(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShopDynamicActivity event = open(ShopDynamicActivity.class, intent);
        // A fresh event screen loads the first 20 products.
        RecyclerView products = list(event, R.id.shop_dynamic_content_rv, 1 + 20);
        assertEquals(1, none.getAdapter().getItemCount());

        // The second page fails while the server is down; ShadowToast.reset is needed because the
        // same toast text has already been seen.
        port = standIn.stop();
        ShadowToast.reset();
        scrollToEnd(products);
        awaitToast("亲，网络不给力，请稍后再试");
        standIn.restart(port, db);
        // item scrolls to position 0, so the next scrollToEnd starts from the top again; the
        // retried page must then bring the list to 40 products.
        item(products, 0);
        scrollToEnd(products);
        list(event, R.id.shop_dynamic_content_rv, 1 + 40);
    }

    @Test
    public void favouriteTogglesAndTheStandInKeepsTheList() throws Exception {
        // Logged in as buyer 1, whose collected shops start as "3,1", so freshmart (id 1) starts
        // as collected.
        ShopActivity shop = shop(startApp(true), "freshmart", 1 + 2);
        final View favourite = shop.findViewById(R.id.home_shop_top_right_favorites_ll);
        String[] labels = {"收藏", "已收藏", "收藏"};
        String[] lists = {"3", "3,1", "3"};
        awaitLabel(shop, "已收藏");
        // Each tap toggles the shop, and after each label change the buyer's list is checked: "3"
        // after removing, "3,1" after adding back, and "3" again.
        for (int i = 0; i < labels.length; i++) {
            tap(favourite);
            awaitLabel(shop, labels[i]);
            assertEquals(lists[i], Buyer.getInstance().getCollShopIDs());
        }
        int port = standIn.stop();
        // With the server down the toggle fails with a toast, and the button stays clickable for
        // another try.
        tap(favourite);
        awaitToast("亲，网络不给力，请稍后再试");
        assertTrue(favourite.isClickable());
        standIn.restart(port);
    }

    @Test
    public void anotherCollectedShopWhoseIdHoldsThisOnesDigitsLeavesItUncollected() throws Exception {
        // The collected id "11" contains freshmart's digit 1 but is another shop, so freshmart
        // must start uncollected; adding appends ",1" and removing leaves exactly "11".
        standIn.db().getAsJsonArray("buyers").get(0).getAsJsonObject().addProperty("collShopIDs", "11");
        ShopActivity shop = shop(startApp(true), "freshmart", 1 + 2);
        // Waits until the buyer's collected list has loaded before the label is read, so that the
        // uncollected label is not just the state before loading.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return "11".equals(Buyer.getInstance().getCollShopIDs());
            }
        });
        assertEquals("收藏", text(shop, R.id.home_shop_top_right_favorites_tv));
        String[] labels = {"已收藏", "收藏"};
        String[] lists = {"11,1", "11"};
        for (int i = 0; i < labels.length; i++) {
            tap(shop.findViewById(R.id.home_shop_top_right_favorites_ll));
            awaitLabel(shop, labels[i]);
            assertEquals(lists[i], Buyer.getInstance().getCollShopIDs());
        }
    }

    private static void awaitLabel(final Activity activity, final String label) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return label.equals(text(activity, R.id.home_shop_top_right_favorites_tv));
            }
        });
    }

    @Test
    public void mapOpensAtTheShopsCoordinates() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        tap(shop.findViewById(R.id.home_shop_top_right_map_ll));
        Intent map = shadowOf(shop).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Coordinates come from freshmart's data and are compared within 1e-9.
        assertEquals(31.2215, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(121.5447, map.getDoubleExtra("longitude", 0), 1e-9);
        // Opening the map with these extras must not make it finish straight away.
        assertTrue(!open(MapActivity.class, map).isFinishing());
    }

    @Test
    public void logoAndQrCodeZoomOnTheShopAndItsSearchScreen() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        assertZooms(shop, shop.findViewById(R.id.header_home_shop_logo_sdv), "HomeShopLOGO");
        assertZooms(shop, shop.findViewById(R.id.home_shop_qrcode_sdv), "HomeShopQRCode");
        ShopSearchProductActivity search = search(shop, "");
        assertZooms(search, search.findViewById(R.id.header_home_shop_search_product_logo_sdv), "HomeShopLOGO");
        assertZooms(search, search.findViewById(R.id.home_shop_search_product_qrcode_sdv), "HomeShopQRCode");
    }

    private static void assertZooms(FragmentActivity activity, View image, String tag) {
        tap(image);
        // The dialog is looked up by its fragment tag in the activity's support fragment manager,
        // and it must be a zoom dialog that is showing.
        DialogFragment zoom = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(zoom instanceof ZoomImageDialogFragment && zoom.getDialog().isShowing());
        zoom.dismiss();
        // Idling after the dismiss lets the fragment removal complete, so that the next zoom can
        // add its tag again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theZoomAndSearchDialogsOutliveARecreatedShop() throws Exception {
        MainActivity main = startApp(false);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, new Intent(main, ShopActivity.class)
                .putExtra("ShopTarget", "freshmart").putExtra("TargetType", 0)).setup();
        list(shop.get(), R.id.home_shop_content_rv, 1 + 2);
        tap(shop.get().findViewById(R.id.header_home_shop_logo_sdv));
        // recreate tears down and rebuilds the activity, and the zoom dialog must come back under
        // its tag, still showing.
        shop.recreate();
        DialogFragment zoom = (DialogFragment) shop.get().getSupportFragmentManager().findFragmentByTag("HomeShopLOGO");
        assertTrue(zoom.getDialog().isShowing());
        zoom.dismiss();
        list(shop.get(), R.id.home_shop_content_rv, 1 + 2);
        tap(shop.get().findViewById(R.id.home_shop_top_mid_search_ll));
        shop.recreate();
        // The restored search dialog's button must still start the product search with freshmart's
        // ShopInfo from the rebuilt activity.
        DialogFragment dialog = (DialogFragment) shop.get().getSupportFragmentManager().findFragmentByTag("ShopSearchDialogFragment");
        tap(dialog.getDialog().findViewById(R.id.dialog_fragment_shop_search_search_img_btn));
        assertEquals("freshmart", ((ShopInfo) shadowOf(shop.get()).getNextStartedActivity().getSerializableExtra("Shopinfo")).getDomain());
    }

    private static ShopSearchProductActivity search(ShopActivity shop, String keyword) {
        tap(shop.findViewById(R.id.home_shop_top_mid_search_ll));
        // The dialog shows inside the shop, so it is found by tag rather than as a new activity.
        DialogFragment dialog = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("ShopSearchDialogFragment");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_fragment_shop_search_search_et)).setText(keyword);
        tap(dialog.getDialog().findViewById(R.id.dialog_fragment_shop_search_search_img_btn));
        return next(shop, ShopSearchProductActivity.class);
    }

    @Test
    public void searchInTheShopListsMatchesAndOpensOne() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        ShopSearchProductActivity search = search(shop, "菠菜");
        // Two header rows come before the one match, so 2 + 1 items are awaited and the spinach
        // row sits at position 2.
        RecyclerView results = list(search, R.id.shop_search_product_content_rv, 2 + 1);
        assertEquals("鲜果坊", text(search, R.id.home_shop_search_product_name_tv));
        tap(item(results, 2));
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("productID", -1));
    }

    @Test
    public void introductionAndContactShowTheShopsDetails() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        tap(shop.findViewById(R.id.home_shop_introduction_btn));
        ShopIntroductionActivity intro = next(shop, ShopIntroductionActivity.class);
        assertEquals("鲜果坊", text(intro, R.id.shop_introduction_name_tv));
        LinearLayout content = (LinearLayout) intro.findViewById(R.id.shop_introduction_content_ll);
        // The introduction's content holds the description paragraph plus one more child.
        assertEquals("每日直送的新鲜水果和蔬菜。", ((TextView) content.getChildAt(0)).getText().toString().trim());
        assertEquals(1 + 1, content.getChildCount());
        tap(shop.findViewById(R.id.home_shop_contact_seller_btn));
        ShopContactSellerActivity contact = next(shop, ShopContactSellerActivity.class);
        assertEquals("鲜果坊", text(contact, R.id.shop_contact_seller_name_tv));
        assertEquals("021-55501001", text(contact, R.id.shop_contact_seller_tel_tv));
        assertEquals("浦东新区", text(contact, R.id.shop_contact_seller_region_tv));

        // The fourth shop row, which the next lines open as tokyodigital, loses its photos; both
        // detail screens must then be given an empty ShopMainPhoto string.
        standIn.db().getAsJsonArray("shops").get(3).getAsJsonObject().remove("photos");
        shop = shop(startApp(false), "tokyodigital", 1 + 2);
        tap(shop.findViewById(R.id.home_shop_introduction_btn));
        assertEquals("", shadowOf(shop).getNextStartedActivity().getStringExtra("ShopMainPhoto"));
        tap(shop.findViewById(R.id.home_shop_contact_seller_btn));
        assertEquals("", shadowOf(shop).getNextStartedActivity().getStringExtra("ShopMainPhoto"));
    }

    @Test
    public void moreMenusOpenHomeOrMessages() throws Exception {
        ShopActivity shop = shop(startApp(false), "freshmart", 1 + 2);
        tap(shop.findViewById(R.id.home_shop_introduction_btn));
        ShopIntroductionActivity intro = next(shop, ShopIntroductionActivity.class);
        // The top bar's right-hand area opens the more menu: entry 0 starts MainActivity and
        // finishes the introduction.
        tap(((TopBar) intro.findViewById(R.id.view_topbar)).getmRightLinearLayout());
        pickMenuItem(0);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        tap(shop.findViewById(R.id.home_shop_contact_seller_btn));
        ShopContactSellerActivity contact = next(shop, ShopContactSellerActivity.class);
        tap(((TopBar) contact.findViewById(R.id.view_topbar)).getmRightLinearLayout());
        // In the contact screen's menu, entry 1 opens messages.
        pickMenuItem(1);
        assertEquals(MessageActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        ShopSearchProductActivity search = search(shop, "");
        tap(search.findViewById(R.id.shop_search_product_more_img_btn));
        pickMenuItem(0);
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownShopLoggedOutFavouriteAndMissingCoordinatesAreRefused() throws Exception {
        MainActivity main = startApp(false);
        ShopActivity unknown = open(ShopActivity.class, new Intent(main, ShopActivity.class)
                .putExtra("ShopTarget", "nosuchshop").putExtra("TargetType", 0));
        // An unknown domain shows a not-found toast and finishes the shop screen.
        awaitToast("您访问的店铺不存在");
        assertTrue(unknown.isFinishing());

        // An event screen started without extras finishes at once.
        assertTrue(open(ShopDynamicActivity.class, new Intent(main, ShopDynamicActivity.class)).isFinishing());

        ShopActivity shop = shop(main, "tokyodigital", 1 + 2);
        tap(shop.findViewById(R.id.home_shop_top_right_map_ll));
        // tokyodigital has no coordinates, so the map button refuses with a toast instead of
        // starting the map.
        assertEquals("掌柜还没有标识坐标", ShadowToast.getTextOfLatestToast());
        View favourite = shop.findViewById(R.id.home_shop_top_right_favorites_ll);
        tap(favourite);
        // While logged out, the favourite button refuses with a toast; after setBuyID the same tap
        // collects the shop.
        assertEquals("收藏失败，请登录", ShadowToast.getTextOfLatestToast());
        Buyer.getInstance().setBuyID(1L);
        tap(favourite);
        awaitLabel(shop, "已收藏");
    }

    private static void awaitToast(final String text) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // Only the latest toast is compared, so a wait for a text already shown once needs
                // ShadowToast.reset first.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
