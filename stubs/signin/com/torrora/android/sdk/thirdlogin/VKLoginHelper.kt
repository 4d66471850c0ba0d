// Stand-in for the VK sign-in SDK (not rebuilt): starts the sign-in for result 1211; the provider's
// answer (RESULT_OK with the extras "uid" and "token", RESULT_CANCELED, or an "error") comes back as
// that result.
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent

object VKLoginHelper {
    fun login(activity: Activity) = activity.startActivityForResult(Intent("com.vk.auth.SIGN_IN"), 1211)
}
