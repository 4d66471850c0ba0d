/*
 * Follows the bind flow end to end. A user logged in with openType 9 opens ThirdBindHelpActivity
 * and taps btn_epic. The EpicLoginAct it starts binds a fresh EpicAuth account to that user, and
 * the UserBindListener reports the result.
 */
package com.torrora.android.sdk.activity

import android.view.View
import com.evrivel.mobile.login.EpicAuth
import com.evrivel.mobile.login.EpicLoginAct
import com.pelverel.http.*
import com.torrora.android.sdk.Host
import com.torrora.android.sdk.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThirdBindHelpActivityTest {
    // bind view: its Epic action binds the Epic account to the logged-in user and the bind listener hears it
    @Test fun epicBind() {
        Host.startGame()
        var heard: String? = null
        SdkListenerRegistry.setUserBindListener { ok, msg -> heard = "$ok $msg" }
        AccountService.thirdLogin("9", "p${System.nanoTime()}", "P", "t", "", object : ApiCallback {
            override fun onSuccess(result: Any?) {}
            override fun onFailed(error: ApiException) {}
        })
        Host.waitFor { ProductProvider.getUserData() != null }
        EpicAuth.account = StandInAccount("e${System.nanoTime()}", "E", "t")
        ThirdBindHelpActivity.startFrom(Host.game, "x")
        val b = Host.next<ThirdBindHelpActivity>()
        b.findViewById<View>(R.id.btn_epic).performClick()
        // The bind screen finishes right after starting EpicLoginAct, which is then built from the
        // bind screen's own start.
        assertTrue(b.isFinishing)
        val e = Host.next<EpicLoginAct>(b)
        Host.waitFor { e.isFinishing }
        // Success comes with an empty message, hence the trailing space.
        assertEquals("true ", heard)
    }
}
