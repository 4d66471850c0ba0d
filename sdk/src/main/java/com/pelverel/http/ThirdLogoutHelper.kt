/*
 * Signs the user out of the third-party provider that an open-type code selects, and gives each
 * provider a callback that only logs completion. Codes with no branch do nothing. An exception
 * from any provider is caught and logged as a warning, so logout never throws to the caller.
 */
package com.pelverel.http

import android.app.Activity
import android.util.Log
import android.webkit.CookieManager

object ThirdLogoutHelper {

    fun logout(activity: Activity, openType: String) {
        try {
            Log.d("GSThirdLoginHelper", "thirdLogout openType $openType")
            // Matching is on the exact string, so "06" or " 6" matches no branch.
            when(openType) {
                "6" -> {
                    val facebookAuth = FacebookAuth()
                    facebookAuth.setCallback(FacebookLogoutCallback())
                    facebookAuth.logout()
                }
                "8" -> {
                    // Google and Qoo use a static logout that takes the activity; Facebook, Line,
                    // Twitter and Naver use an instance whose callback is set before logout.
                    GoogleAuth.logout(activity, GoogleLogoutCallback())
                }
                "9" -> {
                    val naverAuth = NaverAuth()
                    naverAuth.setCallback(NaverLogoutCallback())
                    naverAuth.logout(activity)
                }
                "11" -> {
                    val lineAuth = LineAuth();
                    lineAuth.setCallback(LineLogoutCallback())
                    lineAuth.logout()
                }
                "10" -> {
                    val twitterAuth = TwitterAuth();
                    twitterAuth.setCallback(TwitterLogoutCallback())
                    twitterAuth.logout();
                }
                "24" -> {
                    QooAuth.logout(activity, QooLogoutCallback())
                }
                "33" -> {
                    // This code only writes a log line; no provider call is made.
                    Log.d("GSThirdLoginHelper", "epic logout")
                }
                "32" -> {
                    // Clears every WebView cookie instead of calling an auth class; the null
                    // argument means no notice is given when removal ends, and flush persists the
                    // change.
                    val manager = CookieManager.getInstance()
                    manager.removeAllCookies(null)
                    manager.flush()
                }
            }
        } catch (e: Exception) {
            Log.w("GSThirdLoginHelper", "logout exception ${e.message}")
        }
    }

    /**
     * Each callback subclass only writes a debug line naming its provider when logout completes.
     */
    class FacebookLogoutCallback internal constructor(): LogoutCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "Facebook logout")
        }
    }

    class GoogleLogoutCallback internal constructor(): LogoutCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "google logout")
        }
    }

    class NaverLogoutCallback internal constructor(): LogoutCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "naver logout")
        }
    }

    class LineLogoutCallback internal constructor(): LogoutCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "line logout")
        }
    }

    class QooLogoutCallback internal constructor(): LogoutCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "qoo logout")
        }
    }

    class TwitterLogoutCallback internal constructor(): LogoutCallback() {
        override fun onLogout() {
            Log.d("GSThirdLoginHelper", "twitter logout")
        }
    }

}
