package com.pelverel.http

class ChangePasswordPresenter(view: ChangePasswordView) : BasePresenter<ChangePasswordPresenter.ChangePasswordView>(view) {

    interface ChangePasswordView {
        fun showError(msg: String)
        fun showSuccess()
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        AccountService.changePassword(oldPwd, newPwd, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                // getView() can be null once the view is gone, and the result is then dropped.
                getView()?.showSuccess()
            }
            override fun onFailed(error: ApiException) {
                getView()?.showError(error.errorMsg)
            }
        })
    }
}
