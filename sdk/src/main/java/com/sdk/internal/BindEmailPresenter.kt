/*
 * Reports e-mail binding and code sending to BindEmailView while it is attached, passing the whole
 * ApiException on failure.
 */
package com.sdk.internal

import com.pelverel.http.AccountService
import com.pelverel.http.ApiClient
import com.pelverel.http.ApiException
import com.pelverel.http.BasePresenter

class BindEmailPresenter(view: BindEmailView) : BasePresenter<BindEmailPresenter.BindEmailView>(view) {

    interface BindEmailView {
        fun onBindSuccess()
        fun onBindFailed(error: ApiException)
        fun onSendCodeSuccess()
        fun onSendCodeError(error: ApiException)
    }

    /**
     * Binds the e-mail and password to the logged-in user.
     */
    fun bind(email: String, code: String, password: String) {
        // Adds the e-mail, code and password to the uid and token that identify the account to
        // bind.
        val params = AccountService.userParams() + mapOf("email" to email, "code" to code, "password" to password)
        // Posted directly rather than through AccountService's login wrapper, so the saved user
        // and the e-mail history stay as they are.
        ApiClient.post("/v1/user/bindEmail", params, callback({ onBindSuccess() }, { onBindFailed(it) }))
    }

    fun sendCode(email: String, type: Int) {
        AccountService.sendCode(email, type, callback({ onSendCodeSuccess() }, { onSendCodeError(it) }))
    }
}
