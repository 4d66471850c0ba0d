/*
 * Declares the callback types through which the SDK hands out results and events. The fun
 * interfaces accept a lambda, as ThirdBindHelpActivityTest does with setUserBindListener.
 * SwitchAccountListener has three outcomes, so it needs an object. The last three declare no
 * methods, so any object can be registered as one of them.
 */
package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.QGUserData

fun interface BindFailedListener {
    fun onFailed(code: Int, msg: String)
}

fun interface CheckThirdBindListener {
    fun onResult(openType: String, isBind: Boolean)
}

fun interface UserBindListener {
    fun onBindResult(success: Boolean, msg: String)
}

fun interface UserUnBindListener {
    fun onUnbindResult(success: Boolean, msg: String)
}

fun interface SwitchAccountEventTraceListener {
    fun onEvent(event: String, openType: String)
}

fun interface LoginEventTraceListener {
    fun onEvent(event: String, openType: String)
}

fun interface GooglePurchaseCallback {
    fun onPurchase(success: Boolean, orderId: String?, productId: String?, msg: String?)
}

interface SwitchAccountListener {
    fun onSwitchSuccess(userData: QGUserData)
    fun onSwitchFailure(code: Int, message: String)
    fun onSwitchCancelled()
}

interface GooglePreRegisterListener

interface CheckThirdLoginListener

interface NetworkConnectListener
