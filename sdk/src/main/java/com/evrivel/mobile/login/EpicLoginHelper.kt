/*
 * Runs the EpicAuth sign-in for two flows and passes its result on. The login flow sends the
 * result through AccountService.thirdLogin, which saves the user before SdkManager tells the game.
 * The bind flow posts the result to the bind endpoint with the current uid and token, then tells
 * the bind listener. Both flows clear LoginHelper.callEpicLoginView when they start and may set it
 * when they end unsuccessfully. Every end, successful or not, calls finishListener once.
 */
package com.evrivel.mobile.login

import android.app.Activity
import com.pelverel.http.AccountService
import com.pelverel.http.ApiCallback
import com.pelverel.http.ApiClient
import com.pelverel.http.ApiException
import com.pelverel.http.LogoutCallback
import com.pelverel.http.SdkListenerRegistry
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The Epic login and bind flows behind EpicLoginAct; each ends with finishListener.
 */
class EpicLoginHelper {
    /**
     * Called last at every end, after the game or the bind listener has been told; if it is null,
     * the ends still notify but nothing else runs.
     */
    var finishListener: (() -> Unit)? = null
    /**
     * Remembers which flow started last, for getType; it is not reset when a flow ends.
     */
    private var type = "login"

    fun getType() = type

    /**
     * Epic sign-in, then the server's third login with open type "33".
     */
    fun startLogin(activity: Activity) {
        type = "login"
        // Cleared first so that a true left by an earlier unsuccessful flow cannot survive a
        // success.
        LoginHelper.callEpicLoginView = false
        EpicAuth.signIn(activity, object : LogoutCallback() {
            override fun onSuccess(code: String?, firstName: String?, lastName: String?, token: String?, accountType: String?) {
                // The sign-in code becomes the open id and firstName the user name; lastName and
                // accountType are not sent, and extra is empty.
                AccountService.thirdLogin(OPEN_TYPE, code, firstName, token, "", object : ApiCallback {
                    override fun onSuccess(result: Any?) {
                        // By now the thirdLogin wrapper has saved the user, so stateCode 1 lets
                        // SdkManager attach it.
                        SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
                        finishListener?.invoke()
                    }

                    override fun onFailed(error: ApiException) {
                        // A server refusal is treated like a failed sign-in, which is state 3 when
                        // there is no login view.
                        loginFailed(error.errorMsg, false)
                    }
                })
            }

            override fun onFailure(type: String, tip: String) {
                loginFailed(tip, false)
            }

            override fun onCancel(type: String) {
                loginFailed("cancel", true)
            }
        })
    }

    /**
     * Epic sign-in, then the server binds that account to the logged-in user.
     */
    fun startBind(activity: Activity) {
        type = "bind"
        LoginHelper.callEpicLoginView = false
        EpicAuth.signIn(activity, object : LogoutCallback() {
            override fun onSuccess(code: String?, firstName: String?, lastName: String?, token: String?, accountType: String?) {
                // Adds the open type and id to the uid and token; a null code is sent as an empty
                // open id.
                val params = AccountService.userParams() + mapOf("openType" to OPEN_TYPE, "openId" to code.orEmpty())
                ApiClient.post("/v1/user/bindThird", params, object : ApiCallback {
                    override fun onSuccess(result: Any?) {
                        bindFinished(true, "")
                    }

                    override fun onFailed(error: ApiException) {
                        bindFinished(false, error.errorMsg)
                    }
                })
            }

            override fun onFailure(type: String, tip: String) {
                bindFinished(false, tip)
            }

            override fun onCancel(type: String) {
                bindFinished(false, "cancel")
            }
        })
    }

    /**
     * Without a login view the game hears the cancel (2) or failure (3); with one, closing the
     * screen reopens it.
     */
    private fun loginFailed(msg: String, cancel: Boolean) {
        if (SdkManager.getInstance().config.isNoLoginView) {
            val holder = QGUserHolder().apply {
                stateCode = if (cancel) 2 else 3
                this.msg = msg
            }
            SdkManager.getInstance().loginFinishNotifyGame(holder)
        } else {
            LoginHelper.callEpicLoginView = true
        }
        finishListener?.invoke()
    }

    private fun bindFinished(success: Boolean, msg: String) {
        SdkListenerRegistry.getUserBindListener().onBindResult(success, msg)
        // A successful bind never sets the flag, and startBind has just cleared it.
        if (!success && !SdkManager.getInstance().config.isNoLoginView) {
            LoginHelper.callEpicLoginView = true
        }
        finishListener?.invoke()
    }

    companion object {
        private const val OPEN_TYPE = "33"
    }
}
