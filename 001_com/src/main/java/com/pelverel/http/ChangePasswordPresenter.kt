package com.pelverel.http

import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView) : BasePresenter<ChangePasswordView>(view) {

    interface ChangePasswordView {
        fun showError(msg: String)
        fun showSuccess()
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        AccountService.changePassword(oldPwd, newPwd, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // viewOf() can be null once the view is gone, and the result is then dropped.
                viewOf()?.showSuccess()
            }
            override fun onFailed(error: ApiException) {
                viewOf()?.showError(error.err())
            }
        })
    }
}
