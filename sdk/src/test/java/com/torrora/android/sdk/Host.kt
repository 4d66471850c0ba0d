/*
 * Plays the game's side for SDK tests. startGame resets the recorded state, points the SDK at the
 * lazily created AccountServer, registers recorder as the SDK callback, and waits for init to
 * answer. recorder flattens every callback into a string in heard and keeps the last user. waitFor
 * and next let tests follow asynchronous answers and started screens.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import com.pelverel.http.ConnectManager
import com.pelverel.http.SdkListenerRegistry
import com.pelverel.stub.AccountServer
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Robolectric as the game's host: a game activity, the account-server stand-in, and what the SDK tells the game. */
object Host {
    /**
     * AccountServer(0) is created on first use and then kept for the object's lifetime.
     */
    val server by lazy { AccountServer(0) }
    val heard = mutableListOf<String>()
    var user: QGUserData? = null
    lateinit var game: Activity

    private val recorder = object : QuickGameManager.SDKCallback {
        // trim drops the trailing space when error is empty, giving "init true".
        override fun onInitFinished(success: Boolean, error: String) { heard += "init $success $error".trim() }
        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) {
            user = data
            // Worked form: stateCode 2 with msg "cancel" becomes "login 2 cancel", and a null msg
            // gives just "login 2".
            heard += "login ${holder?.stateCode}" + (holder?.msg?.let { " $it" } ?: "")
        }
        override fun onLogout() { heard += "logout" }
        override fun onGooglePlaySub(orderId: String?, orderNo: String?, first: Boolean, second: Boolean) {}
    }

    /** A new game activity, with the SDK pointed at the stand-in server, initialised, and default settings. */
    fun startGame(baseUrl: String = "http://127.0.0.1:${server.port()}"): Activity {
        heard.clear()
        user = null
        ConnectManager.baseUrl = baseUrl
        SdkListenerRegistry.setSdkCallback(recorder)
        SdkManager.getInstance().config.setNoAutoLogin(false)
        SdkManager.getInstance().config.setNoLoginView(false)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SdkManager.getInstance().init(game, "demo")
        // Blocks until onInitFinished arrives, so tests start from a finished init whether it
        // passed or failed.
        waitFor { heard.isNotEmpty() }
        return game
    }

    /** Runs the main looper until the condition holds (answers come from a background thread). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; heard $heard" }
            Thread.sleep(5)
            // Runs work posted to the main thread, where background answers land, once every 5 ms.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The screen that [from] started last, created and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity = game): T {
        // Takes the next started intent off the queue. With none, intent is null and the next line
        // throws.
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }
}
