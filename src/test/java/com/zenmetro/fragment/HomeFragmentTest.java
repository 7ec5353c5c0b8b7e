/*
 * Checks the home tab of MainActivity against the StandInServer rule's seed: the header carousel,
 * the tile list, the shared look-ups kept in Zenmetro, and which activity each shortcut, slide and
 * tile opens. openHome builds the activity and polls until the adapters and the static look-ups
 * are set, since they arrive after setup returns. open taps a view and hands back the started
 * intent so its extras can be checked. tile and page bring a list position or a carousel page onto
 * the screen before it is tapped or rebound.
 */
package com.zenmetro.fragment;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.home.BrandActivity;
import com.zenmetro.activity.home.BrandBranchActivity;
import com.zenmetro.activity.home.ClassifyActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.activity.home.ProductActivity;
import com.zenmetro.activity.home.QRCodeScannerActivity;
import com.zenmetro.activity.home.RegionActivity;
import com.zenmetro.activity.home.SearchActivity;
import com.zenmetro.activity.home.ShopActivity;
import com.zenmetro.adapter.home.HomeCarouselAdapter;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HomeFragmentTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** The main screen as the user first sees it: the home tab filled from the stand-in, the shared look-ups loaded. */
    public static MainActivity openHome() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // All of these must hold together; waiting on the adapters alone could let a test
                // read Zenmetro before its look-ups are loaded.
                RecyclerView content = (RecyclerView) main.findViewById(R.id.home_content_rv);
                ViewPager carousel = (ViewPager) main.findViewById(R.id.header_home_announcement_vp);
                return content.getAdapter() != null && carousel != null && carousel.getAdapter() != null
                        && Zenmetro.I18N_PARAMETER_JSON != null && Zenmetro.classifies != null && Zenmetro.REGIONS != null;
            }
        });
        return main;
    }

    /** Taps the view and returns the activity it starts. */
    public static Intent open(MainActivity main, View view, Class<?> expected) {
        tap(view);
        // getNextStartedActivity yields the intent this tap started; if the tap started nothing it
        // returns null and the next line throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsTheServedCarouselAndTilesAndLoadsTheSharedLookUps() throws Exception {
        MainActivity main = openHome();
        // the stand-in's Chinese carousel has three slides; the header, a tile per shop and product, one in-row carousel
        assertEquals(3, ((ViewPager) main.findViewById(R.id.header_home_announcement_vp)).getAdapter().getCount());
        assertEquals(1 + 2 + 1 + 3, ((RecyclerView) main.findViewById(R.id.home_content_rv)).getAdapter().getItemCount());
        // The first region's text is a key into I18N_PARAMETER_JSON, and under the zh qualifier
        // that key resolves to the asserted name, so the two look-ups agree.
        assertEquals("中国", Zenmetro.I18N_PARAMETER_JSON.getString(Zenmetro.REGIONS.get(0).getText()));
        assertTrue(Zenmetro.classifies.get(0).getClassifies().size() > 0);
    }

    @Test
    public void theShortcutsSearchBarAndQrButtonOpenTheirScreens() throws Exception {
        MainActivity main = openHome();
        open(main, main.findViewById(R.id.header_home_menu_classify), ClassifyActivity.class);
        open(main, main.findViewById(R.id.header_home_menu_message), MessageActivity.class);
        open(main, main.findViewById(R.id.header_home_menu_region), RegionActivity.class);
        open(main, main.findViewById(R.id.header_home_menu_brand), BrandActivity.class);
        open(main, main.findViewById(R.id.home_top_menu_mid_search_ll), SearchActivity.class);
        open(main, main.findViewById(R.id.home_top_menu_right_qrcode_imgbtn), QRCodeScannerActivity.class);
    }

    @Test
    public void carouselSlidesAndTilesOpenTheirShopProductOrBrand() throws Exception {
        MainActivity main = openHome();
        HomeCarouselAdapter slides = (HomeCarouselAdapter) ((ViewPager) main.findViewById(R.id.header_home_announcement_vp)).getAdapter();
        // Slides 0, 1 and 2 open a shop by its domain, a product by its id, and
        // BrandBranchActivity with a serialized Brand whose id is "3".
        assertEquals("freshmart", open(main, slides.getCurrentSDV(0), ShopActivity.class).getStringExtra("ShopTarget"));
        assertEquals(5, open(main, slides.getCurrentSDV(1), ProductActivity.class).getIntExtra("productID", -1));
        Brand brand = (Brand) open(main, slides.getCurrentSDV(2), BrandBranchActivity.class).getSerializableExtra("Brand");
        assertEquals("3", brand.getBmID());

        assertEquals("urbanwear", open(main, tile(main, 2), ShopActivity.class).getStringExtra("ShopTarget"));
        assertEquals(7, open(main, tile(main, 6), ProductActivity.class).getIntExtra("productID", -1));
        // Position 3 is the tile holding an in-row carousel; its pages 3 and 4 open a shop and a
        // product.
        ViewPager row = (ViewPager) tile(main, 3).findViewById(R.id.item_home_photo_vp);
        assertEquals("teahouse", open(main, page(row, 3), ShopActivity.class).getStringExtra("ShopTarget"));
        assertEquals(3, open(main, page(row, 4), ProductActivity.class).getIntExtra("productID", -1));
    }

    @Test
    public void theCarouselRowReboundToASingleImageShowsTheImage() throws Exception {
        MainActivity main = openHome();
        RecyclerView content = (RecyclerView) main.findViewById(R.id.home_content_rv);
        View row = tile(main, 3);
        // Binds row 3's holder with position 2's data, a tile with a single image, so the row must
        // switch to the SimpleDraweeView and hide its pager.
        content.getAdapter().onBindViewHolder(content.findViewHolderForAdapterPosition(3), 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_home_photo_sdv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_home_photo_vp).getVisibility());
    }

    private static View tile(MainActivity main, int position) {
        RecyclerView content = (RecyclerView) main.findViewById(R.id.home_content_rv);
        // scrollToPosition only requests a layout; the idle runs it, so the holder exists and
        // findViewHolderForAdapterPosition doesn't return null for a position that was off screen.
        content.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return content.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View page(ViewPager pager, int position) {
        // false skips the smooth scroll, so the page is current as soon as the idle has run.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's horizontal
            // scroll; other children are neighbouring pages the pager keeps laid out.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // No child lines up with the scroll, so the page never reached the screen.
        throw new AssertionError("page " + position + " not shown");
    }
}
