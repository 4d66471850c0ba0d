/*
 * Shows a loading screen while the Epic login helper runs a login or a bind, and closes when the
 * helper calls its finish listener. The companion flag picks the path: a launch through start()
 * clears it, so onCreate binds and sets it true again, while any other creation finds it true and
 * logs in. On destroy the listener is dropped and, when LoginHelper.callEpicLoginView is set, the
 * screen matching the helper's type is reopened.
 */
package com.evrivel.mobile.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.login.HWLoginActivity

class EpicLoginAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // 初始化view
        showLoading("")
        // The helper closes this activity through this listener, and onDestroy clears it so a
        // later call cannot reach a destroyed activity.
        SdkManager.getInstance().epicLoginHelper.finishListener = { finish() }

        if (loginMode) {
            SdkManager.getInstance().epicLoginHelper.startLogin(SdkManager.getInstance().activity)
        } else {
            // Reset before binding so that a later creation not preceded by start(), such as a
            // recreation, takes the login path.
            loginMode = true
            SdkManager.getInstance().epicLoginHelper.startBind(SdkManager.getInstance().activity)
        }
    }

    override fun onBackPressed() {
        // 登录/绑定进行中 忽略返回键
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
        SdkManager.getInstance().epicLoginHelper.finishListener = null
        Log.d("GSEpicLoginAct", "onDestroy")
        // The helper's type decides the next screen: "login" reopens HWLoginActivity and "bind"
        // reopens ThirdBindHelpActivity, and any other value opens nothing.
        if (LoginHelper.callEpicLoginView) {
            if (SdkManager.getInstance().epicLoginHelper.getType() == "login") {
                HWLoginActivity.startFrom(SdkManager.getInstance().activity, "loading")
            } else if (SdkManager.getInstance().epicLoginHelper.getType() == "bind") {
                ThirdBindHelpActivity.startFrom(SdkManager.getInstance().activity, "loading")
            }
        }
    }

    companion object {

        /**
         * Starts true. start() sets it false for the one launch it makes, and onCreate sets it
         * back when that launch binds.
         */
        private var loginMode = true

        /**
         * **********************************入口******************************************************
         */
        @JvmStatic
        fun start(activity: Activity) {
            loginMode = false
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }
}
