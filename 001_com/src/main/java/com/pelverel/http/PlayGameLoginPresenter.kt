package com.pelverel.http

class PlayGameLoginPresenter(view: LoginView) : BasePresenter<PlayGameLoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onAutoLoginSuccess()
        fun onLoginFailed(msg: String)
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

    /**
     * Exchanges the Play Games result: the player code is the open id, the account type the open type.
     */
    fun login(accountType: String?, code: String?, firstName: String?, lastName: String?, token: String?) {
        val name = listOf(firstName, lastName).filterNot { it.isNullOrEmpty() }.joinToString(" ")
        AccountService.thirdLogin(accountType, code, name, token, "", object : ApiCallback {
            override fun onSuccess(result: Any?) {
                getView()?.onLoginSuccess()
            }

            override fun onFailed(error: ApiException) {
                getView()?.onLoginFailed(error.errorMsg)
            }
        })
    }
}
