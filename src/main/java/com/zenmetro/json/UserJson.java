/*
 * Parses a login response by mapping its root object into a Buyer with Gson, then passes it to
 * Buyer.setBuyer and returns what Buyer.getInstance yields.
 */
package com.zenmetro.json;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.zenmetro.entity.user.Buyer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJson {

    public Buyer parseLoginJson(byte[] bytes) throws JSONException {
        // A body without a root object throws JSONException.
        JSONObject rootJO = new JSONObject(new String(bytes)).getJSONObject("root");
        Buyer buyerJson = new Gson().fromJson(rootJO.toString(), Buyer.class);

        return setBuyer(buyerJson);
    }

    @NonNull
    private Buyer setBuyer(Buyer buyerJson) {

        Buyer.setBuyer(buyerJson);
        return Buyer.getInstance();
    }
}
