/*
 * Reports auto-login and third-party login results to LoginView while the view is attached.
 */
package com.pelverel.http

class PlayGameLoginPresenter(view: LoginView) : BasePresenter<PlayGameLoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onAutoLoginSuccess()
        fun onLoginFailed(msg: String)
        fun onAutoLoginFailed(msg: String)
    }

    fun autoLogin(token: String) {
        AccountService.autoLogin(token, callback({ onAutoLoginSuccess() }, { onAutoLoginFailed(it.errorMsg) }))
    }

    /**
     * Exchanges the Play Games result: the player code is the open id, the account type the open type.
     */
    fun login(accountType: String?, code: String?, firstName: String?, lastName: String?, token: String?) {
        // Skips null or empty parts: ("Ann", null) gives "Ann", ("Ann", "Lee") gives "Ann Lee",
        // and two empty parts give an empty name.
        val name = listOf(firstName, lastName).filterNot { it.isNullOrEmpty() }.joinToString(" ")
        // extra is always empty here.
        AccountService.thirdLogin(accountType, code, name, token, "", callback({ onLoginSuccess() }, { onLoginFailed(it.errorMsg) }))
    }
}
