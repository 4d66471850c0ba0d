/*
 * Signs the player in with VK behind a loading screen. If auto login is allowed and a stored user
 * has both a uid and a token, the presenter tries it first. Otherwise, or after auto login fails,
 * VKLoginHelper is started. Its result reaches onActivityResult under request code 1211, and a
 * success goes to the presenter's thirdLogin as type "14". Cancel and failure run finishLoginFlow,
 * which notifies the game only when there is no login view, and every path ends in finish().
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.gamesdk.core.LoginPresenter
import com.pelverel.http.ProductProvider
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

class VKLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        // 有账号信息先尝试自动登录
        // 没有账号信息或者自动登录失败 调用三方登录SDK进行登录
        val user = ProductProvider.getUserData()
        // An empty uid or token, or disabled auto login, skips straight to VK login.
        if (!SdkManager.getInstance().config.noAutoLogin() && user != null) {
            val uid = user.uid
            val token = user.token
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                presenter.autoLogin(token)
                return
            }
        }
        VKLoginHelper.login(this)
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun onThirdLoginSuccess() {
        dismissLoading()
        SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        finish()
    }

    private fun finishLoginFlow(message: String, cancel: Boolean = false) {

        // The game gets stateCode 2 on cancel and 3 on failure, but only when no login view
        // exists. Otherwise the player returns to HWLoginActivity.
        if (SdkManager.getInstance().config.isNoLoginView) {
            SdkManager.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = if (cancel) 2 else 3 })
        } else {
            HWLoginActivity.start(this, false)
        }

        finish()
    }

    /**
     * stateCode 1 tells the game that the silent token login succeeded.
     */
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
        VKLoginHelper.login(this)
    }

    /**
     * No dismissLoading runs here, so the loading shown in onCreate stays up through the server
     * call on success.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results under other request codes are ignored.
        if (requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A missing "uid" extra gives -1, and a null intent gives null. So the open id
                    // sent below is "-1" or "null" in those cases.
                    val uid = data?.getLongExtra("uid", -1)
                    val token = data?.getStringExtra("token")
                    Log.d("GSVKLoginAct", "vk login success uid=$uid")
                    presenter.thirdLogin("14", uid.toString(), "", token, "")
                }
                Activity.RESULT_CANCELED -> {
                    // 玩家取消或游戏主动取消
                    finishLoginFlow("cancel", true)
                }
                else -> {
                    // 获取错误信息
                    val message = data?.getStringExtra("error") ?: ""
                    finishLoginFlow(message)
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VKLoginActivity::class.java))
        }
    }
}
