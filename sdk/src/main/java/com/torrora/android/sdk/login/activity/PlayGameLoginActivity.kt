/*
 * Runs a login with no layout of its own, showing a loading indicator while a saved token or a
 * Play Games sign-in is tried. onCreate calls the presenter's autoLogin when auto-login is allowed
 * and a token is cached, and calls startLoginFlow otherwise. A failed auto-login also falls back
 * to startLoginFlow. Play Games results go to the presenter's login, and success from either route
 * reports stateCode 1 to the game before finishing.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.pelverel.http.PlayGamesLoginHelper
import com.pelverel.http.LoginCache
import com.pelverel.http.LogoutCallback
import com.pelverel.http.PlayGameLoginPresenter

class PlayGameLoginActivity : MvpBaseActivity<PlayGameLoginPresenter>(), PlayGameLoginPresenter.LoginView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        // Try the saved token first, otherwise start the Play Games login
        if (!SdkManager.getInstance().config.noAutoLogin()){
            val lastLoginInfo = LoginCache.instance.lastLoginInfo()
            if (!TextUtils.isEmpty(lastLoginInfo.lastAuthToken)) {
                mPresenter.autoLogin(lastLoginInfo.lastAuthToken)
                return
            }
        }
        startLoginFlow()
    }

    override fun createPresenter(): PlayGameLoginPresenter {
        return PlayGameLoginPresenter(this)
    }

    private fun startLoginFlow() {
        PlayGamesLoginHelper.login(this, object : LogoutCallback() {
            override fun onSuccess(code: String?, firstName: String?, lastName: String?, token: String?, accountType: String?) {
                super.onSuccess(code, firstName, lastName, token, accountType)
                showLoading("")
                // The presenter's answer arrives in onLoginSuccess or onLoginFailed.
                mPresenter.login(accountType, code, firstName, lastName, token)
            }

            override fun onFailure(type: String, tip: String) {
                super.onFailure(type, tip)
                finishLogin(tip, false)
            }

            override fun onCancel(type: String) {
                super.onCancel(type)
                // A cancel is passed with isCancel set to true, so finishLogin never uses the
                // "cancel" text when it reports to the game.
                finishLogin("cancel", true)
            }
        })
    }

    override fun onLoginSuccess() {
        dismissLoading()
        val data = QGUserHolder().also {
            it.stateCode = 1
        }
        SdkManager.getInstance().loginFinishNotifyGame(data)
        finish()
    }

    override fun onAutoLoginSuccess() {
        dismissLoading()
        val data = QGUserHolder().also {
            it.stateCode = 1
        }
        SdkManager.getInstance().loginFinishNotifyGame(data)
        finish()
    }

    override fun onLoginFailed(msg: String) {
        dismissLoading()
        finishLogin(msg, false)
    }

    /**
     * The loading indicator from onCreate is left showing while the Play Games sign-in runs.
     */
    override fun onAutoLoginFailed(msg: String) {
        startLoginFlow()
    }

    /**
     * Every failure or cancel ends here. With isNoLoginView set, the game gets stateCode 2 for a
     * cancel, or stateCode 3 with the message. Otherwise HWLoginActivity is opened with false and
     * the message is dropped. The activity finishes in either case.
     */
    private fun finishLogin(msg: String?, isCancel: Boolean) {
        if (SdkManager.getInstance().config.isNoLoginView()) {
            val data = QGUserHolder()
            if (isCancel) {
                data.stateCode = 2
            } else {
                data.stateCode = 3
                data.msg = msg
            }
            SdkManager.getInstance().loginFinishNotifyGame(data)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

    companion object {
        fun launch(context: Activity) {
            val intent = Intent(context, PlayGameLoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
