/*
 * Sends the current email, the new email and their verification codes to the rebind endpoint,
 * saves the returned data on success and reports the outcome to the view.
 */
package com.pelverel.http

import org.json.JSONObject

internal class RebindEmailPresenter(view: RebindEmailView) : BaseAccountPresenter<RebindEmailPresenter.RebindEmailView>(view) {

    fun rebindEmail(email: String, code: String, newEmail: String, newCode: String) {
        val params = HashMap<String, String>()
        val userData = ProductProvider.getUserData()
        // With no user data, the uid is sent as an empty string rather than being left out.
        val uid = userData?.uid ?: ""
        params["uid"] = uid
        params["email"] = email
        params["code"] = code
        params["newEmail"] = newEmail
        params["newCode"] = newCode
        ApiClient.post("/v1/auth/reBindMail", params, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                // Expects ApiClient to deliver a JSONObject here; any other result type makes the
                // cast throw.
                handleRebindResult(result as JSONObject)
            }

            override fun onFailed(error: ApiException) {
                getView()?.onRebindFailed(error.errorMsg)
            }
        })
    }

    private fun handleRebindResult(result: JSONObject) {
        // optString gives an empty string when the response has no data field, and that empty
        // string is saved as it is.
        ProductProvider.saveData(result.optString("data"), "13")
        getView()?.onRebindSuccess()
    }

    interface RebindEmailView : BaseAccountPresenter.BaseAccountView {
        fun onRebindSuccess()
        fun onRebindFailed(msg: String)
    }

}
