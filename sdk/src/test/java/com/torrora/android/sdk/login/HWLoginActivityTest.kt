/*
 * Drives HWLoginActivity through its views under Robolectric. post talks to the AccountServer
 * directly to create an account with a password by sending a code, logging in by code and binding
 * the e-mail, so the screen can then be tried with it. The extension helpers reach the e-mail and
 * password fields and the login button. Tests cover server results, validation tips and the
 * LoginCache history dropdown.
 */
package com.torrora.android.sdk.login

import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelverel.http.LoginCache
import com.torrora.android.sdk.Host
import com.torrora.android.sdk.R
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class HWLoginActivityTest {
    // Sends a raw form POST with the parameters joined by & and not encoded, and returns the
    // parsed JSON reply.
    private fun post(path: String, vararg p: String) = (URL("http://127.0.0.1:${Host.server.port()}$path").openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.write(p.joinToString("&").toByteArray())
        JSONObject(inputStream.reader().readText())
    }
    // Starts the screen from the game and builds it at once through Host.next.
    private fun open(auto: Boolean = false): HWLoginActivity { HWLoginActivity.start(Host.game, auto); return Host.next() }
    private fun HWLoginActivity.et(id: Int) = findViewById<EditText>(id)
    private val HWLoginActivity.em get() = et(R.id.et_email)
    private val HWLoginActivity.pw get() = et(R.id.et_password)
    private fun HWLoginActivity.login() = findViewById<View>(R.id.btn_login).performClick()

    // e-mail + password login: wrong password shows the server's message, right one reports 1 and joins history; back = 2; auto-login
    @Test fun login() {
        Host.startGame()
        // nanoTime keeps the address unused across runs, so no earlier account shares it.
        val e = "u${System.nanoTime()}@x.io"
        post("/v1/auth/sendCode", "email=$e")
        val c = Host.server.codeFor(e)
        // Logging in by code gives the uid and token that bindEmail needs to attach a password.
        val d = post("/v1/auth/emailCodeLogin", "email=$e", "code=$c").getJSONObject("data")
        post("/v1/user/bindEmail", "uid=${d["uid"]}", "token=${d["token"]}", "email=$e", "code=$c", "password=abc123")
        var a = open()
        a.em.setText(e)
        a.pw.setText("wrong1")
        a.login()
        Host.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("wrong e-mail or password", ShadowToast.getTextOfLatestToast())
        a.pw.setText("abc123")
        a.login()
        Host.waitFor { a.isFinishing }
        // Only one login result is recorded, because the wrong password only toasted and never
        // told the game.
        assertEquals(listOf("init true", "login 1"), Host.heard)
        assertEquals(d["uid"], Host.user!!.uid)
        assertEquals(listOf(e), LoginCache.instance.lastLoginInfo().historyAccount)
        a = open()
        // The reopened screen prefills the last account, and with only one history entry the
        // dropdown arrow stays hidden.
        assertEquals(e, a.em.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.fl_email_more).visibility)
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals("login 2", Host.heard.last())
        // Auto-login uses the token saved by the successful login above.
        a = open(true)
        Host.waitFor { a.isFinishing }
        assertEquals("login 1", Host.heard.last())
    }

    // empty/invalid input shows the error state and sends nothing, an edit clears it; the eye shows and hides the password
    @Test fun validation() {
        Host.startGame()
        val a = open()
        val err = a.getColor(R.color.hw_alert_content_textColor)
        // Checks one field's tip text and color, and that the alert icon is visible only when the
        // color is the error color.
        fun state(tip: Int, alert: Int, text: String, color: Int = err) {
            val t = a.findViewById<TextView>(tip)
            assertEquals(text, t.text.toString())
            assertEquals(color, t.currentTextColor)
            assertEquals(if (color == err) View.VISIBLE else View.GONE, a.findViewById<View>(alert).visibility)
        }
        a.login()
        state(R.id.tv_tips_email, R.id.iv_email_alert, "Please enter your e-mail")
        state(R.id.tv_tips_password, R.id.iv_password_alert, "Please enter your password")
        a.em.setText("a@b")
        a.pw.setText("ab")
        a.login()
        state(R.id.tv_tips_email, R.id.iv_email_alert, "Invalid e-mail address")
        state(R.id.tv_tips_password, R.id.iv_password_alert, "Password must be 6–20 letters or digits")
        assertNull(ShadowDialog.getLatestDialog())
        a.em.setText("a@b.io")
        // The tip changes to the neutral "Enter your e-mail" in the hint color, so state expects
        // the alert to be GONE.
        state(R.id.tv_tips_email, R.id.iv_email_alert, "Enter your e-mail", a.getColor(R.color.hw_inputBox_hint_textColor))
        a.pw.setText("abc123")
        val eye = a.findViewById<View>(R.id.iv_password_eye)
        eye.performClick()
        // HideReturnsTransformationMethod shows the password as plain text, and the second click
        // switches it back.
        assertSame(HideReturnsTransformationMethod.getInstance(), a.pw.transformationMethod)
        eye.performClick()
        assertNotSame(HideReturnsTransformationMethod.getInstance(), a.pw.transformationMethod)
    }

    // two history e-mails: dropdown shown, picking one fills the field, deleting one drops it from history and list
    @Test fun history() {
        Host.startGame()
        LoginCache.instance.addHistoryAccount("b@x.io")
        LoginCache.instance.addHistoryAccount("a@x.io")
        val a = open()
        assertEquals("a@x.io", a.em.text.toString())
        val m = a.findViewById<View>(R.id.fl_email_more)
        assertEquals(View.VISIBLE, m.visibility)
        fun rows(): ViewGroup {
            // Each call opens the popup again and returns its rows container, the first child of
            // the popup's content.
            m.performClick()
            return (shadowOf(a.application).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        }
        rows().getChildAt(1).findViewById<View>(R.id.qg_txt_login_item).performClick()
        assertEquals("b@x.io", a.em.text.toString())
        val r = rows()
        r.getChildAt(0).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals(listOf("b@x.io"), LoginCache.instance.lastLoginInfo().historyAccount)
        assertEquals(1, r.childCount)
    }
}
