// Stand-ins for the sign-in SDKs of Facebook, Google, Naver, LINE, Twitter, Qoo and Play Games
// (not rebuilt): sign-out reports onLogout; a sign-in succeeds only with the account that the run
// has set on the stand-in, else it reports cancel.
package com.pelverel.http

import android.app.Activity

/** A provider account, as the run sets it on a stand-in. */
class StandInAccount(val id: String, val name: String, val token: String)

/** Reports the account as a successful sign-in of the given type, or a cancel when there is none. */
fun standInSignIn(account: StandInAccount?, type: String, callback: LogoutCallback) {
    if (account == null) callback.onCancel(type) else callback.onSuccess(account.id, account.name, "", account.token, type)
}

open class CallbackAuth {
    protected var listener: LogoutCallback? = null

    fun setCallback(callback: LogoutCallback) {
        listener = callback
    }

    fun logout() {
        listener?.onLogout()
    }
}

class FacebookAuth : CallbackAuth()

class TwitterAuth : CallbackAuth()

class NaverAuth : CallbackAuth() {
    fun logout(activity: Activity) = logout()
}

class LineAuth : CallbackAuth() {
    fun login(activity: Activity) = standInSignIn(account, "11", listener!!)

    companion object {
        var account: StandInAccount? = null
    }
}

object GoogleAuth {
    fun logout(activity: Activity, callback: LogoutCallback) = callback.onLogout()
}

object QooAuth {
    fun logout(activity: Activity, callback: LogoutCallback) = callback.onLogout()
}

/** Play Games sign-in: the account's id is the player code; the account type is Google's, "8". */
object PlayGamesLoginHelper {
    var account: StandInAccount? = null

    fun login(activity: Activity, callback: LogoutCallback) = standInSignIn(account, "8", callback)
}
