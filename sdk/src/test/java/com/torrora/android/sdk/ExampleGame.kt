/*
 * Walks through a game's integration steps. It points ConnectManager at a server, registers one
 * SDKCallback, calls SdkManager.init, and opens PlayGameLoginActivity from onInitFinished once
 * init succeeds. The test then plays the host's role: it pumps the main looper, creates the screen
 * the game started, and checks the saved user.
 */
package com.torrora.android.sdk

import android.app.Activity
import com.pelverel.http.ConnectManager
import com.pelverel.http.PlayGamesLoginHelper
import com.pelverel.http.ProductProvider
import com.pelverel.http.SdkListenerRegistry
import com.pelverel.http.StandInAccount
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's example: a game's part, run in its host (Robolectric) against the account-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ExampleGame {

    @Test
    fun initThenLogin() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Decides who PlayGameLoginActivity signs in as, so it must be set before that screen
        // runs.
        PlayGamesLoginHelper.account = StandInAccount("player-1", "Ann", "pg-token")

        // the game's part
        ConnectManager.baseUrl = "http://127.0.0.1:${Host.server.port()}"
        SdkListenerRegistry.setSdkCallback(object : QuickGameManager.SDKCallback {
            override fun onInitFinished(success: Boolean, error: String) {
                println("game heard: init $success $error")
                // Launching only on success keeps the login screen closed when init failed.
                if (success) PlayGameLoginActivity.launch(game)
            }
            override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) =
                println("game heard: login stateCode=${holder?.stateCode} uid=${data?.uid} name=${data?.userName}")
            override fun onLogout() = println("game heard: logout")
            override fun onGooglePlaySub(orderId: String?, orderNo: String?, first: Boolean, second: Boolean) {}
        })
        SdkManager.getInstance().init(game, "demo")

        // the host's part: run the main looper, then create the screen the game opened
        Host.waitFor { shadowOf(game).peekNextStartedActivity() != null }
        val screen = Host.next<PlayGameLoginActivity>(game)
        Host.waitFor { screen.isFinishing }
        assertEquals("Ann", ProductProvider.getUserData()!!.userName)
    }
}
