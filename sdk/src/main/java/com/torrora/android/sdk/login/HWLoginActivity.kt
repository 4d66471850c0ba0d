/*
 * Runs the e-mail login screen and reports its outcome to the game through
 * SdkManager.loginFinishNotifyGame. A tap on btn_login reads both fields from AccountLoginPanel
 * and calls AccountService.emailLogin. A silent auto-login with the cached token shares the same
 * loginCallback. Success and back both end in notifyGame, which sends stateCode 1 or 2 and
 * finishes. A failed request leaves the screen open.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.pelverel.http.AccountLoginPanel
import com.pelverel.http.AccountService
import com.pelverel.http.ApiCallback
import com.pelverel.http.ApiException
import com.pelverel.http.LoginCache
import com.sdk.internal.ToastUtil
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The login view: e-mail and password through AccountLoginPanel; back tells the game stateCode 2.
 */
class HWLoginActivity : BaseActivity() {
    private lateinit var panel: AccountLoginPanel

    /**
     * Shared by manual login and auto-login so both end the same way. Success hides the dialog and
     * reports stateCode 1. Failure hides it and toasts the server's errorMsg, for example "wrong
     * e-mail or password", and keeps the screen open for another try.
     */
    private val loginCallback = object : ApiCallback {
        override fun onSuccess(result: Any?) {
            dismissLoading()
            notifyGame(1)
        }

        override fun onFailed(error: ApiException) {
            dismissLoading()
            ToastUtil.show(this@HWLoginActivity, error.errorMsg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_login)
        panel = AccountLoginPanel(this, window.decorView)
        findViewById<View>(R.id.btn_login).setOnClickListener {
            val email = panel.getEmail()
            val password = panel.getPassword()
            // Only non-empty values from the panel reach the server; otherwise nothing is sent and
            // no dialog is shown.
            if (email.isNotEmpty() && password.isNotEmpty()) {
                showLoading("")
                AccountService.emailLogin(email, password, loginCallback)
            }
        }
        // The callback is enabled for the activity's whole lifecycle, so back never just closes
        // the screen. It reports stateCode 2 first and then finishes through notifyGame.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                notifyGame(2)
            }
        })
        // The token is read even when auto-login is off. An empty token leaves the screen waiting
        // for input; SdkCoreTest expects this after SdkManager.logout.
        val token = LoginCache.instance.lastLoginInfo().lastAuthToken
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false) && token.isNotEmpty()) {
            showLoading("")
            AccountService.autoLogin(token, loginCallback)
        }
    }

    /**
     * Builds the holder with only stateCode set and msg left null, then tells SdkManager and
     * finishes. Host records the two outcomes as "login 1" and "login 2".
     */
    private fun notifyGame(stateCode: Int) {
        SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().also { it.stateCode = stateCode })
        finish()
    }

    companion object {
        /**
         * start writes this key and onCreate reads it; if the two sides differ, auto-login is
         * silently off.
         */
        private const val EXTRA_AUTO_LOGIN = "autoLogin"

        /**
         * autoLogin logs in silently with the saved user's token when there is one.
         */
        @JvmStatic
        fun start(activity: Activity, autoLogin: Boolean) {
            activity.startActivity(Intent(activity, HWLoginActivity::class.java).putExtra(EXTRA_AUTO_LOGIN, autoLogin))
        }

        /**
         * Opens the view from another screen, named by from.
         */
        @JvmStatic
        fun startFrom(activity: Activity, from: String) {
            activity.startActivity(Intent(activity, HWLoginActivity::class.java).putExtra("from", from))
        }
    }
}
