/*
 * Exercises RebindEmailPresenter and SnsBindPresenter with one view object that turns every
 * callback into a string in got. Each test waits for got to grow and then compares the whole list.
 * login signs in a fresh user through PlayGameLoginActivity.
 */
package com.pelverel.http

import com.torrora.android.sdk.Host
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RebindAndSnsTest {
    private val got = mutableListOf<String>()
    private val v = object : RebindEmailPresenter.RebindEmailView, SnsBindPresenter.SnsBindView {
        override fun onRebindSuccess() { got += "ok" }
        override fun onRebindFailed(m: String) { got += m }
        override fun onBound() { got += "bound" }
        override fun onUnbound() { got += "unbound" }
        override fun onError(c: Int, m: String) { got += "$c $m" }
    }
    private fun login(id: String) {
        Host.startGame(); PlayGamesLoginHelper.account = StandInAccount(id, "n", "t")
        PlayGameLoginActivity.launch(Host.game); Host.next<PlayGameLoginActivity>(); Host.waitFor { Host.user != null }
    }
    /**
     * The request's result is discarded; only the code the server stored for e is returned.
     */
    private fun code(e: String) = ConnectManager.getInstance().requestWithRetry("/v1/auth/sendCode", mapOf("email" to e)).let { Host.server.codeFor(e) }

    @Test // wrong code fails with the server's message; right codes move the account, saved
    fun rebindEmail() {
        login("i6r1")
        val (e, n) = "i6r1@x.io" to "i6r2@x.io"
        // Binds e with a password first, so the account has an address to move away from.
        ConnectManager.getInstance().requestWithRetry("/v1/user/bindEmail", AccountService.userParams() + mapOf("email" to e, "code" to code(e), "password" to "abc123"))
        val p = RebindEmailPresenter(v)
        // After this failed try, the next call reads n's code back with codeFor instead of sending
        // a new one.
        p.rebindEmail(e, "x", n, code(n)); Host.waitFor { got.size == 1 }
        p.rebindEmail(e, code(e), n, Host.server.codeFor(n)); Host.waitFor { got.size == 2 }
        assertEquals(listOf("wrong verification code", "ok"), got)
        assertTrue(n in ProductProvider.prefs().getString("user", "")!!)
    }

    @Test // bound, unbound, and a server failure
    fun checkSnsBind() {
        login("i6s1")
        val p = SnsBindPresenter(v)
        p.checkSnsBind("i6s1", "8"); Host.waitFor { got.size == 1 }
        p.checkSnsBind("none", "8"); Host.waitFor { got.size == 2 }
        // Appending a path segment sends every request to an unknown route. The server's 404 then
        // arrives as error code 0.
        ConnectManager.baseUrl += "/x"
        p.checkSnsBind("i6s1", "8"); Host.waitFor { got.size == 3 }
        assertEquals(listOf("bound", "unbound", "0 http 404 not found"), got)
    }
}
