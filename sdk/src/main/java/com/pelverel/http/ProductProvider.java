/*
 * Everything it keeps in preferences goes to the "qg_sdk" file of the activity that
 * SdkManager.init stored, so no read or write may come before init. The user is stored as the JSON
 * text of the login reply's data, with the open type beside it, and getUserData rebuilds a
 * QGUserData from both on each call. The product code and the init data live only in memory and
 * keep their empty defaults until init sets them.
 */
package com.pelverel.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrora.android.sdk.SdkManager;
import com.torrora.android.sdk.bean.QGUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product code, the init data and the logged-in user; the user is kept in SharedPreferences
 * so that auto-login works after a restart.
 */
public class ProductProvider {
    public static final ProductProvider instance = new ProductProvider();
    private String productCode = "";
    /**
     * Built from null, so productConfig exists before init and every flag reads false.
     */
    private InitData initData = new InitData(null);

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public static InitData getInitData() {
        return instance.initData;
    }

    public static void setInitData(JSONObject data) {
        instance.initData = new InitData(data);
    }

    /**
     * Null when nobody is logged in.
     */
    public static QGUserData getUserData() {
        String data = prefs().getString("user", "");
        try {
            JSONObject json = new JSONObject(data);
            // Missing fields read as empty strings; the open type comes from its own key.
            return new QGUserData(json.optString("uid"), json.optString("userName"), json.optString("token"), prefs().getString("openType", ""));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void saveData(String data, String openType) {
        // apply updates the in-memory values at once, so a getUserData call right after sees the
        // new user.
        prefs().edit().putString("user", data).putString("openType", openType).apply();
    }

    public static void clearUser() {
        // The "history" key is kept, so the e-mail list survives logout.
        prefs().edit().remove("user").remove("openType").apply();
    }

    /**
     * Hands the bind screen's outcome (1 bound, 0 closed, -1 failed) to the game.
     */
    public static void reportLoginResult(int result) {
        SdkListenerRegistry.INSTANCE.getQgUserBindCallback().onBindResult(result);
    }

    static SharedPreferences prefs() {
        return SdkManager.getInstance().getActivity().getSharedPreferences("qg_sdk", Context.MODE_PRIVATE);
    }

    public static class InitData {
        public final ProductConfig productConfig;

        InitData(JSONObject data) {
            productConfig = new ProductConfig(data == null ? null : data.optJSONObject("productConfig"));
        }
    }

    public static class ProductConfig {
        public final boolean closeBdMailVerify;

        ProductConfig(JSONObject config) {
            closeBdMailVerify = config != null && config.optBoolean("closeBdMailVerify");
        }
    }
}
