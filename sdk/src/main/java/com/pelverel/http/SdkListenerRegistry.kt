/*
 * Holds one optional callback per kind of SDK event in a process-wide singleton. Code that raises
 * an event reads the slot through a getter, and code that wants to hear it fills the slot through
 * a setter. Each slot keeps only the latest listener, so setting it again replaces the previous
 * one. Most getters fall back to a do-nothing implementation when the slot is empty, so callers
 * can invoke them without a null check, while three getters return the nullable slot as it is.
 * Nothing here enforces call order: a getter used before its setter just gets the fallback or
 * null.
 */
package com.pelverel.http

import com.torrora.android.sdk.QuickGameManager.CustomerServiceCallback
import com.torrora.android.sdk.QuickGameManager.QGPaymentCallback
import com.torrora.android.sdk.QuickGameManager.QGUserBindCallback
import com.torrora.android.sdk.QuickGameManager.SDKCallback
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.model.QGUserHolder
import com.google.firebase.messaging.RemoteMessage

/**
 * SDK 回调总线 (SdkListenerRegistry)
 *
 * 集中保存 Quick SDK 各回调接口的实例；部分槽位未设置时返回空的默认实现。
 */
object SdkListenerRegistry {

    // region 网络
    private var networkConnectListener: NetworkConnectListener? = null
    // endregion

    // region 账号绑定 / 账号切换
    private var bindFailedListener: BindFailedListener? = null
    private var checkThirdBindListener: CheckThirdBindListener? = null
    private var userBindListener: UserBindListener? = null
    private var userUnBindListener: UserUnBindListener? = null
    private var switchAccountListener: SwitchAccountListener? = null
    // endregion

    // region 客服 / 初始化 / 登录埋点
    private var customerServiceCallback: CustomerServiceCallback? = null
    private var sdkCallback: SDKCallback? = null
    private var loginEventTraceListener: LoginEventTraceListener? = null
    private var switchAccountEventTraceListener: SwitchAccountEventTraceListener? = null
    // endregion

    // region 支付 / 订阅
    private var googlePreRegisterListener: GooglePreRegisterListener? = null
    private var qgPaymentCallback: QGPaymentCallback? = null
    private var googlePurchaseCallback: GooglePurchaseCallback? = null
    // endregion

    // region 登录校验
    private var checkThirdLoginListener: CheckThirdLoginListener? = null
    // endregion

    // region Firebase 推送
    private var hwFirebaseCallback: HWFirebaseCallback? = null
    // endregion

    // region 用户绑定 (QGUserBind)
    private var qgUserBindCallback: QGUserBindCallback? = null
    // endregion

    // region Getters
    fun getNetworkConnectListener(): NetworkConnectListener? = networkConnectListener

    /**
     * An empty slot yields a lambda that ignores both arguments, so the trace event is dropped
     * instead of failing.
     */
    fun getSwitchAccountEventTraceListener(): SwitchAccountEventTraceListener =
        switchAccountEventTraceListener ?: SwitchAccountEventTraceListener { _, _ -> }

    fun getBindFailedListener(): BindFailedListener =
        bindFailedListener ?: BindFailedListener { _, _ -> }

    fun getCheckThirdBindListener(): CheckThirdBindListener =
        checkThirdBindListener ?: CheckThirdBindListener { _, _ -> }

    fun getUserBindListener(): UserBindListener =
        userBindListener ?: UserBindListener { _, _ -> }

    fun getUserUnBindListener(): UserUnBindListener =
        userUnBindListener ?: UserUnBindListener { _, _ -> }

    /**
     * While the slot is null, each call builds a new DefaultSwitchAccountListener, so switch
     * success, failure and cancel are all ignored.
     */
    fun getSwitchAccountListener(): SwitchAccountListener =
        switchAccountListener ?: DefaultSwitchAccountListener()

    /**
     * The fallback takes no arguments and does nothing.
     */
    fun getCustomerServiceCallback(): CustomerServiceCallback =
        customerServiceCallback ?: CustomerServiceCallback { }

    /**
     * This uses the same fallback pattern with a fresh DefaultSdkCallback, so init, login, logout
     * and subscription results reach no one until a callback is set.
     */
    fun getSdkCallback(): SDKCallback =
        sdkCallback ?: DefaultSdkCallback()

    /**
     * Returns null instead of a fallback, so callers must check before invoking it.
     */
    fun getGooglePreRegisterListener(): GooglePreRegisterListener? =
        googlePreRegisterListener

    fun getQgPaymentCallback(): QGPaymentCallback =
        qgPaymentCallback ?: DefaultPaymentCallback()

    /**
     * An empty slot yields a four-argument lambda that does nothing.
     */
    fun getGooglePurchaseCallback(): GooglePurchaseCallback =
        googlePurchaseCallback ?: GooglePurchaseCallback { _, _, _, _ -> }

    /**
     * Like getGooglePreRegisterListener, this can return null and needs a check at the call site.
     */
    fun getCheckThirdLoginListener(): CheckThirdLoginListener? = checkThirdLoginListener

    /**
     * The fallback DefaultFirebaseCallback has empty bodies, so token results, refreshed tokens
     * and incoming messages are discarded.
     */
    fun getHwFirebaseCallback(): HWFirebaseCallback =
        hwFirebaseCallback ?: DefaultFirebaseCallback()

    fun getLoginEventTraceListener(): LoginEventTraceListener =
        loginEventTraceListener ?: LoginEventTraceListener { _, _ -> }

    /**
     * The fallback is built with QGUserBindCallback's no-argument constructor, not with a lambda
     * or a class defined in this object.
     */
    fun getQgUserBindCallback(): QGUserBindCallback =
        qgUserBindCallback ?: QGUserBindCallback()
    // endregion

    // region Setters
    fun setNetworkConnectListener(listener: NetworkConnectListener?) { networkConnectListener = listener }
    /**
     * These nullable setters let passing null empty the slot again, which returns the matching
     * getter to its fallback.
     */
    fun setSwitchAccountEventTraceListener(listener: SwitchAccountEventTraceListener?) { switchAccountEventTraceListener = listener }
    fun setBindFailedListener(listener: BindFailedListener?) { bindFailedListener = listener }
    fun setCheckThirdBindListener(listener: CheckThirdBindListener?) { checkThirdBindListener = listener }
    fun setUserBindListener(listener: UserBindListener?) { userBindListener = listener }
    fun setUserUnBindListener(listener: UserUnBindListener?) { userUnBindListener = listener }
    fun setSwitchAccountListener(listener: SwitchAccountListener?) { switchAccountListener = listener }
    /**
     * Takes a non-null callback, so this slot can be replaced but never emptied through the
     * setter.
     */
    fun setCustomerServiceCallback(callback: CustomerServiceCallback) { customerServiceCallback = callback }
    /**
     * Accepts null, so passing null makes getSdkCallback return a DefaultSdkCallback again.
     */
    fun setSdkCallback(callback: SDKCallback?) { sdkCallback = callback }
    /**
     * This setter and all below it take non-null values only, so getGooglePreRegisterListener and
     * getCheckThirdLoginListener return null only before their first set.
     */
    fun setGooglePreRegisterListener(callback: GooglePreRegisterListener) { googlePreRegisterListener = callback }
    fun setQgPaymentCallback(callback: QGPaymentCallback) { qgPaymentCallback = callback }
    fun setGooglePurchaseCallback(callback: GooglePurchaseCallback) { googlePurchaseCallback = callback }
    fun setCheckThirdLoginListener(callback: CheckThirdLoginListener) { checkThirdLoginListener = callback }
    fun setHwFirebaseCallback(callback: HWFirebaseCallback) { hwFirebaseCallback = callback }
    fun setLoginEventTraceListener(listener: LoginEventTraceListener) { loginEventTraceListener = listener }
    fun setQgUserBindCallback(callback: QGUserBindCallback) { qgUserBindCallback = callback }
    // endregion

    // region 默认实现
    class DefaultFirebaseCallback : HWFirebaseCallback {
        /**
         * An empty body means a failed token fetch (success false) is dropped with no notice.
         */
        override fun onGetToken(success: Boolean, data: String?) {}
        override fun onNewToken(data: String?) {}
        override fun onMessageReceived(data: RemoteMessage?) {}
    }

    /**
     * The fallback for getSwitchAccountListener; every outcome, including a cancel, is ignored.
     */
    class DefaultSwitchAccountListener : SwitchAccountListener {
        override fun onSwitchSuccess(userData: QGUserData) {}
        override fun onSwitchFailure(code: Int, message: String) {}
        override fun onSwitchCancelled() {}
    }

    class DefaultSdkCallback : SDKCallback {
        /**
         * Empty body, so an init with success false and its error string is not surfaced anywhere
         * when no SDKCallback is set.
         */
        override fun onInitFinished(success: Boolean, error: String) {
        }
        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) {
        }
        override fun onLogout() {}
        /**
         * Subscription results with their order ids and both flags are discarded.
         */
        override fun onGooglePlaySub(
            orderId: String?,
            orderNo: String?,
            first: Boolean,
            second: Boolean
        ) {
        }
    }

    /**
     * The fallback for getQgPaymentCallback; success, failure and cancel all have empty bodies, so
     * a payment ends with no notice when no callback is set.
     */
    class DefaultPaymentCallback : QGPaymentCallback {
        override fun onPaySuccess(
            msg: String?,
            orderNo: String?,
            finalPrice: String?,
            purchaseTime: String?
        ) {
        }

        /**
         * Failure details, the order number and the final price, are dropped here.
         */
        override fun onPayFailed(
            msg: String?,
            orderNo: String?,
            finalPrice: String?
        ) {
        }

        /**
         * A cancelled payment is ignored in the same way as a failed one.
         */
        override fun onPayCancel(
            msg: String?,
            orderNo: String?,
            finalPrice: String?
        ) {
        }
    }
    // endregion
}
