/*
 * ThirdLoginManager reports here, always with its own open type, with the sign-in code as openId
 * and with an empty extra.
 */
package com.gamesdk.core

/**
 * What a third-party sign-in reports; each member does nothing unless overridden.
 */
open class ThirdLoginCallback {
    open fun onCancel(openType: String) {}
    open fun onFailed(openType: String, message: String) {}
    open fun onSuccess(openId: String?, userName: String?, token: String?, extra: String?, openType: String?) {}
}
