package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.app.Activity.*
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.pelverel.http.*
import com.torrora.android.sdk.Host
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.login.HWLoginActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The five login screens, opened by the game through their starts, against the account-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    private class S(val start: (Activity) -> Unit, val req: String? = null, val ok: Intent? = null)
    private val pg = S({ PlayGameLoginActivity.launch(it) })
    private val line = S({ Login11Activity.start(it) })
    private val tt = S({ TTLoginActivity.start(it) }, "com.tiktok.auth.SIGN_IN", Intent().putExtra("Access_Token", "tt1").putExtra("Code_Verifier", "v"))
    private val vk = S({ VKLoginActivity.start(it) }, "com.vk.auth.SIGN_IN", Intent().putExtra("uid", 7L).putExtra("token", "vk1"))
    private val cfg get() = SdkManager.getInstance().config
    private fun refuse() = ProductProvider.saveData("""{"uid":"1","token":"bad"}""", "0")

    @Before fun game() { Host.startGame() }

    /** Opens [s] from the game, the provider answering [how] (0 not asked, 1 ok, 2 cancel, 3 failure), and waits until it closes. */
    private fun open(s: S, how: Int): Activity {
        val acc = if (how % 2 == 1) StandInAccount(if (how == 1) "p1" else "", "Ann", if (how == 1) "t1" else "") else null
        PlayGamesLoginHelper.account = acc
        LineAuth.account = acc
        s.start(Host.game)
        val a = Host.next<Activity>()
        if (s.req != null && how > 0) {
            Host.waitFor { shadowOf(a).peekNextStartedActivity()?.action == s.req }
            shadowOf(a).receiveResult(Intent(s.req), listOf(RESULT_OK, RESULT_CANCELED, RESULT_FIRST_USER)[how - 1], s.ok)
        }
        Host.waitFor { a.isFinishing }
        return a
    }

    /** The provider's account logs in and is saved; the next open logs in with the saved token alone. */
    private fun job(s: S, name: String?) {
        open(s, 1)
        val u = Host.user!!
        assertEquals(u.uid, ProductProvider.getUserData()!!.uid)
        name?.let { assertEquals(it, u.userName) }
        open(s, 0)
        assertEquals(listOf("init true", "login 1", "login 1"), Host.heard)
        assertEquals(u.uid, Host.user!!.uid)
    }

    @Test fun playGames() = job(pg, "Ann")
    @Test fun line() = job(line, "Ann")
    @Test fun tikTok() = job(tt, null)
    @Test fun vk() = job(vk, null)

    /** A refused token or noAutoLogin runs the sign-in (same uid again); cancel/failure reach the game without a login view, else open HWLoginActivity. */
    @Test fun providerScreenBranches() = listOf(pg, line, tt, vk).forEachIndexed { i, s ->
        Host.startGame()
        refuse()
        open(s, 1)
        val uid = Host.user!!.uid
        cfg.setNoAutoLogin(true)
        open(s, 1)
        assertEquals(uid, Host.user!!.uid)
        cfg.setNoLoginView(true)
        open(s, 2)
        open(s, 3)
        cfg.setNoLoginView(false)
        for (how in 2..3) assertEquals(HWLoginActivity::class.java.name, shadowOf(open(s, how)).nextStartedActivity.component!!.className)
        assertEquals("screen $i", listOf("init true", "login 1", "login 1", "login 2", if (i == 0) "login 3 invalid third-party account" else "login 3"), Host.heard)
    }

    private fun email(): EmailCodeLoginActivity { EmailCodeLoginActivity.start(Host.game); return Host.next() }

    /** E-mail code: empty e-mail sends nothing, code sent + countdown, empty/wrong code toasts, right code logs in into the history; then auto-login. */
    @Test fun emailCode() {
        val s = email()
        val send = s.findViewById<Button>(R.id.btn_code_send)
        val code = s.findViewById<EditText>(R.id.et_code)
        val login = s.findViewById<View>(R.id.btn_login)
        send.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        s.findViewById<EditText>(R.id.et_email).setText("ann@x.io")
        send.performClick()
        Host.waitFor { ShadowToast.getTextOfLatestToast() == "Verification code sent" }
        assertEquals("60s" to false, send.text to send.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        login.performClick()
        assertEquals("Please enter the verification code", ShadowToast.getTextOfLatestToast())
        code.setText("x")
        login.performClick()
        Host.waitFor { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        code.setText(Host.server.codeFor("ann@x.io"))
        login.performClick()
        Host.waitFor { s.isFinishing }
        assertEquals(listOf("ann@x.io"), LoginCache.instance.lastLoginInfo().historyAccount)
        val uid = Host.user!!.uid
        val a = email()
        Host.waitFor { a.isFinishing }
        assertEquals(listOf("init true", "login 1", "login 1"), Host.heard)
        assertEquals(uid, Host.user!!.uid)
    }

    /** E-mail screen: back reports 2; a refused saved token (tried under loading) shows the form, and back there reports 2 too. */
    @Test fun emailBackAndRefusedToken() {
        email().onBackPressedDispatcher.onBackPressed()
        assertEquals("login 2", Host.heard.last())
        refuse()
        val s = email()
        val root = s.findViewById<View>(R.id.root_view)
        Host.waitFor { root.visibility == View.VISIBLE }
        assertFalse(s.isFinishing || ShadowDialog.getLatestDialog().isShowing)
        s.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("init true", "login 2", "login 2"), Host.heard)
    }
}
