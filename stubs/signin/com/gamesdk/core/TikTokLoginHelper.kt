// Stand-in for the TikTok sign-in SDK (not rebuilt): starts the sign-in for result 1024; the
// provider's answer (RESULT_OK with "Access_Token" and "Code_Verifier", RESULT_CANCELED, or an
// "error") comes back as that result.
package com.gamesdk.core

import android.app.Activity
import android.content.Intent

object TikTokLoginHelper {
    fun login(activity: Activity) = activity.startActivityForResult(Intent("com.tiktok.auth.SIGN_IN"), 1024)
}
