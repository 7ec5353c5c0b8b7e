/*
 * Exercises the product screen and its parts against data served by StandInServer, using the
 * screen helpers imported from Screens. Tests open ProductActivity with an int "productID" extra
 * and wait until the description shows, since the product loads asynchronously. Some tests first
 * edit the rule's data through standIn.db(), before the screen is opened, so the edit is in place
 * when the screen loads it. The cases cover the main page, recreation, the options popup, the
 * delivery drawer, favourites kept in the Buyer singleton's comma-separated id list, a dialog
 * outliving recreation, and refusals. startApp is passed true in the tests where favouriting
 * succeeds and false where it is refused.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static com.zenmetro.activity.home.Screens.findText;
import static com.zenmetro.activity.home.Screens.list;
import static com.zenmetro.activity.home.Screens.next;
import static com.zenmetro.activity.home.Screens.open;
import static com.zenmetro.activity.home.Screens.startApp;
import static com.zenmetro.activity.home.Screens.tapText;
import static com.zenmetro.activity.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.google.gson.Gson;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.view.ProductDialogFragment;
import com.zenmetro.fragment.home.ProductDetailsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ProductTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** Opens a product as the shop, search and home screens do (an int "productID") and waits for its name. */
    private static ProductActivity product(MainActivity main, int id) throws Exception {
        final ProductActivity product = open(ProductActivity.class, new Intent(main, ProductActivity.class).putExtra("productID", id));
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // A non-empty description is taken as the sign that the product response has been
                // bound to the page.
                return !text(product, R.id.home_product_description_tv).isEmpty();
            }
        });
        return product;
    }

    private static void awaitText(final View root, final int id, final String expected) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // Compares exactly with expected.equals, so a label that only contains the
                // expected text does not end the wait.
                return expected.equals(text(root, id));
            }
        });
    }

    @Test
    public void productPageShowsPhotosPriceDetailsAndReviews() throws Exception {
        ProductActivity product = product(startApp(false), 5);
        assertEquals("纯棉衬衫", text(product, R.id.home_product_description_tv));
        assertEquals("129.0", text(product, R.id.home_product_price_tv));
        assertEquals("元", text(product, R.id.home_product_currency_tv));
        assertEquals(3, ((ViewPager) product.findViewById(R.id.home_product_photo_vp)).getAdapter().getCount());
        // Idling lets the details fragment add its content before the details layout's children
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout details = (LinearLayout) product.findViewById(R.id.home_product_details_content_ll);
        assertNotNull(findText(details, "透气舒适。"));
        // Two children are expected; the recreation test checks the same count, so a second copy
        // of the details would show up there.
        assertEquals(1 + 1, details.getChildCount());
        // Tapping the 评价 tab moves the comment pager to page 1, where a product without reviews
        // shows 暂无评价.
        tapText(product.findViewById(R.id.home_product_tabs), "评价");
        assertEquals(1, ((ViewPager) product.findViewById(R.id.home_product_comment_nsvp)).getCurrentItem());
        assertNotNull(findText(product.getWindow().getDecorView(), "暂无评价"));
    }

    @Test
    public void aTurnedProductPageShowsItsDetailsOnce() throws Exception {
        MainActivity main = startApp(false);
        // The controller is kept so the same screen can be recreated once its product has loaded.
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class,
                new Intent(main, ProductActivity.class).putExtra("productID", 5)).setup();
        awaitText(controller.get().getWindow().getDecorView(), R.id.home_product_description_tv, "纯棉衬衫");
        ProductActivity product = controller.recreate().get();
        awaitText(product.getWindow().getDecorView(), R.id.home_product_description_tv, "纯棉衬衫");
        shadowOf(Looper.getMainLooper()).idle();
        // Only ProductDetailsFragment instances are counted; exactly one means recreation restored
        // the fragment without adding another.
        int copies = 0;
        for (Fragment f : product.getSupportFragmentManager().getFragments()) {
            copies += f instanceof ProductDetailsFragment ? 1 : 0;
        }
        assertEquals(1, copies);
        LinearLayout details = (LinearLayout) product.findViewById(R.id.home_product_details_content_ll);
        assertNotNull(findText(details, "透气舒适。"));
        assertEquals(1 + 1, details.getChildCount());
    }

    @Test
    public void optionsPopupPicksAnOptionAndAQuantityWithinStock() throws Exception {
        JsonObject noSizes = new JsonObject();
        noSizes.addProperty("key", "PROP_SIZE");
        noSizes.add("values", new JsonArray());
        // An empty PROP_SIZE option is added to the product at index 6, which is opened below as
        // id 7; the select line then names only 颜色, so the empty size option yields no choice
        // there.
        standIn.db().getAsJsonArray("products").get(6).getAsJsonObject().getAsJsonArray("props").add(noSizes);
        ProductActivity product = product(startApp(false), 7);
        tap(product.findViewById(R.id.home_product_buy_parameters_rl));
        // The options sheet is a PopupWindow, found through the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = popup.getContentView();
        assertEquals("价格：69800.0", text(sheet, R.id.home_product_popupwindow_price_tv));
        assertEquals("库存：5", text(sheet, R.id.home_product_popupwindow_stock_tv));
        assertEquals("选择： 颜色-黑色 ", text(sheet, R.id.home_product_popupwindow_select_tv));
        // The first child of the option area is the 颜色 row; its second child holds the tags, of
        // which the first starts selected.
        ViewGroup tags = (ViewGroup) ((ViewGroup) ((ViewGroup) sheet.findViewById(R.id.home_product_popupwindow_addview_ll)).getChildAt(0)).getChildAt(1);
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.getChildAt(0).isSelected());
        tap(tags.getChildAt(1));
        // Selection is single-choice: tapping the second tag selects it and clears the first.
        assertTrue(tags.getChildAt(1).isSelected() && !tags.getChildAt(0).isSelected());
        View minus = sheet.findViewById(R.id.home_product_popupwindow_subtract_count_btn);
        View plus = sheet.findViewById(R.id.home_product_popupwindow_add_count_btn);
        tap(minus);
        tap(minus);
        assertEquals("0", text(sheet, R.id.home_product_popupwindow_count_btn));
        // Six plus taps starting from 0 end at 5, the stock shown as 库存：5, so the count cannot
        // pass the stock.
        for (int i = 0; i < 6; i++) {
            tap(plus);
        }
        assertEquals("5", text(sheet, R.id.home_product_popupwindow_count_btn));
        tap(sheet.findViewById(R.id.home_product_popupwindow_addtocart_btn));
        assertEquals("该功能正在升级", ShadowToast.getTextOfLatestToast());
        tap(sheet.findViewById(R.id.home_product_popupwindow_cancel_imgbtn));
        assertFalse(popup.isShowing());
        // After the popup closes, the page's parameter line shows the tag picked in it, 白色, in
        // place of the 黑色 first shown as the selection.
        assertEquals("已选择：颜色-白色 ", text(product, R.id.home_product_buy_parameters_tv));
    }

    @Test
    public void deliveryDrawerListsTheTemplatesRegionsAndShowsThePick() throws Exception {
        ProductActivity product = product(startApp(false), 1);
        DrawerLayout drawer = (DrawerLayout) product.findViewById(R.id.home_product_drawer_layout);
        // Tapping the distribution row opens the right-hand drawer, whose slide only finishes once
        // slide has run it.
        tap(product.findViewById(R.id.home_product_distribution_rl));
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        View regions = product.findViewById(R.id.home_product_sliding_menu_ll);
        assertNotNull(findText(regions, "上海"));
        // Picking 北京 closes the drawer and writes the region into the page's 配送至 line.
        tapText(regions, "北京");
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals("配送至： 北京", text(product, R.id.home_product_distribution_tv));
    }

    /** Lets the drawer's slide run: it advances each time the drawer is drawn. */
    private static void slide(DrawerLayout drawer) {
        // Robolectric does not draw, so computeScroll is called by hand after each 20 ms; 60 steps
        // give the slide 1.2 seconds of looper time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void favouriteTogglesAndTheShopOpens() throws Exception {
        ProductActivity product = product(startApp(true), 1);
        View page = product.getWindow().getDecorView();
        View favourite = product.findViewById(R.id.home_product_favorite_ll);
        // The signed-in buyer starts with this product marked, so the first tap removes it and the
        // next adds it back.
        awaitText(page, R.id.home_product_favorite_tv, "已收藏");
        String[] labels = {"收藏", "已收藏", "收藏"};
        String[] lists = {"5,7", "5,7,1", "5,7"};
        for (int i = 0; i < labels.length; i++) {
            tap(favourite);
            awaitText(page, R.id.home_product_favorite_tv, labels[i]);
            // Buyer.getInstance() holds the ids as a comma-separated string: removing 1 leaves
            // "5,7", adding it appends to give "5,7,1".
            assertEquals(lists[i], Buyer.getInstance().getCollProductIDs());
        }
        tap(product.findViewById(R.id.home_product_shop_ll));
        ShopActivity shop = next(product, ShopActivity.class);
        list(shop, R.id.home_shop_content_rv, 1 + 2);
        assertEquals("鲜果坊", text(shop, R.id.home_shop_name_tv));
    }

    @Test
    public void theProductDialogOutlivesARecreatedScreen() throws Exception {
        startApp(false);
        // A plain screen hosts it: ProductActivity's own fragments are another matter.
        ActivityController<MessageActivity> host = Robolectric.buildActivity(MessageActivity.class).setup();
        // The dialog gets a ProductInfo with only price and stock and an empty option map, and is
        // shown under a tag so it can be found after recreation.
        new ProductDialogFragment(host.get(), new Gson().fromJson("{\"price\":8.0,\"stock\":5}", ProductInfo.class),
                new HashMap<String, ArrayList<String>>()).show(host.get().getSupportFragmentManager(), "ProductDialogFragment");
        // DialogFragment.show commits asynchronously, so the looper is idled to add the fragment
        // before the host is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        DialogFragment dialog = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("ProductDialogFragment");
        // The restored dialog, found by the same tag, shows 价格：8.0 again, so its content was
        // rebuilt after recreation.
        assertEquals("价格：8.0", text(dialog.getDialog().getWindow().getDecorView(), R.id.home_product_popupwindow_price_tv));
    }

    @Test
    public void anotherFavouriteWhoseIdHoldsThisOnesDigitsLeavesItUnmarked() throws Exception {
        // The buyer's list becomes "11": the string contains the digit 1, but product 1 must still
        // read as not favourited, so ids have to match whole.
        standIn.db().getAsJsonArray("buyers").get(0).getAsJsonObject().addProperty("collProductIDs", "11");
        ProductActivity product = product(startApp(true), 1);
        // Waits until the Buyer singleton holds the edited list, so the label is read only after
        // the buyer's data has loaded.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return "11".equals(Buyer.getInstance().getCollProductIDs());
            }
        });
        View page = product.getWindow().getDecorView();
        assertEquals("收藏", text(page, R.id.home_product_favorite_tv));
        String[] labels = {"已收藏", "收藏"};
        // Adding product 1 appends it to give "11,1", and removing it leaves "11" with the other
        // entry intact.
        String[] lists = {"11,1", "11"};
        for (int i = 0; i < labels.length; i++) {
            tap(product.findViewById(R.id.home_product_favorite_ll));
            awaitText(page, R.id.home_product_favorite_tv, labels[i]);
            assertEquals(lists[i], Buyer.getInstance().getCollProductIDs());
        }
    }

    @Test
    public void unknownOrMissingProductAndLoggedOutFavouriteAreRefused() throws Exception {
        MainActivity main = startApp(false);
        open(ProductActivity.class, new Intent(main, ProductActivity.class).putExtra("productID", 999));
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // Id 999 is not in the served data; the refusal toast comes after the server's
                // reply, so it is polled for.
                return "您访问的商品不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toast record keeps the next check from seeing the toast just asserted.
        ShadowToast.reset();
        // The key "productId" differs in case and carries a String, so the screen gets no int
        // "productID" and refuses at once, with no waiting.
        open(ProductActivity.class, new Intent(main, ProductActivity.class).putExtra("productId", "1"));
        assertEquals("您访问的商品不存在", ShadowToast.getTextOfLatestToast());
        ProductActivity product = product(main, 2);
        tap(product.findViewById(R.id.home_product_favorite_ll));
        // With no signed-in buyer, the favourite tap is refused with a login prompt.
        assertEquals("收藏失败，请登录", ShadowToast.getTextOfLatestToast());
        tap(product.findViewById(R.id.home_product_addtocart_btn));
        assertEquals("该功能正在升级", ShadowToast.getTextOfLatestToast());
    }
}
