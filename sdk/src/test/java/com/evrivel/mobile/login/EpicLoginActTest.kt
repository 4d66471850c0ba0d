/*
 * Drives EpicLoginAct under Robolectric against the local AccountServer, with EpicAuth.account
 * choosing the outcome: an account logs in, null cancels, and blank fields fail. The helpers
 * switch loginMode on, run a full lifecycle until the screen finishes, and read which screen the
 * game was asked to open next.
 */
package com.evrivel.mobile.login

import com.pelverel.http.StandInAccount
import com.torrora.android.sdk.Host
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.login.HWLoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EpicLoginActTest {
    /**
     * Reflection is needed because the field is private; it is static, hence the null receiver.
     */
    private fun loginMode() = EpicLoginAct::class.java.getDeclaredField("loginMode").run { isAccessible = true; set(null, true) }
    /**
     * setup runs create, start and resume; waitFor pumps the main looper until the activity
     * finishes itself, and destroy completes the lifecycle.
     */
    private fun run() = Robolectric.buildActivity(EpicLoginAct::class.java).setup().also { Host.waitFor { it.get().isFinishing } }.destroy()
    /**
     * Pops the intent, so each call sees only the starts made since the previous call; it returns
     * null when nothing was started.
     */
    private fun reopened() = shadowOf(Host.game).nextStartedActivity?.component?.className

    // Epic login: loading shown and back ignored while running, then openType 33 login, game hears 1, screen closes
    @Test fun login() {
        Host.startGame()
        loginMode()
        EpicAuth.account = StandInAccount("e${System.nanoTime()}", "Eve", "t")
        // The dialog and back-press checks run before any waitFor, so the main looper has not yet
        // delivered the login answer.
        val a = synchronized(Host.server) {
            Robolectric.buildActivity(EpicLoginAct::class.java).setup().get().also {
                assertTrue(ShadowDialog.getLatestDialog().isShowing)
                it.onBackPressed()
                assertFalse(it.isFinishing)
            }
        }
        Host.waitFor { a.isFinishing }
        assertEquals("login 1", Host.heard.last())
        assertEquals("33", Host.user!!.openType)
    }

    // cancel/failure: 2/3 to the game without a login view; with one, closing reopens the login view or, after start(), the bind view once
    @Test fun cancel() {
        Host.startGame()
        loginMode()
        EpicAuth.account = null
        SdkManager.getInstance().config.setNoLoginView(true)
        run()
        assertEquals("login 2 cancel", Host.heard.last())
        EpicAuth.account = StandInAccount("", "", "")
        run()
        assertEquals("login 3 invalid third-party account", Host.heard.last())
        assertNull(reopened())
        SdkManager.getInstance().config.setNoLoginView(false)
        EpicAuth.account = null
        run()
        assertTrue(LoginHelper.callEpicLoginView)
        assertEquals(HWLoginActivity::class.java.name, reopened())
        EpicLoginAct.start(Host.game)
        // Discards the EpicLoginAct start itself, so the next check sees only what closing the
        // screen opens.
        reopened()
        run()
        assertEquals(ThirdBindHelpActivity::class.java.name, reopened())
        run()
        assertEquals(HWLoginActivity::class.java.name, reopened())
        // There are three entries: init plus the two results from the no-login-view runs. Runs
        // that reopen a screen add nothing.
        assertEquals(3, Host.heard.size)
    }
}
