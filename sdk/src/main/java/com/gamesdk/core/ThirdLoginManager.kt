/*
 * Signs in through a new LineAuth on every login call and translates its LogoutCallback results
 * into the registered ThirdLoginCallback. register must come before login, which otherwise does
 * nothing.
 */
package com.gamesdk.core

import android.app.Activity
import com.pelverel.http.LineAuth
import com.pelverel.http.LogoutCallback

/**
 * LINE sign-in (open type "11"), reported to the registered callback.
 */
class ThirdLoginManager {
    private var callback: ThirdLoginCallback? = null

    fun register(activity: Activity, callback: ThirdLoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity) {
        // Read once into a local, so a register call during the sign-in does not redirect its
        // result.
        val callback = callback ?: return
        val lineAuth = LineAuth()
        lineAuth.setCallback(object : LogoutCallback() {
            override fun onSuccess(code: String?, firstName: String?, lastName: String?, token: String?, accountType: String?) {
                // lastName and accountType are dropped, and the sign-in code is passed as the open
                // id.
                callback.onSuccess(code, firstName, token, "", OPEN_TYPE)
            }

            override fun onFailure(type: String, tip: String) {
                callback.onFailed(OPEN_TYPE, tip)
            }

            override fun onCancel(type: String) {
                callback.onCancel(OPEN_TYPE)
            }
        })
        lineAuth.login(activity)
    }

    companion object {
        private const val OPEN_TYPE = "11"
    }
}
