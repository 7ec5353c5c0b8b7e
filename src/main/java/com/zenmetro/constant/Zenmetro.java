/*
 * Holds app-wide constants and mutable static state: result and target-type codes, the current
 * language, shared request helpers, display densities, loaded i18n text, regions, categories and
 * absolute placeholder image URLs.
 */
package com.zenmetro.constant;

import com.zenmetro.entity.home.Classify;
import com.zenmetro.entity.home.Region;
import com.zenmetro.utils.OkHttpUtil;
import com.zenmetro.utils.ZenmetroRequestUtil;

import java.util.List;

import org.json.JSONObject;

public class Zenmetro {

    public static final int SUCCEED = 0;

    public static final int FAILURE = 1;

    public static final int TARGET_TYPE_SHOP = 0;

    public static final int TARGET_TYPE_PRODUCT = 1;

    public static final int TARGET_TYPE_BRAND = 2;

    /**
     * Read by HttpUrlConstant once at its class initialization for getPropertiesContent, and again
     * on each getQueryCategoryProducts call.
     */
    public static String SYSTEM_CURRENT_LANGUAGE = "zh";

    public static OkHttpUtil mOkHttpUtil = null;

    public static ZenmetroRequestUtil mZenmetroRequestUtil = null;

    public static float density = 1.0f;

    public static float scaledDensity = 1.0f;

    /**
     * Null until some code assigns it; UserLikeAdapter looks up currency labels in it by code.
     */
    public static JSONObject I18N_PARAMETER_JSON = null;

    public static List<Region> REGIONS = null;

    public static List<Classify> classifies = null;

    /**
     * Computed once at class initialization by making HttpUrlConstant's relative placeholder paths
     * absolute.
     */
    public static String getNullImgPro = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getNullImgPro);

    public static String getNullImgShop = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getNullImgShop);

    public static String getNullImgShopCarousel = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getNullImgShopCarousel);

    public static String getNullBmLogo = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getNullBmLogo);

    public static String getNullBmCarousel = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getNullBmCarousel);
}
