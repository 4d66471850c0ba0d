/*
 * Wraps one layout's views so a screen can read the entered e-mail, code and password and drive
 * the send-code countdown. The send-code listener sits on the button the countdown disables, so it
 * cannot fire again until the countdown ends or resetCountdown runs.
 */
package com.sdk.internal

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.pelverel.http.AccountLoginPanel
import com.pelverel.http.CountdownButtonHelper
import com.torrora.android.sdk.R

/**
 * E-mail, code and password fields: the e-mail and password through AccountLoginPanel (an invalid
 * one reads as "" and shows its error), the send-code button through CountdownButtonHelper.
 */
class EmailForm(private val activity: Activity, view: View) {
    private val panel = AccountLoginPanel(activity, view)
    private val codeInput = view.findViewById<EditText>(R.id.et_code)
    private val sendCodeButton = view.findViewById<Button>(R.id.btn_code_send)
    private val commitButton = view.findViewById<View>(R.id.btn_commit)
    private val countdown = CountdownButtonHelper(sendCodeButton)

    val email: String
        get() = panel.getEmail()
    val code: String
        get() = codeInput.text.toString()
    val password: String
        get() = panel.getPassword()

    fun setCommitListener(listener: View.OnClickListener) {
        commitButton.setOnClickListener(listener)
    }

    fun setSendCodeListener(listener: View.OnClickListener) {
        countdown.setClickListener(listener)
    }

    fun startCountdown(seconds: Int) {
        // Set before start, which reads it for both the first label and the timer length.
        countdown.seconds = seconds
        countdown.start(activity.getString(R.string.gs_common_btn_send_code))
    }

    fun resetCountdown() {
        // cancel alone would leave the button disabled with its last count.
        countdown.cancel()
        sendCodeButton.text = activity.getString(R.string.gs_common_btn_send_code)
        sendCodeButton.isEnabled = true
    }
}
