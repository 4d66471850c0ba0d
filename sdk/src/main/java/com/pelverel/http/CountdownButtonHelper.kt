/*
 * Drives one button through a CountDownTimer.
 */
package com.pelverel.http

import android.os.CountDownTimer
import android.view.View
import android.widget.Button

/**
 * Disables the button and shows the seconds left, then shows the given text and enables it again.
 */
class CountdownButtonHelper(private val button: Button, var seconds: Int = 60) {
    private var timer: CountDownTimer? = null

    fun setClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }

    fun start(text: String) {
        // Stops a running countdown so that two timers never write to the button.
        cancel()
        button.isEnabled = false
        button.text = "${seconds}s"
        timer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 59400 ms left shows "60s" and 400 ms shows "1s", so "0s" never
                // appears before onFinish.
                button.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                button.text = text
                button.isEnabled = true
            }
        }.start()
    }

    /**
     * Leaves the button disabled with its last count; EmailForm.resetCountdown restores it.
     */
    fun cancel() {
        timer?.cancel()
    }
}
