/*
 * EpicLoginHelper and ThirdLoginManager also use it for sign-in, overriding only onSuccess,
 * onFailure and onCancel.
 */
package com.pelverel.http

/**
 * What a provider's sign-in or sign-out reports; each member does nothing unless overridden.
 */
open class LogoutCallback {
    open fun onLogout() {}
    open fun onSuccess(code: String?, firstName: String?, lastName: String?, token: String?, accountType: String?) {}
    open fun onFailure(type: String, tip: String) {}
    open fun onCancel(type: String) {}
}
