/*
 * Turns home-screen responses, given as raw bytes or org.json arrays, into entity objects:
 * carousel items, home sections, nested regions and categories, and shop and product details. Each
 * body is decoded to text and walked with org.json. Leaf objects are mapped with Gson, and then
 * nested arrays such as children, subs, productInfoExtends and shopExtends are parsed by hand and
 * set on their parent. Language-specific data is chosen by the shared
 * Zenmetro.SYSTEM_CURRENT_LANGUAGE value as it stands at call time. The shop and product methods
 * return a map with resMsg plus, when root is not null, a list or object under a fixed key that
 * callers must cast.
 */
package com.zenmetro.json;

import com.google.gson.Gson;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.entity.home.ClassifyFromShop;
import com.zenmetro.entity.home.ClassifyFromShopExtends;
import com.zenmetro.entity.home.Home;
import com.zenmetro.entity.home.HomeCarousel;
import com.zenmetro.entity.home.HomeContent;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ProductInfoExtends;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是主页内容的Json解析类
 * @see JSONObject 要解析的内容
 *
 */
public class HomeJson {

    /**
     * 获取轮播图的Json数据
     * @param bytes 将得到的数据流，传递给本参数
     * @return 解析完毕后的数据
     * @throws JSONException
     */
    public List<HomeCarousel> parseHomeCarouselJson(byte[] bytes) throws JSONException {
        List<HomeCarousel> homeCarousels = new ArrayList<HomeCarousel>();
        // The bytes are decoded with the platform default charset, and a body that is not a JSON
        // object makes the constructor throw JSONException.
        JSONObject homeCarouselJO = new JSONObject(new String(bytes));
        String language = Zenmetro.SYSTEM_CURRENT_LANGUAGE;//获得目前系统语言
        // An absent key, a JSON null or an empty string for the current language gives an empty
        // list, not null; any other value must be an array, or getJSONArray below throws.
        if (homeCarouselJO.isNull(language) || "".equals(homeCarouselJO.getString(language))) {//如果目前系统语言没有条目
            return homeCarousels;
        }

        JSONArray languageJA = homeCarouselJO.getJSONArray(language);
        for (int i = 0; i < languageJA.length(); i++) {
            JSONObject languageJO = languageJA.getJSONObject(i);
            HomeCarousel homeCarousel = new HomeCarousel();
            // Every item is tagged with the language key it was read from, not with a value taken
            // from the item itself.
            homeCarousel.setCountryName(language);
            homeCarousel.setPhotoName(languageJO.getString("photoName"));
            // targetType is read as text and converted, so "2" becomes 2, while non-numeric text
            // throws NumberFormatException rather than JSONException.
            homeCarousel.setTargetType(Integer.valueOf(languageJO.getString("targetType")));
            homeCarousel.setTargetId(languageJO.getString("targetID"));
            homeCarousels.add(homeCarousel);
        }
        return homeCarousels;
    }

    /**
     * 获取主页内容的Json数据
     * @param bytes 将得到的数据流，传递给本参数
     * @return 解析完毕后的数据
     * @throws JSONException
     */
    public List<Home> parseHomeJson(byte[] bytes) throws JSONException {
        // The body must be a top-level JSON array in which each element is one home section with a
        // numeric type and a content array.
        JSONArray homeJA = new JSONArray(new String(bytes));
        List<Home> list;
        if (homeJA != null) {
            list = new ArrayList<Home>();
            for (int i = 0; i < homeJA.length(); i++) {
                JSONObject homeJO = homeJA.getJSONObject(i);
                Home home = new Home();
                home.setType(Integer.valueOf(homeJO.getString("type")));
                List<HomeContent> homeContents = new ArrayList<HomeContent>();
                // content is required on every section, and a missing key throws and aborts the
                // whole parse, so no partial list is returned.
                JSONArray homeContentJA = homeJO.getJSONArray("content");
                for (int j = 0; j < homeContentJA.length(); j++) {
                    JSONObject homeContentJO = homeContentJA.getJSONObject(j);
                    HomeContent homeContent = new HomeContent();
                    homeContent.setPhotoName(homeContentJO.getString("photoName"));
                    homeContent.setTargetType(Integer.valueOf(homeContentJO.getString("targetType")));
                    homeContent.setTargetID(homeContentJO.getString("targetID"));
                    // With text {"en":"Sale"} and current language "en", the description becomes
                    // "Sale"; a missing text object, or no entry for the current language, leaves
                    // it unset.
                    if ((homeContentJO != null) && !homeContentJO.isNull("text")) {
                        JSONObject des = homeContentJO.getJSONObject("text");
                        if ((des != null) && (!des.isNull(Zenmetro.SYSTEM_CURRENT_LANGUAGE))) {
                            homeContent.setDescriptionInfo(des.getString(Zenmetro.SYSTEM_CURRENT_LANGUAGE));
                        }
                    }
                    homeContents.add(homeContent);
                }
                home.setHomeContents(homeContents);
                list.add(home);
            }
        } else
            list = null;
        return list;
    }

    /**
     * 获取所有国家的Json信息
     * @param allRegionsJA 获取所有的国家JSON解析对象
     * @return 所有的国家
     * @throws JSONException
     */
    public List<Region> parseAllRegions(JSONArray allRegionsJA) throws JSONException {
        // Regions are added in input order, and each region's children stay nested under it rather
        // than being flattened into this list.
        List<Region> result = new ArrayList<Region>();
        recursionRegion(allRegionsJA, result);
        return result;
    }

    /**
     * 根据递归获得所有国家
     * @param allRegionsJA 所有国家的JSON解析对象
     * @param result 传递给本参数，在具体的递归里面被赋值
     * @throws JSONException
     */
    private void recursionRegion(JSONArray allRegionsJA, List<Region> result) throws JSONException {
        for (int i = 0; i < allRegionsJA.length(); i++) {
            JSONObject childrenJO = allRegionsJA.getJSONObject(i);
            // Gson maps the element's fields first, and any children array is then replaced by a
            // list built through the same recursion, so the recursion depth equals the nesting
            // depth.
            Region region = new Gson().fromJson(childrenJO.toString(), Region.class);
            // has is true even for an explicit JSON null, and in that case getJSONArray throws
            // JSONException.
            if (childrenJO.has("children")) {
                List<Region> childrenRegions = new ArrayList<Region>();
                recursionRegion(childrenJO.getJSONArray("children"), childrenRegions);

                region.setChildren(childrenRegions);
            }
            result.add(region);
        }
    }

    /**
     * 获得所有分类的JSON信息
     * @param bytes 获得的所有分类的JSON信息
     * @return 所有分类的JSON信息
     * @throws JSONException
     */
    public List<Classify> parseClassifyJson(byte[] bytes) throws JSONException {
        List<Classify> result = new ArrayList<Classify>();
        // This uses the same scheme as regions but keyed on subs: a parent with two subs yields
        // one element whose classifies list holds two.
        JSONArray resultJA =  new JSONArray(new String(bytes));
        recursionClassify(resultJA, result);
        return result;
    }

    /**
     * 根据递归方法获得所有的分类
     * @param subsJA 所有分类的JSON解析对象
     * @param classifies 传递给本参数，在递归里面被赋值
     * @throws JSONException
     */
    private void recursionClassify(JSONArray subsJA, List<Classify> classifies) throws JSONException {
        for (int i = 0; i < subsJA.length(); i++) {
            JSONObject subsJO = subsJA.getJSONObject(i);
            // Leaves without subs keep whatever Gson assigned to classifies, because setClassifies
            // is not called for them.
            Classify classify = new Gson().fromJson(subsJO.toString(), Classify.class);
            if (subsJO.has("subs")) {
                List<Classify> subClassifies = new ArrayList<Classify>();
                recursionClassify(subsJO.getJSONArray("subs"), subClassifies);

                classify.setClassifies(subClassifies);
            }
            classifies.add(classify);
        }
    }

    /**
     * 将ProductInfo的Json对象转换成ProductInfo对象
     * @param  proJO ProductInfo的Json对象
     * @return 将ProductInfo的Json对象转换之后的ProductInfo对象
     * @throws JSONException
     * @throws ParseException
     */
    public ProductInfo parseProductInfo(JSONObject proJO) throws JSONException, ParseException {
        ProductInfo productInfo;
        // A null input returns null instead of throwing, so callers that pass optional objects
        // must check the result.
        if (proJO == null) {
            productInfo = null;
        } else {
            productInfo = new Gson().fromJson(proJO.toString(), ProductInfo.class);
            // Both checks are needed, because has alone is true for an explicit JSON null, which
            // would make getJSONArray throw.
            if ((proJO.has("productInfoExtends")) && (!proJO.isNull("productInfoExtends"))) {
                List<ProductInfoExtends> pros = new ArrayList<ProductInfoExtends>();
                JSONArray prosJA = proJO.getJSONArray("productInfoExtends");
                for (int i = 0; i < prosJA.length(); i++) {
                    JSONObject prosJO = prosJA.getJSONObject(i);
                    ProductInfoExtends proe = new Gson().fromJson(prosJO.toString(), ProductInfoExtends.class);
                    pros.add(proe);
                }
                // The list built by hand overwrites whatever Gson placed in productInfoExtends.
                productInfo.setProductInfoExtends(pros);
            }
        }
        return productInfo;
    }

    /**
     * 将ShopInfo 的Json信息转换成 ShopInfo Java类
     * @param bytes ShopInfo 的Json信息转换
     * @return ShopInfo 的Json信息转换成 ShopInfo 的Java类
     * @throws JSONException
     * @throws ParseException
     */
    public Map<String, Object> parseShopInfoJson(byte[] bytes) throws JSONException, ParseException {
        Map<String, Object> result = new HashMap<String, Object>();
        JSONObject shopInfoJO = new JSONObject(new String(bytes));
        // resMsg is mandatory: a body without it throws before root is read.
        String resMsg = shopInfoJO.getString("resMsg");
        result.put("resMsg", resMsg);
        // The result map holds resMsg always and shopInfo only when root is present and not null,
        // so callers must handle a missing shopInfo key.
        if (!shopInfoJO.isNull("root")) {
            JSONObject rootJO = shopInfoJO.getJSONObject("root");
            ShopInfo shopInfo = new Gson().fromJson(rootJO.toString(), ShopInfo.class);
            // Only presence is tested here, so a shopExtends key set to JSON null throws
            // JSONException.
            if (rootJO.has("shopExtends")) {
                List<ShopExtends> shopExtendses = new ArrayList<ShopExtends>();
                JSONArray shopExtendsJA = rootJO.getJSONArray("shopExtends");
                for (int i = 0; i < shopExtendsJA.length(); i++) {
                    JSONObject shopExtendsJO = shopExtendsJA.getJSONObject(i);
                    ShopExtends shopExtends = new Gson().fromJson(shopExtendsJO.toString(), ShopExtends.class);
                    shopExtendses.add(shopExtends);
                }
                shopInfo.setShopExtendses(shopExtendses);
            }
            result.put("shopInfo", shopInfo);
        }
        return result;
    }

    /**
     * 将商店的ClassifyFromShop的Json信息转变成ClassifyFromShop Java类
     * 只保留当前系统语言的分类扩展信息
     * @param bytes 商店的ClassifyFromShop的Json信息
     * @return 将商店的ClassifyFromShop的Json信息转变成ClassifyFromShop Java类
     * @throws JSONException
     */
    public Map<String, Object> parseShopProductClassifyJson(byte[] bytes) throws JSONException {
        Map<String, Object> result = new HashMap<String, Object>();
        JSONObject resultJO = new JSONObject(new String(bytes));
        String resMsg = resultJO.getString("resMsg");
        result.put("resMsg", resMsg);
        // When root is null, the map carries only resMsg and no Classify key.
        if (!resultJO.isNull("root")) {
            List<ClassifyFromShop> classifies = new ArrayList<ClassifyFromShop>();
            JSONArray rootJA = resultJO.getJSONArray("root");
            for (int i = 0; i < rootJA.length(); i++) {
                JSONObject rootJO = rootJA.getJSONObject(i);
                ClassifyFromShop classifyFromShop = new Gson().fromJson(rootJO.toString(), ClassifyFromShop.class);
                List<ClassifyFromShopExtends> cfses = new ArrayList<ClassifyFromShopExtends>();
                // Every category must carry a categoryFromShopExtends array, or getJSONArray
                // throws.
                JSONArray cfseJA = rootJO.getJSONArray("categoryFromShopExtends");
                for (int j = 0; j < cfseJA.length(); j++) {
                    ClassifyFromShopExtends cfse = new ClassifyFromShopExtends();
                    JSONObject cfseJO = cfseJA.getJSONObject(j);
                    String locale = cfseJO.getString("locale");
                    // Only extensions for the current language are kept: with locales "en" and
                    // "zh" and current language "zh", cfses gets one entry, and with no match it
                    // stays empty rather than null.
                    if ((!isNull(locale)) && (Zenmetro.SYSTEM_CURRENT_LANGUAGE.equals(locale))) {
                        cfse.setLocale(locale);
                        cfse.setId(cfseJO.getInt("id"));
                        String categoryName = cfseJO.getString("categoryName");
                        // A blank name or the literal "null" leaves categoryName unset, but the
                        // entry is still kept.
                        if (!isNull(categoryName)) {
                            cfse.setCategoryName(categoryName);
                        }
                        cfses.add(cfse);
                    }
                }
                classifyFromShop.setClassifyFromShopExtendses(cfses);
                classifies.add(classifyFromShop);
            }
            result.put("Classify", classifies);
        }
        return result;
    }

    /**
     * 将ProductInfo商品的Json信息转变成ProductInfo Java类
     * @param bytes ProductInfo商品的Json信息
     * @return ProductInfo商品的Json信息转变成ProductInfo Java类
     * @throws JSONException
     * @throws ParseException
     */
    public Map<String, Object> parseShopProductFromIdsJson(byte[] bytes) throws JSONException, ParseException {
        Map<String, Object> result = new HashMap<String, Object>();
        JSONObject resultJO = new JSONObject(new String(bytes));
        String resMsg = resultJO.getString("resMsg");
        result.put("resMsg", resMsg);
        // totalCount is stored as an Integer only when it is present and not null, so callers must
        // expect the key to be missing.
        if (!resultJO.isNull("totalCount")) {
            result.put("totalCount", resultJO.getInt("totalCount"));
        }
        if (!resultJO.isNull("root")) {
            List<ProductInfo> productInfos = new ArrayList<ProductInfo>();
            JSONArray rootJA = resultJO.getJSONArray("root");
            for (int i = 0; i < rootJA.length(); i++) {
                JSONObject rootJO = rootJA.getJSONObject(i);
                // Each element goes through parseProductInfo, so its productInfoExtends list is
                // filled the same way as for a single product; getJSONObject never returns null,
                // so no null entries are added.
                ProductInfo productInfo = parseProductInfo(rootJO);
                productInfos.add(productInfo);
            }
            result.put("ProductInfo", productInfos);
        }
        return result;
    }

    /**
     * 将ShopInfo的Json信息根据ShopId转变为ShopInfo Java类
     * @param bytes ShopInfo的Json信息
     * @return ShopInfo的Json信息根据ShopId转变为ShopInfo Java类
     * @throws JSONException
     */
    public Map<String, Object> parseShopInfoByShopIdsJson(byte[] bytes) throws JSONException {
        Map<String, Object> result = new HashMap<String, Object>();
        JSONObject resultJO = new JSONObject(new String(bytes));
        // Unlike the other map-returning methods, resMsg is optional here, so the map can lack
        // that key.
        if (resultJO.has("resMsg")) {
            String resMsg = resultJO.getString("resMsg");
            result.put("resMsg", resMsg);
        }
        if (!resultJO.isNull("root")) {
            List<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
            JSONArray rootJA = resultJO.getJSONArray("root");
            for (int i = 0; i < rootJA.length(); i++) {
                JSONObject rootJO = rootJA.getJSONObject(i);
                // Each shop is built as in parseShopInfoJson, but the shops are collected into a
                // list under ShopInfo.
                ShopInfo shopInfo = new Gson().fromJson(rootJO.toString(), ShopInfo.class);
                if (rootJO.has("shopExtends")) {
                    List<ShopExtends> shopExtendses = new ArrayList<ShopExtends>();
                    JSONArray shopExtendsJA = rootJO.getJSONArray("shopExtends");
                    for (int j = 0; j < shopExtendsJA.length(); j++) {
                        JSONObject shopExtendsJO = shopExtendsJA.getJSONObject(j);
                        ShopExtends shopExtends = new Gson().fromJson(shopExtendsJO.toString(), ShopExtends.class);
                        shopExtendses.add(shopExtends);
                    }
                    shopInfo.setShopExtendses(shopExtendses);
                }
                shopInfos.add(shopInfo);
            }
            result.put("ShopInfo", shopInfos);
        }
        return result;
    }

    /**
     * 判断这个Object是否为空（null、空字符串或"null"）
     * @param obj 要判断的Object
     * @return 为空则返回true
     */
    private boolean isNull(Object obj) {
        // Matching uses equals, so a non-string object counts only when it is null itself, while
        // the text "null" is treated like a missing value.
        return (obj == null) || ("".equals(obj)) || ("null".equals(obj));
    }
}
