/*
 * Asks the server whether a third-party account, given by its user id and open type, is bound, and
 * passes the answer or the error code and message to the view.
 */
package com.pelverel.http

import org.json.JSONObject

internal class SnsBindPresenter(view: SnsBindView) : BasePresenter<SnsBindPresenter.SnsBindView>(view) {

    fun checkSnsBind(thirdUid: String, openType: String) {
        val params = HashMap<String, String>()
        params["userOpenId"] = thirdUid
        params["openType"] = openType
        ApiClient.post("/v1/user/ckSnsAcct", params, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                handleCheckResult(result as JSONObject)
            }

            override fun onFailed(error: ApiException) {
                getView()?.onError(error.code, error.errorMsg)
            }
        })
    }

    private fun handleCheckResult(result: JSONObject) {
        val data = result.optJSONObject("data")
        // Only an isBind of 1 counts as bound; a missing data object, or any other value
        // (including a missing key, which optInt reads as 0), goes to onUnbound.
        if (data != null && data.optInt("isBind") == 1) {
            getView()?.onBound()
        } else {
            getView()?.onUnbound()
        }
    }

    interface SnsBindView {
        fun onBound()
        fun onUnbound()
        fun onError(code: Int, msg: String)
    }

}
