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
        AccountService.autoLogin(token, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                getView()?.onLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                getView()?.onAutoLoginFailed(error.errorMsg)
            }
        })
    }

    fun sendCode(email: String, type: Int) {
        AccountService.sendCode(email, type, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                getView()?.onSendCodeSuccess(email, type)
            }

            override fun onFailed(error: ApiException) {
                getView()?.onSendCodeFailed(email, type, error.errorMsg)
            }
        })
    }

    fun emailCodeLogin(email: String, code: String) {
        AccountService.emailCodeLogin(email, code, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                getView()?.onLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                getView()?.onLoginFailed(error.errorMsg)
            }
        })
    }
}
