/*
 * Builds the server endpoints and resource paths that the app requests. Most values are relative
 * paths without a leading slash, either fixed strings or assembled from arguments. getHttpMethod
 * or getHttpsMethod then joins scheme, HOST and PREFIX to make them absolute. Arguments are
 * concatenated as given, with no URL encoding, so callers must pass values already fit for a path
 * or query string. Some builders read Zenmetro.SYSTEM_CURRENT_LANGUAGE, and Zenmetro in turn calls
 * getHttpMethod for its placeholder image URLs.
 */
package com.zenmetro.constant;

import com.zenmetro.utils.StrUtil;

public class HttpUrlConstant {

    public static final String HTTP = "http://";

    public static final String HTTPS = "https://";

    public static final String HOST = "market.example";

    /**
     * Separates HOST from the relative paths; the two URL joiners leave it out when StrUtil.isNull
     * treats it as empty.
     */
    public static final String PREFIX = "/";

    public static final String getAllRegions = "sysRegion/getAllRegions.do";

    public static final String getUserLogin = "app/appLogin.do";

    public static final String getUserRegisterSubmitData = "app/appRegister.do";

    public static final String getSendCodeToEmail = "appPwd/sendCodeToEmail.do";

    public static final String getUserRegisterSendCaptcha = "common/sendMail.do";

    public static final String getCheckUserRegisterVerifyCaptcha = "common/checkMailCode.do";

    public static final String getCheckUserData = "buyer/checkBuyerRegInfo.do";

    public static final String getRecoverPwd = "appPwd/recoverPwd.do";

    /**
     * Evaluated once, when this class is initialized, with whatever language
     * Zenmetro.SYSTEM_CURRENT_LANGUAGE held then, so a later language change does not alter it.
     */
    public static final String getPropertiesContent = "common/getPropertiesContent.do?locale=" + Zenmetro.SYSTEM_CURRENT_LANGUAGE;

    public static final String getCategoryAll = "webManager/categoryManager/getCategoryAll.do";

    public static final String getSearchBrand = "appBrand/searchBrand.do";

    public static final String getQueryBmShopsByConditions = "appBrand/queryBmShopsByConditions.do";

    public static final String getShopProductByShopId = "appProduct/queryShopProductsByConditions.do";

    /**
     * 包括：查询/新增/修改/删除
     */
    public static final String getDeliveryAddressAdd = "buyer/saveBuyerAddInfo.do";

    public static final String getDeliveryAddressUpdate = "buyer/updateBuyerAddInfo.do";

    public static final String getUpdateBuyerInfo = "appBuyer/updateBuyerInfo.do";

    public static final String getUploadHead = "appBuyer/uploadMarkAdd.do";

    public static final String getHomeData = "resource/webResource/data/index_app.json";

    public static final String getHomeCarousel = "resource/webResource/data/index_carousel_app.json";

    public static final String getQueryShopByConditions = "appShop/queryShopByConditions.do";

    public static final String getQueryShopByMapConditions = "appShop/queryShopByMapConditions.do";

    public static final String getQueryProductsByConditions = "appProduct/queryProductsByConditions.do";

    /**
     * Directory prefixes ending in a slash, to which callers append a file name.
     */
    public static final String getImgRes = "resource/webResource/img/appIndexLv/";

    public static final String getHomeCarouselImgRes = "resource/webResource/img/app/";

    /**
     * Relative placeholder image paths; Zenmetro keeps their absolute forms.
     */
    public static final String getNullImgPro = "img/ico/null_img_pro.png";

    public static final String getNullImgShop = "img/ico/null_img_shop.png";

    public static final String getNullImgShopCarousel = "img/ico/null_img_shop_carousel.png";

    public static final String getNullBmLogo = "img/ico/null_img_bm_logo.png";

    public static final String getNullBmCarousel = "img/ico/null_img_bm_carousel.png";

    public static final String getAllLP(String locale) {
        return "webManager/common/getAllLP.do?locale=" + locale;
    }

    public static final String getBrandImgRes(String bmId, String photoName) {
        return "resource/brandResource/img" + "/" + bmId + "/" + photoName;
    }

    public static final String getBrandShopProductImgRes(String bmId, String brandProdId, String photoName) {
        return "resource/brandResource/img" + "/" + bmId + "/product" + "/" + brandProdId + "/" + photoName;
    }

    /**
     * Example: getQueryBrandList("x", 0, 20) gives
     * brand/queryBrandList.do?conditionStr=x&start=0&limit=20.
     */
    public static final String getQueryBrandList(String conditionStr, int start, int limit) {
        return "brand/queryBrandList.do?conditionStr=" + conditionStr + "&start=" + start + "&limit=" + limit;
    }

    public static final String getBrandIndexInfo(String domain, String locale) {
        return "appBrand/brandIndexInfo.do?domain=" + domain + "&locale=" + locale;
    }

    public static final String getQueryBmShops(String bmID, int start, int limit, String locale) {
        return "appBrand/queryBmShops.do?bmID=" + bmID + "&start=" + start + "&limit=" + limit + "&locale=" + locale;
    }

    /**
     * Unlike the other builders, this returns an absolute http URL that is used as is, without
     * getHttpMethod.
     */
    public static final String getCountryFlag(String region) {
        return HTTP + HOST + PREFIX + "img/ico/" + "flag_" + region + ".png";
    }

    public static final String getQueryBuyerById(long buyerId) {
        return "appBuyer/queryBuyerById.do?buyerID=" + buyerId;
    }

    public static final String getHead(long buyerId, String headName) {
        return "resource/userResource" + PREFIX + buyerId + PREFIX + headName;
    }

    public static final String getHttpMethod(String method) {
        return StrUtil.isNull(PREFIX) ? HTTP + HOST + method : HTTP + HOST + PREFIX + method;
    }

    /**
     * Joins the same way as getHttpMethod, but with the https scheme.
     */
    public static final String getHttpsMethod(String method) {
        return StrUtil.isNull(PREFIX) ? HTTPS + HOST + method : HTTPS + HOST + PREFIX + method;
    }

    public static final String getDeliveryAddressQuery(long buyerId) {
        return "buyer/queryBuyerAddInfo.do?buyerID=" + buyerId;
    }

    /**
     * Takes a single long, so each request carries exactly one address id.
     */
    public static final String getDeliveryAddressDelete(long addIDs) {
        return "buyer/delBuyerAddInfo.do?addIDs=" + addIDs;
    }

    /* ----------------------- Shop --------------------------- */
    public static final String getProductInfo(int productID, String locale) {
        return "appProduct/productInfo.do?productID=" + productID + "&locale=" + locale;
    }

    /**
     * Product images sit under their shop's folder: shopID "s1", productID 42 and photo "p.jpg"
     * give resource/shopResource/img/s1/product/42/p.jpg.
     */
    public static final String getProductImgRes(String shopID, int productID, String photoName) {
        return "resource/shopResource/img/" + shopID + "/product/" + productID + "/" + photoName;
    }

    public static final String getShopInfo(String shopFlag, int type, String locale) {
        return "appShop/queryShopInfo.do?shopFlag=" + shopFlag + "&type=" + type + "&locale=" + locale;
    }

    /**
     * Accepts Object so that either a numeric or a string shop id can be passed; concatenation
     * turns it into text.
     */
    public static final String getShopImgRes(Object shopId, String photoName) {
        return "resource/shopResource/img/" + shopId + "/" + photoName;
    }

    /**
     * Unlike the other relative paths here, this one already starts with PREFIX.
     */
    public static final String getShopQRCode(String domain) {
        return PREFIX + "common/getShopQRCode.do?domain=" + domain;
    }

    public static final String getShopProductClassify(int shopID, String locale) {
        return "appShop/queryCategoryByShopID.do?shopID=" + shopID + "&locale=" + locale;
    }

    public static final String getShopDynamic(int shopID, int currentPage, int pageSize, String locale) {
        return "appShop/queryEventListByShopID.do?shopID=" + shopID + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&locale=" + locale;
    }

    public static final String getShopDynamicImgRes(int shopId, int eventId, String photoName) {
        return "resource/shopResource/img/" + shopId + "/event/" + eventId + "/" + photoName;
    }

    public static final String getQueryShopsByIDs(String shopIDs, String locale) {
        return "appShop/queryShopsByShopIDs.do?shopIDs=" + shopIDs + "&locale=" + locale;
    }

    public static final String getQueryProductsByProdIDs(String prodIDs, int currentPage, int pageSize, String locale) {
        return "appProduct/queryProductsByProdIDs.do?prodIDs=" + prodIDs + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&locale=" + locale;
    }

    /**
     * Takes the locale from Zenmetro.SYSTEM_CURRENT_LANGUAGE on each call instead of from an
     * argument.
     */
    public static final String getQueryCategoryProducts(int categoryID, String lv, int start, int limit) {
        return "appProduct/queryCategoryProducts.do?categoryID=" + categoryID + "&lv=" + lv + "&start=" + start + "&limit=" + limit + "&locale=" + Zenmetro.SYSTEM_CURRENT_LANGUAGE;
    }

    /**
     * Adds only the id lists that are non-null, while an empty string still adds its parameter.
     * Example: collShopIDs "3", collProductIDs null and buyerID 7 give
     * appCollection/updateCollectionInfo.do?collShopIDs=3&buyerID=7, and both null give just
     * ?buyerID=7.
     */
    public static final String getUpdateFavorites(String collShopIDs, String collProductIDs, long buyerID) {
        String result = "appCollection/updateCollectionInfo.do";
        if (collShopIDs != null && collProductIDs != null) {
            result += "?collShopIDs=" + collShopIDs + "&collProductIDs=" + collProductIDs + "&buyerID=" + buyerID;
        } else if (collShopIDs != null && collProductIDs == null) {
            result += "?collShopIDs=" + collShopIDs + "&buyerID=" + buyerID;
        } else if (collShopIDs == null && collProductIDs != null) {
            result += "?collProductIDs=" + collProductIDs + "&buyerID=" + buyerID;
        } else {
            result += "?buyerID=" + buyerID;
        }
        return result;
    }
}
