package com.gamesdk.core

import com.pelverel.http.AccountService
import com.pelverel.http.ApiCallback
import com.pelverel.http.ApiException
import com.pelverel.http.BasePresenter

class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onThirdLoginSuccess()
        fun onThirdLoginFailed(msg: String)
        fun onAutoLoginSuccess()
        fun onAutoLoginFailed(msg: String)
    }

    fun autoLogin(token: String) {
        AccountService.autoLogin(token, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                getView()?.onAutoLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                getView()?.onAutoLoginFailed(error.errorMsg)
            }
        })
    }

    fun thirdLogin(openType: String?, openId: String?, userName: String?, token: String?, extra: String?) {
        AccountService.thirdLogin(openType, openId, userName, token, extra, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                getView()?.onThirdLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                getView()?.onThirdLoginFailed(error.errorMsg)
            }
        })
    }
}
