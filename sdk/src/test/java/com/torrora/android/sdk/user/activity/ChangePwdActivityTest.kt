package com.torrora.android.sdk.user.activity

import android.app.*
import android.text.method.*
import android.view.View
import android.widget.EditText
import com.pelverel.http.*
import com.torrora.android.sdk.*
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest {
    private lateinit var a: ChangePwdActivity
    private fun open(id: String) {
        Host.startGame(); PlayGamesLoginHelper.account = StandInAccount(id, "n", "t")
        PlayGameLoginActivity.launch(Host.game); Host.next<PlayGameLoginActivity>(); Host.waitFor { Host.user != null }
        val (c, e) = ConnectManager.getInstance() to "$id@x.io"
        c.requestWithRetry("/v1/auth/sendCode", mapOf("email" to e))
        c.requestWithRetry("/v1/user/bindEmail", AccountService.userParams() + mapOf("email" to e, "code" to Host.server.codeFor(e), "password" to "old111"))
        ChangePwdActivity.start(Host.game); a = Host.next()
    }
    private fun Activity.put(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun submit(o: String, n: String): String? {
        ShadowToast.reset(); a.put(R.id.et_old_pw, o); a.put(R.id.et_new_pw, n); a.click(R.id.bt_submit)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test // right old password: success dialog, confirm logs out, new password logs in
    fun changesPasswordAndLogsOut() {
        open("i6c1")
        submit("old111", "new222")
        Host.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "Success" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor { "logout" in Host.heard }
        assertTrue(a.isFinishing)
        HWLoginActivity.start(Host.game, false)
        val l = Host.next<HWLoginActivity>()
        l.put(R.id.et_email, "i6c1@x.io"); l.put(R.id.et_password, "new222"); l.click(R.id.btn_login)
        Host.waitFor { Host.heard.last() == "login 1" }
    }

    @Test // password rule, equal passwords, wrong old password, eye toggles
    fun refusesBadInputAndTogglesEyes() {
        open("i6c2")
        val bad = "Password must be 6–20 letters or digits"
        assertEquals(bad, submit("old", "new222"))
        assertEquals(bad, submit("old111", "new22"))
        assertEquals(a.getString(R.string.hw_changePassword_can_not_equal), submit("old111", "old111"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        submit("bad111", "new222")
        Host.waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals("wrong old password", ShadowToast.getTextOfLatestToast())
        for ((eye, f) in listOf(R.id.iv_password_eye_old to R.id.et_old_pw, R.id.iv_password_eye_new to R.id.et_new_pw)) {
            val t = a.findViewById<EditText>(f)
            a.click(eye); assertSame(HideReturnsTransformationMethod.getInstance(), t.transformationMethod)
            a.click(eye); assertSame(PasswordTransformationMethod.getInstance(), t.transformationMethod)
        }
    }
}
