package com.zenmetro.fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmetro.StandInServer;

/**
 * The stand-in's seed plus rows for lists longer than a page (the app asks for 20 at a time): 25 more
 * favourite products of the demo buyer, 38 more fashion shops in seven Shanghai malls (3 to 9 km
 * north of the city centre, so many share one spot), a shop on the prime meridian, and a buyer (2)
 * without favourites. use() makes the next started stand-in serve it.
 */
final class LongSeed {

    static void use() throws Exception {
        JsonObject db = StandInServer.seed();
        JsonArray shops = db.getAsJsonArray("shops"), products = db.getAsJsonArray("products");
        JsonObject demo = db.getAsJsonArray("buyers").get(0).getAsJsonObject();
        StringBuilder favourites = new StringBuilder(demo.get("collProductIDs").getAsString());
        for (int id = 101; id <= 125; id++) {
            JsonObject product = products.get(0).getAsJsonObject().deepCopy();
            product.addProperty("productID", id);
            products.add(product);
            favourites.append(',').append(id);
        }
        int[] mallKm = {4, 5, 4, 5, 6, 6, 9, 9, 7, 5, 3, 6, 3, 5, 4, 3, 5, 4, 3, 3, 5, 4, 8, 8, 3, 7, 8, 4, 3, 3, 4, 4, 8, 7, 7, 9, 5, 4};
        for (int i = 0; i < mallKm.length; i++) {
            shops.add(shop(shops, 101 + i, 31.2304 + mallKm[i] / 111.2, 121.4737));
        }
        demo.addProperty("collProductIDs", favourites.toString());
        shops.add(shop(shops, 200, 51.4779, 0.0));
        JsonObject newcomer = new JsonObject();
        newcomer.addProperty("buyID", 2);
        newcomer.addProperty("userName", "newcomer");
        db.getAsJsonArray("buyers").add(newcomer);
        StandInServer.serve(db, "long-seed");
    }

    private static JsonObject shop(JsonArray shops, int id, double x, double y) {
        JsonObject shop = shops.get(2).getAsJsonObject().deepCopy();
        shop.addProperty("shopID", id);
        shop.addProperty("domain", "shop" + id);
        shop.addProperty("map_center_X", x);
        shop.addProperty("map_center_Y", y);
        return shop;
    }
}
