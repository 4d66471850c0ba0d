/*
 * ApiClient.post calls one of these two for each reply it handles.
 */
package com.pelverel.http

/**
 * Answered on the main thread: onSuccess with the server's JSONObject when "result" is true.
 */
interface ApiCallback {
    fun onSuccess(result: Any?)
    fun onFailed(error: ApiException)
}
