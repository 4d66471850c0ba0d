package com.torrora.android.sdk.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.*
import com.pelverel.http.*
import com.torrora.android.sdk.*
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BindEmailActivityTest {
    private val got = mutableListOf<String>()
    private fun open(id: String): BindEmailActivity {
        Host.startGame(); PlayGamesLoginHelper.account = StandInAccount(id, "n", "t")
        PlayGameLoginActivity.launch(Host.game); Host.next<PlayGameLoginActivity>(); Host.waitFor { Host.user != null }
        SdkListenerRegistry.setQgUserBindCallback(object : QuickGameManager.QGUserBindCallback() { override fun onBindResult(r: Int) { got += "$r" } })
        SdkListenerRegistry.setBindFailedListener { c, m -> got += "$c $m" }
        BindEmailActivity.start(Host.game)
        assertEquals(0x1FB, shadowOf(Host.game).peekNextStartedActivityForResult().requestCode)
        return Host.next()
    }
    private fun Activity.put(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun alert() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message

    @Test // send code: empty sends nothing, countdown + dialog, error resets; bind succeeds
    fun sendCodeThenBind() {
        val a = open("i6b1")
        val send = a.findViewById<Button>(R.id.btn_code_send)
        send.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        a.put(R.id.et_email, "i6b1@x.io"); tick(); send.performClick()
        Host.waitFor { !send.isEnabled }
        assertEquals("60s", send.text); tick(); assertEquals("59s", send.text)
        assertEquals("Verification code sent", alert())
        ConnectManager.baseUrl += "/x"; send.performClick()
        Host.waitFor { send.isEnabled }
        ConnectManager.baseUrl = ConnectManager.baseUrl.dropLast(2)
        assertEquals("Send code", send.text)
        assertEquals("http 404 not found", ShadowToast.getTextOfLatestToast())
        a.put(R.id.et_code, Host.server.codeFor("i6b1@x.io")); a.put(R.id.et_password, "abc123"); a.click(R.id.btn_commit)
        Host.waitFor { a.isFinishing }
        assertEquals("E-mail bound", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1"), got)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test // 40045 warns + listener, other errors toast, close reports 0
    fun bindFailuresAndClose() {
        val a = open("i6b2")
        val (c, e) = ConnectManager.getInstance() to "i6b2@x.io"
        c.requestWithRetry("/v1/auth/sendCode", mapOf("email" to e))
        c.requestWithRetry("/v1/auth/emailCodeLogin", mapOf("email" to e, "code" to Host.server.codeFor(e)))
        a.put(R.id.et_email, e); a.put(R.id.et_code, Host.server.codeFor(e)); a.put(R.id.et_password, "abc123"); a.click(R.id.btn_commit)
        Host.waitFor { got.size == 2 }
        assertEquals(a.getString(R.string.hw_accountCenter_email_band), alert())
        tick(); a.put(R.id.et_code, "x"); a.click(R.id.btn_commit)
        Host.waitFor { got.size == 4 }
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast())
        a.click(R.id.ib_exit)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        assertEquals(listOf("-1", "40045 this e-mail is already bound to another account", "-1", "40002 wrong verification code", "0"), got)
    }

    @Test // closed mail verification hides the code row and binds with e-mail and password alone
    fun closedMailVerifyHidesCode() {
        Host.server.closeBdMailVerify = true
        try {
            val a = open("i6b3")
            assertEquals(View.GONE, a.findViewById<View>(R.id.ll_code).visibility)
            a.put(R.id.et_email, "i6b3@x.io"); a.put(R.id.et_password, "abc123"); a.click(R.id.btn_commit)
            Host.waitFor { a.isFinishing }
            assertEquals(listOf("1"), got)
        } finally { Host.server.closeBdMailVerify = false }
    }
}
