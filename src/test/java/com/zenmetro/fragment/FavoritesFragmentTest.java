/*
 * Drives the favourites tab of MainActivity under Robolectric against the StandInServer rule, with
 * LongSeed's larger data served for the whole class so the product list runs past one 20-row page.
 * Each test stores a buyer id in the "Login" preferences and opens the tab through openFavorites.
 * It then advances the main looper by two seconds with afterTheDelay, because the lists stay empty
 * until then. Tests that change data edit standIn.db() before opening the tab. Row texts are read
 * through Lists.text and row counts are checked with rows.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.adapter.favorites.FavoritesProductAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class FavoritesFragmentTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    private MainActivity main;

    /**
     * Runs once before any test, so every test in the class sees LongSeed's extra favourites,
     * shops and buyer instead of the plain seed.
     */
    @BeforeClass
    public static void longSeed() throws Exception {
        LongSeed.use();
    }

    /**
     * Serves the plain seed again once the class is done, so later test classes don't inherit
     * LongSeed's rows.
     */
    @AfterClass
    public static void dropSeed() {
        StandInServer.serveSeed();
    }

    @Test
    public void productTabShowsTheFavouritesAfterItsDelayAndPages() throws Exception {
        openFavorites(1L);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.favorite_product_content_rv);
        // Before the delay has passed, the loading view is shown and the adapter holds no rows.
        assertTrue(main.findViewById(R.id.favorite_product_loading_lv).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
        afterTheDelay();
        rows(list, 20);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("新鲜苹果", text(first, R.id.item_favorites_product_name_tv));
        assertEquals("12.5", text(first, R.id.item_favorites_product_price_tv));
        assertEquals("元", text(first, R.id.item_favorites_product_currency_tv));
        assertEquals("中国/上海", text(first, R.id.item_favorites_product_region_tv));
        // Scrolling to the end asks for the second page, which adds 8 rows to the first 20, giving
        // the 28 counted below.
        scrollToEnd(list);
        rows(list, 28);
        // the product tab reloads from the first page
        tap(main.findViewById(R.id.favorite_top_product));
        afterTheDelay();
        rows(list, 20);
    }

    @Test
    public void shopTabListsTheFavouriteShopsAndARowOpensItsShop() throws Exception {
        openFavorites(1L);
        // The shop tab has its own RecyclerView, which also fills only after the delay.
        tap(main.findViewById(R.id.favorite_top_shop));
        afterTheDelay();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.favorite_shop_content_rv);
        rows(list, 2);
        assertEquals("城市衣橱", text(list.getLayoutManager().findViewByPosition(1), R.id.item_favorites_shop_name_tv));
        tap(list.getLayoutManager().findViewByPosition(1));
        // getNextStartedActivity returns the intent the row tap started; the extras show the shop
        // is addressed by its domain with target type 0.
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("urbanwear", shop.getStringExtra("ShopTarget"));
        assertEquals(0, shop.getIntExtra("TargetType", -1));
    }

    @Test
    public void aFavouriteShopWithoutALogoIsListedWithTheEmptyLogo() throws Exception {
        // The test treats photo key "1" of shops[2] as the logo, so removing it must make the row
        // at position 1 show the HttpUrlConstant.getNullImgShop image.
        standIn.db().getAsJsonArray("shops").get(2).getAsJsonObject().getAsJsonObject("photos").remove("1");
        openFavorites(1L);
        tap(main.findViewById(R.id.favorite_top_shop));
        afterTheDelay();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.favorite_shop_content_rv);
        rows(list, 2);
        View urbanwear = list.getLayoutManager().findViewByPosition(1);
        assertEquals("城市衣橱", text(urbanwear, R.id.item_favorites_shop_name_tv));
        assertTrue(image(urbanwear, R.id.item_favorites_shop_logo_tv).contains(HttpUrlConstant.getNullImgShop));
    }

    @Test
    public void aRowReboundToAProductWithAnUnknownCurrencyTicksThatProduct() throws Exception {
        // Gives products[4] a currency code "XXX"; the row showing that product must still bind
        // and stay tickable.
        standIn.db().getAsJsonArray("products").get(4).getAsJsonObject().addProperty("currency", "XXX");
        openFavorites(1L);
        afterTheDelay();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.favorite_product_content_rv);
        rows(list, 20);
        tap(main.findViewById(R.id.favorite_top_more));
        pickMenuItem(0); // 编辑
        // Binds the view holder of position 0 with the data of position 1, so one view is redrawn
        // for a different product; the region text confirms the new data took hold.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().onBindViewHolder(row, 1);
        assertEquals("中国/北京", text(row.itemView, R.id.item_favorites_product_region_tv));
        tap(row.itemView.findViewById(R.id.item_favorites_product_select_cb));
        // Ticking the rebound checkbox records the id of the product the view now shows, 5, not
        // the id of row 0's product.
        assertEquals(Arrays.asList(5), ((FavoritesProductAdapter) list.getAdapter()).getIds());
    }

    @Test
    public void editDeletesTheTickedFavouritesAndOkLeavesEditMode() throws Exception {
        openFavorites(1L);
        afterTheDelay();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.favorite_product_content_rv);
        rows(list, 20);
        tap(main.findViewById(R.id.favorite_top_more));
        pickMenuItem(0); // 编辑
        // The edit bar appears only after the first item of the more menu is chosen.
        View edit = main.findViewById(R.id.favorite_product_edit_ll);
        assertTrue(edit.isShown());
        View shirt = list.getLayoutManager().findViewByPosition(1);
        assertEquals("纯棉衬衫", text(shirt, R.id.item_favorites_product_name_tv));
        tap(shirt.findViewById(R.id.item_favorites_product_select_cb));
        tap(main.findViewById(R.id.favorites_product_edit_delete_btn));
        // The delete request and the reload finish off the main thread, so the test polls until
        // position 1 holds the product that followed the deleted shirt.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                View second = list.getLayoutManager().findViewByPosition(1);
                return second != null && "智能手机 X".equals(text(second, R.id.item_favorites_product_name_tv));
            }
        });
        rows(list, 20); // the first page again, once the update has been stored
        scrollToEnd(list);
        // 27 rows: the 28 favourites less the one deleted.
        rows(list, 27);
        // OK leaves edit mode, which hides both the edit bar and each row's checkbox.
        tap(main.findViewById(R.id.favorite_top_ok));
        assertFalse(edit.isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.item_favorites_product_select_cb).isShown());

        tap(main.findViewById(R.id.favorite_top_more));
        // The second menu item opens MessageActivity.
        pickMenuItem(1); // 消息
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInAndABuyerWithoutFavouritesIsToldSo() throws Exception {
        // Buyer id -1 makes the product tab put the log-in prompt into its loading text view.
        openFavorites(-1L);
        afterTheDelay();
        TextView prompt = (TextView) main.findViewById(R.id.favorite_product_loading_tv);
        assertTrue(prompt.isShown());
        assertEquals("还没有登录，请登录后查看", prompt.getText().toString());

        // Buyer 2 is the buyer LongSeed adds without favourites; openFavorites replaces main with
        // a new MainActivity built after the new id is stored.
        openFavorites(2L);
        afterTheDelay();
        // Polls because the empty-favourites text shows only once the request for the buyer's
        // favourites has been answered.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.favorite_shop_favorites_null_tv).isShown();
            }
        });
        assertEquals("还没有收藏的商品", ((TextView) main.findViewById(R.id.favorite_shop_favorites_null_tv)).getText().toString());
    }

    private void openFavorites(long buyerId) throws Exception {
        // commit() writes the id synchronously, so it is stored before the activity is built on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                .edit().putLong("BuyerId", buyerId).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the shared text look-ups before tapping the bottom favourites button.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return Zenmetro.I18N_PARAMETER_JSON != null;
            }
        });
        tap(main.findViewById(R.id.main_bottom_favorites));
    }

    private static void afterTheDelay() {
        // idleFor moves the main looper's clock forward two seconds, running every task posted
        // with a delay inside that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
