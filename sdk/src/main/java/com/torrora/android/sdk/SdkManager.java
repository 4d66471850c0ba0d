/*
 * A single instance holds the config, the shared EpicLoginHelper and the game's activity. init
 * must run first: it stores the activity that ProductProvider needs for every preference read,
 * then posts the init request and reports through SDKCallback.onInitFinished. Login results reach
 * the game through loginFinishNotifyGame, which reads the saved user afresh, and logout clears
 * that user before telling the game.
 */
package com.torrora.android.sdk;

import android.app.Activity;

import com.evrivel.mobile.login.EpicLoginHelper;
import com.pelverel.http.ApiCallback;
import com.pelverel.http.ApiClient;
import com.pelverel.http.ApiException;
import com.pelverel.http.ProductProvider;
import com.pelverel.http.SdkListenerRegistry;
import com.pelverel.http.ThirdLogoutHelper;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's entry: the game calls init first, then opens the login screens; results reach the game
 * through the SDKCallback in SdkListenerRegistry.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private final SdkConfig config = new SdkConfig();
    private final EpicLoginHelper epicLoginHelper = new EpicLoginHelper();
    private Activity activity;

    public static SdkManager getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public EpicLoginHelper getEpicLoginHelper() {
        return epicLoginHelper;
    }

    /**
     * Keeps the game's activity and product code, then asks the server for the init data.
     */
    public void init(Activity activity, String productCode) {
        // Stored before the request, so the preferences are usable while init is still pending.
        this.activity = activity;
        ProductProvider.instance.setProductCode(productCode);
        ApiClient.INSTANCE.post("/v1/sdk/init", new HashMap<>(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The init data is set before onInitFinished, so the game can read it in that
                // callback; on failure the defaults stay.
                ProductProvider.setInitData(((JSONObject) result).optJSONObject("data"));
                SdkListenerRegistry.INSTANCE.getSdkCallback().onInitFinished(true, "");
            }

            @Override
            public void onFailed(ApiException error) {
                SdkListenerRegistry.INSTANCE.getSdkCallback().onInitFinished(false, error.getErrorMsg());
            }
        });
    }

    /**
     * The logged-in user goes with stateCode 1; a cancel or failure reports no user.
     */
    public void loginFinishNotifyGame(QGUserHolder holder) {
        QGUserData user = holder.getStateCode() == 1 ? ProductProvider.getUserData() : null;
        SdkListenerRegistry.INSTANCE.getSdkCallback().onLoginFinished(user, holder);
    }

    public void logout(Activity activity) {
        // Read before clearUser, which also removes the open type that is passed to the
        // third-party logout.
        QGUserData user = ProductProvider.getUserData();
        if (user != null) {
            ThirdLogoutHelper.INSTANCE.logout(activity, user.getOpenType());
        }
        ProductProvider.clearUser();
        // onLogout fires whether or not anyone was logged in.
        SdkListenerRegistry.INSTANCE.getSdkCallback().onLogout();
    }
}
