/*
 * Covers SdkManager.init and logout against the local AccountServer. init runs once with a server
 * flag set and once against a closed port. logout must forget the user, tell the game, and run the
 * sign-out matching the saved openType. The test reads that sign-out from the log, or from the
 * cookie store for openType 32.
 */
package com.torrora.android.sdk

import android.os.Looper
import android.webkit.CookieManager
import com.pelverel.http.AccountService
import com.pelverel.http.ApiCallback
import com.pelverel.http.ApiException
import com.pelverel.http.ProductProvider
import com.torrora.android.sdk.login.HWLoginActivity
import java.net.ServerSocket
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    // init keeps the server's init data; with no server it fails after two attempts
    @Test fun init() {
        // The flag is reset in finally, so a failed start doesn't carry it into other tests.
        Host.server.closeBdMailVerify = true
        try { Host.startGame() } finally { Host.server.closeBdMailVerify = false }
        assertTrue(ProductProvider.getInitData().productConfig.closeBdMailVerify)
        // Binding port 0 and then closing the socket gives a port with nothing listening, so both
        // connection attempts are refused.
        Host.startGame("http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        assertEquals(listOf("init false connection failed, please check network."), Host.heard)
        assertEquals(2, ShadowLog.getLogsForTag("PelveRelManager").count { it.msg.startsWith("post Exception") })
    }

    // logout signs out the provider by openType (32: cookies), forgets the user (no auto-login next) and tells the game
    @Test fun logout() {
        val game = Host.startGame()
        // The callback is left empty because the test waits on ProductProvider.getUserData
        // instead.
        AccountService.thirdLogin("6", "fb-1", "Ann", "t", "", object : ApiCallback {
            override fun onSuccess(result: Any?) {}
            override fun onFailed(error: ApiException) {}
        })
        Host.waitFor { ProductProvider.getUserData() != null }
        SdkManager.getInstance().logout(game)
        HWLoginActivity.start(game, true)
        val screen = Host.next<HWLoginActivity>()
        // Gives any auto-login request time to answer; none may finish the screen once logout has
        // forgotten the user.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        assertEquals(listOf("init true", "logout"), Host.heard)
        val said = mapOf("6" to "Facebook logout", "8" to "google logout", "9" to "naver logout", "10" to "twitter logout",
            "11" to "line logout", "24" to "qoo logout", "33" to "epic logout", "7" to "thirdLogout openType 7")
        for ((type, msg) in said) {
            // Each saved openType should choose its own sign-out line, read back from the
            // GSThirdLoginHelper log.
            ProductProvider.saveData("{}", type)
            SdkManager.getInstance().logout(game)
            assertEquals(msg, ShadowLog.getLogsForTag("GSThirdLoginHelper").last().msg)
        }
        CookieManager.getInstance().setCookie("http://a.b", "k=v")
        ProductProvider.saveData("{}", "32")
        SdkManager.getInstance().logout(game)
        assertFalse(CookieManager.getInstance().hasCookies())
    }
}
