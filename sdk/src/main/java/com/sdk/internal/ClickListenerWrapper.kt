/*
 * Wraps one listener and keeps only the time of the last click it passed on.
 */
package com.sdk.internal

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on, and drops another one within INTERVAL milliseconds of it.
 */
class ClickListenerWrapper(private val listener: View.OnClickListener) : View.OnClickListener {
    /**
     * Starts at -INTERVAL so the first click passes; after a click at 1000 ms, one at 1500 is
     * dropped and one at 1800 passes.
     */
    private var lastClick = -INTERVAL

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < INTERVAL) return
        lastClick = now
        listener.onClick(v)
    }

    companion object {
        private const val INTERVAL = 800L
    }
}
