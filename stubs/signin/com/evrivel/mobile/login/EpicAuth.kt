// Stand-in for the Epic Games sign-in SDK (not rebuilt): succeeds only with the account that the
// run has set, else it reports cancel.
package com.evrivel.mobile.login

import android.app.Activity
import com.pelverel.http.LogoutCallback
import com.pelverel.http.StandInAccount
import com.pelverel.http.standInSignIn

object EpicAuth {
    var account: StandInAccount? = null

    fun signIn(activity: Activity, callback: LogoutCallback) = standInSignIn(account, "33", callback)
}
