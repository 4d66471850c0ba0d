/*
 * Declares the game-side callbacks; SdkManager calls SDKCallback for init, login and logout
 * results.
 */
package com.torrora.android.sdk;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

/**
 * The callback types a game implements and registers in SdkListenerRegistry.
 */
public class QuickGameManager {

    public interface SDKCallback {
        /**
         * error is empty on success and holds the server's message on failure.
         */
        void onInitFinished(boolean success, String error);

        /**
         * data is null unless the holder's stateCode is 1.
         */
        void onLoginFinished(QGUserData data, QGUserHolder holder);

        /**
         * Called after the saved user has been cleared, even when nobody was logged in.
         */
        void onLogout();

        void onGooglePlaySub(String orderId, String orderNo, boolean first, boolean second);
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String msg, String orderNo, String finalPrice, String purchaseTime);

        void onPayFailed(String msg, String orderNo, String finalPrice);

        void onPayCancel(String msg, String orderNo, String finalPrice);
    }

    public interface CustomerServiceCallback {
        void onClose();
    }

    /**
     * Hears how the bind screen ended: 1 bound, 0 closed, -1 failed.
     */
    public static class QGUserBindCallback {
        public void onBindResult(int result) {
        }
    }
}
