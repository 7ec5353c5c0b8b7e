/*
 * Tests that one `HomeJson` parser turns inline JSON into home-screen objects: carousel slides,
 * home sections, region and category trees, shop categories, and maps of product and shop lists.
 * The tests run under Robolectric, which supplies Android framework classes on the JVM. Several
 * results depend on the static `Zenmetro.SYSTEM_CURRENT_LANGUAGE`, which is shared global state.
 * So each test that relies on it sets it to "zh" itself instead of relying on test order.
 */
package com.zenmetro.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.entity.home.ClassifyFromShop;
import com.zenmetro.entity.home.Home;
import com.zenmetro.entity.home.HomeCarousel;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.home.ShopInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeJsonTest {

    /**
     * JUnit 4 builds a new test-class instance for every test method, so each test gets its own
     * parser.
     */
    private final HomeJson json = new HomeJson();

    @Test
    public void carouselReadsTheCurrentLanguageOnly() throws Exception {
        // The carousel input is keyed by language, with both "en" and "zh" lists. Only the "zh"
        // slide must come back: "a.png", with targetType "1" read as the integer 1 and targetID
        // "7" kept as text.
        Zenmetro.SYSTEM_CURRENT_LANGUAGE = "zh";
        List<HomeCarousel> slides = json.parseHomeCarouselJson((
                "{\"en\":[{\"photoName\":\"e.png\",\"targetType\":\"0\",\"targetID\":\"x\"}],"
                        + "\"zh\":[{\"photoName\":\"a.png\",\"targetType\":\"1\",\"targetID\":\"7\"}]}").getBytes());
        assertEquals(1, slides.size());
        assertEquals("a.png", slides.get(0).getPhotoName());
        assertEquals(1, (int) slides.get(0).getTargetType());
        assertEquals("7", slides.get(0).getTargetId());

        // Two edge cases must yield an empty list, not null: a language key whose value is an
        // empty string instead of an array, and a map that lacks the current language altogether.
        assertTrue(json.parseHomeCarouselJson("{\"zh\":\"\"}".getBytes()).isEmpty());
        assertTrue(json.parseHomeCarouselJson("{\"en\":[]}".getBytes()).isEmpty());
    }

    @Test
    public void homeContentTakesTheTextOfTheCurrentLanguageWhenThereIsOne() throws Exception {
        Zenmetro.SYSTEM_CURRENT_LANGUAGE = "zh";
        // Covers three content entries. The first has "zh" and "en" text, the second only "en",
        // and the third has no text object at all.
        List<Home> homes = json.parseHomeJson(("[{\"type\":\"2\",\"content\":["
                + "{\"photoName\":\"p\",\"targetType\":\"0\",\"targetID\":\"shop1\",\"text\":{\"zh\":\"店\",\"en\":\"shop\"}},"
                + "{\"photoName\":\"q\",\"targetType\":\"1\",\"targetID\":\"3\",\"text\":{\"en\":\"only\"}},"
                + "{\"photoName\":\"r\",\"targetType\":\"2\",\"targetID\":\"9\"}]}]").getBytes());
        // The section type arrives as the string "2" and is expected as the integer 2.
        assertEquals(2, (int) homes.get(0).getType());
        assertEquals(3, homes.get(0).getHomeContents().size());
        assertEquals("店", homes.get(0).getHomeContents().get(0).getDescriptionInfo());
        // With no "zh" text the description stays null; it does not fall back to the "en" value.
        assertNull(homes.get(0).getHomeContents().get(1).getDescriptionInfo());
        assertEquals("9", homes.get(0).getHomeContents().get(2).getTargetID());
    }

    @Test
    public void regionAndCategoryTreesKeepEveryLevel() throws Exception {
        // Regions come from a `JSONArray` rather than bytes and nest three levels. A node without
        // "children", such as "JAP", must report null children rather than an empty list.
        List<Region> regions = json.parseAllRegions(new JSONArray(
                "[{\"text\":\"CHI\",\"children\":[{\"text\":\"SHA_CHI\",\"children\":[{\"text\":\"SHA_CHI_JIA\"}]}]},{\"text\":\"JAP\"}]"));
        assertEquals(2, regions.size());
        assertEquals("SHA_CHI_JIA", regions.get(0).getChildren().get(0).getChildren().get(0).getText());
        assertNull(regions.get(1).getChildren());

        // Categories nest through "subs" and carry their label in "description". The third level
        // must still be reachable.
        List<Classify> classifies = json.parseClassifyJson(
                "[{\"description\":\"LV0_A\",\"subs\":[{\"description\":\"LV1_B\",\"subs\":[{\"description\":\"LV2_C\"}]}]}]".getBytes());
        assertEquals("LV2_C", classifies.get(0).getClassifies().get(0).getClassifies().get(0).getDescription());
    }

    @Test
    public void shopCategoriesKeepOnlyTheCurrentLocale() throws Exception {
        Zenmetro.SYSTEM_CURRENT_LANGUAGE = "zh";
        // Of the two category entries, only the one whose locale matches the current language
        // ("zh") may remain under the "Classify" key.
        Map<String, Object> result = json.parseShopProductClassifyJson(("{\"resMsg\":\"0\",\"root\":[{\"categoryFromShopExtends\":["
                + "{\"locale\":\"en\",\"id\":\"bad\",\"categoryName\":\"Tea\"},"
                + "{\"locale\":\"zh\",\"id\":4,\"categoryName\":\"茶\"}]}]}").getBytes());
        @SuppressWarnings("unchecked")
        List<ClassifyFromShop> classifies = (List<ClassifyFromShop>) result.get("Classify");
        assertEquals(1, classifies.get(0).getClassifyFromShopExtendses().size());
        assertEquals("茶", classifies.get(0).getClassifyFromShopExtendses().get(0).getCategoryName());
        // With resMsg "1" and a null root, the map must have no "Classify" entry at all.
        assertFalse(json.parseShopProductClassifyJson("{\"resMsg\":\"1\",\"root\":null}".getBytes()).containsKey("Classify"));
    }

    @Test
    public void productAndShopListsCarryTheirExtendsAndOptionalCounts() throws Exception {
        Map<String, Object> products = json.parseShopProductFromIdsJson(("{\"resMsg\":\"0\",\"totalCount\":12,\"root\":["
                + "{\"productID\":5,\"productInfoExtends\":[{\"locale\":\"zh\"}]},{\"productID\":6,\"productInfoExtends\":null}]}").getBytes());
        // `assertEquals(Object, Object)` boxes 12 as an `Integer`, so the parser must store
        // totalCount as an `Integer`; a `Long` 12 would fail.
        assertEquals(12, products.get("totalCount"));
        @SuppressWarnings("unchecked")
        List<ProductInfo> infos = (List<ProductInfo>) products.get("ProductInfo");
        assertEquals(1, infos.get(0).getProductInfoExtends().size());
        // An explicit null productInfoExtends must come back as a null list, not an empty one.
        assertNull(infos.get(1).getProductInfoExtends());
        // When the input has no totalCount, the key must be absent rather than zero.
        assertFalse(json.parseShopProductFromIdsJson("{\"resMsg\":\"0\",\"root\":[]}".getBytes()).containsKey("totalCount"));

        Map<String, Object> shops = json.parseShopInfoByShopIdsJson(
                "{\"root\":[{\"shopExtends\":[{\"locale\":\"zh\"},{\"locale\":\"en\"}]}]}".getBytes());
        // The input carries no resMsg, so none may appear in the result.
        assertFalse(shops.containsKey("resMsg"));
        @SuppressWarnings("unchecked")
        List<ShopInfo> shopInfos = (List<ShopInfo>) shops.get("ShopInfo");
        // Unlike shop categories, shop extends keep both locales.
        assertEquals(2, shopInfos.get(0).getShopExtendses().size());
        assertFalse(json.parseShopInfoByShopIdsJson("{\"resMsg\":\"0\",\"root\":null}".getBytes()).containsKey("ShopInfo"));

        // Without a root, parseShopInfoJson still reports resMsg "1" and leaves out the "shopInfo"
        // key. The next assertion checks that an explicit null root behaves the same.
        Map<String, Object> missing = json.parseShopInfoJson("{\"resMsg\":\"1\"}".getBytes());
        assertEquals("1", missing.get("resMsg"));
        assertFalse(missing.containsKey("shopInfo"));
        assertEquals("1", json.parseShopInfoJson("{\"resMsg\":\"1\",\"root\":null}".getBytes()).get("resMsg"));
    }
}
