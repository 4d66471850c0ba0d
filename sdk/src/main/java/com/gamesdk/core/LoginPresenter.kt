/*
 * Turns AccountService auto-login and third-party login results into LoginView calls. Both go
 * through BasePresenter.callback, so a reply after detachView reaches no view, although
 * AccountService has still saved a successful login.
 */
package com.gamesdk.core

import com.pelverel.http.AccountService
import com.pelverel.http.BasePresenter

class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onThirdLoginSuccess()
        fun onThirdLoginFailed(msg: String)
        fun onAutoLoginSuccess()
        fun onAutoLoginFailed(msg: String)
    }

    fun autoLogin(token: String) {
        AccountService.autoLogin(token, callback({ onAutoLoginSuccess() }, { onAutoLoginFailed(it.errorMsg) }))
    }

    fun thirdLogin(openType: String?, openId: String?, userName: String?, token: String?, extra: String?) {
        AccountService.thirdLogin(openType, openId, userName, token, extra, callback({ onThirdLoginSuccess() }, { onThirdLoginFailed(it.errorMsg) }))
    }
}
