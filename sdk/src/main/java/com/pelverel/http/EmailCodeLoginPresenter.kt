/*
 * Reports code sending, code login and auto-login from AccountService to LoginView while the view
 * is attached.
 */
package com.pelverel.http

class EmailCodeLoginPresenter(view: LoginView) : BasePresenter<EmailCodeLoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onAutoLoginFailed(msg: String)
        fun onSendCodeFailed(email: String, type: Int, msg: String)
        fun onSendCodeSuccess(email: String, type: Int)
        fun onLoginSuccess()
        fun onLoginFailed(msg: String)
    }

    /**
     * This screen has no auto-login success of its own: it reports onLoginSuccess.
     */
    fun autoLogin(token: String) {
        AccountService.autoLogin(token, callback({ onLoginSuccess() }, { onAutoLoginFailed(it.errorMsg) }))
    }

    fun sendCode(email: String, type: Int) {
        // Echoes the e-mail and type back so the view can match a result to its request.
        AccountService.sendCode(email, type, callback({ onSendCodeSuccess(email, type) }, { onSendCodeFailed(email, type, it.errorMsg) }))
    }

    fun emailCodeLogin(email: String, code: String) {
        // On success, the user is already saved and this e-mail has moved to the front of the
        // login history.
        AccountService.emailCodeLogin(email, code, callback({ onLoginSuccess() }, { onLoginFailed(it.errorMsg) }))
    }
}
