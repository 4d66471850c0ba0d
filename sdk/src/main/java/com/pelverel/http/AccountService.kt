/*
 * Builds the form fields of each account request and posts them through ApiClient. Every login
 * goes through the private login wrapper. That wrapper stores the reply's user and the open type
 * before the caller's callback runs, so the caller can read the new user at once.
 */
package com.pelverel.http

import org.json.JSONObject

/**
 * The account calls that more than one screen makes. Logins save the returned user, and an
 * e-mail login adds its e-mail to the login history.
 */
object AccountService {

    fun changePassword(oldPwd: String, newPwd: String, callback: ApiCallback) {
        ApiClient.post("/v1/user/changePwd", userParams() + mapOf("oldPwd" to oldPwd, "newPwd" to newPwd), callback)
    }

    fun sendCode(email: String, type: Int, callback: ApiCallback) {
        ApiClient.post("/v1/auth/sendCode", mapOf("email" to email, "type" to type.toString()), callback)
    }

    fun autoLogin(token: String, callback: ApiCallback) {
        // saveData overwrites the open type on every login, so auto-login passes the saved one
        // back; with no saved user it is empty.
        login("/v1/auth/autoLogin", mapOf("token" to token), ProductProvider.getUserData()?.openType ?: "", callback)
    }

    fun thirdLogin(openType: String?, openId: String?, userName: String?, token: String?, extra: String?, callback: ApiCallback) {
        // Null arguments are sent as empty strings.
        val params = mapOf(
            "openType" to openType.orEmpty(), "openId" to openId.orEmpty(), "userName" to userName.orEmpty(),
            "token" to token.orEmpty(), "extra" to extra.orEmpty()
        )
        login("/v1/auth/thirdLogin", params, openType.orEmpty(), callback)
    }

    fun emailLogin(email: String, password: String, callback: ApiCallback) {
        // Both e-mail logins store the same open type "13".
        login("/v1/auth/emailLogin", mapOf("email" to email, "password" to password), "13", callback)
    }

    fun emailCodeLogin(email: String, code: String, callback: ApiCallback) {
        login("/v1/auth/emailCodeLogin", mapOf("email" to email, "code" to code), "13", callback)
    }

    /**
     * The logged-in user's uid and token, empty when nobody is logged in.
     */
    fun userParams(): Map<String, String> {
        val user = ProductProvider.getUserData()
        return mapOf("uid" to (user?.uid ?: ""), "token" to (user?.token ?: ""))
    }

    private fun login(path: String, params: Map<String, String>, openType: String, callback: ApiCallback) {
        ApiClient.post(path, params, object : ApiCallback {
            override fun onSuccess(result: Any?) {
                // optString gives the JSON text of the "data" object, which getUserData parses
                // later; a reply without "data" saves an empty string, which reads as nobody
                // logged in.
                ProductProvider.saveData((result as JSONObject).optString("data"), openType)
                params["email"]?.let { LoginCache.instance.addHistoryAccount(it) }
                callback.onSuccess(result)
            }

            override fun onFailed(error: ApiException) {
                // Nothing is saved on failure.
                callback.onFailed(error)
            }
        })
    }
}
