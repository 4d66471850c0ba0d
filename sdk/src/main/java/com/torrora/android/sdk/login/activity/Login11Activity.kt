/*
 * Signs the player in behind a loading screen. If the config allows it and a stored user has both
 * a uid and a token, the presenter tries auto login first. When no such user exists, or auto login
 * fails, the flow falls back to the ThirdLoginManager. A third-party success goes to the
 * presenter's thirdLogin, and the presenter reports back through the LoginView callbacks. Every
 * ending finishes the activity, either after telling the game the result or after handing over to
 * HWLoginActivity.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.gamesdk.core.LoginPresenter
import com.gamesdk.core.ThirdLoginCallback
import com.gamesdk.core.ThirdLoginManager
import com.pelverel.http.ProductProvider
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity

class Login11Activity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    /**
     * Built lazily on first login, so it registers this activity only when the third-party path is
     * actually taken. Cancel and failure go to finishLoginFlow, while success goes to the
     * presenter.
     */
    private val helper by lazy {
        ThirdLoginManager().also {
            it.register(this, object : ThirdLoginCallback() {
                override fun onCancel(openType: String) {
                    super.onCancel(openType)
                    this@Login11Activity.finishLoginFlow("cancel", true)
                }

                override fun onFailed(openType: String, message: String) {
                    super.onFailed(openType, message)
                    this@Login11Activity.finishLoginFlow(message)
                }

                override fun onSuccess(openId: String?, userName: String?, token: String?, extra: String?, openType: String?) {
                    super.onSuccess(openId, userName, token, extra, openType)
                    // Loading stays up while the server checks the third-party result;
                    // onThirdLoginSuccess or onThirdLoginFailed dismisses it.
                    this@Login11Activity.showLoading("")
                    this@Login11Activity.presenter.thirdLogin(openType, openId, userName, token, extra)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        // 有账号信息先尝试自动登录
        // 没有账号信息或者自动登录失败 调用三方登录SDK进行登录
        val user = ProductProvider.getUserData()
        // Auto login needs all three: auto login not disabled, a stored user, and a non-empty uid
        // and token. Missing any of them, for example an empty token, falls through to the
        // third-party login.
        if (!SdkManager.getInstance().config.noAutoLogin() && user != null) {
            val uid = user.uid
            val token = user.token
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                // The return skips the third-party login for now; if auto login fails,
                // onAutoLoginFailed starts it instead.
                presenter.autoLogin(token)
                return
            }
        }
        helper.login(this)
    }
    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun onThirdLoginSuccess() {
        dismissLoading()
        // stateCode 1 tells the game the login succeeded.
        SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        finish()
    }

    override fun onAutoLoginSuccess() {
        dismissLoading()
        // 停留在loading页 静默获取/刷新token 成功后通知游戏
        SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        finish()
    }

    override fun onThirdLoginFailed(msg: String) {
        dismissLoading()
        finishLoginFlow(msg)
    }

    override fun onAutoLoginFailed(msg: String) {
        // 弹出各大三方平台
        helper.login(this)
    }

    /**
     * Only without a login view is the game told directly, with stateCode 2 for a cancel and 3 for
     * any other failure. Otherwise the player goes back to HWLoginActivity and the game is not
     * notified here.
     */
    private fun finishLoginFlow(message: String, cancel: Boolean = false) {
        if (SdkManager.getInstance().config.isNoLoginView) {
            // 无登录界面时 需要在此处通知游戏登录取消/失败
            SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = if (cancel) 2 else 3 })
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, Login11Activity::class.java))
        }
    }
}
