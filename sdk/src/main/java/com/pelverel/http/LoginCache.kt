/*
 * Keeps the e-mail history as a JSON array string under "history" in ProductProvider's preferences
 * and rebuilds the list on every read; logging out does not clear it.
 */
package com.pelverel.http

import org.json.JSONArray

/**
 * The last login's token and the e-mails that logged in on this device, newest first.
 */
class LoginCache private constructor() {

    class LastLoginInfo(val lastAuthToken: String, val historyAccount: List<String>)

    fun lastLoginInfo() = LastLoginInfo(ProductProvider.getUserData()?.token ?: "", history())

    /**
     * Removes the e-mail before prepending it, so it appears once: ["b","a"] plus "a" gives
     * ["a","b"].
     */
    fun addHistoryAccount(account: String) = save(listOf(account) + (history() - account))

    fun removeHistoryAccount(account: String) = save(history() - account)

    private fun history(): List<String> {
        val array = JSONArray(ProductProvider.prefs().getString("history", "[]"))
        return List(array.length()) { array.getString(it) }
    }

    private fun save(accounts: List<String>) {
        ProductProvider.prefs().edit().putString("history", JSONArray(accounts).toString()).apply()
    }

    companion object {
        val instance = LoginCache()
    }
}
