/*
 * Sends each request on a pooled background thread and hands the reply back to the main looper, so
 * callbacks may update views.
 */
package com.pelverel.http

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ApiClient {
    private val executor = Executors.newCachedThreadPool()

    /**
     * Posts off the main thread and answers on it; a reply without "result": true fails with the
     * reply's code and error.
     */
    fun post(path: String, params: Map<String, String>, callback: ApiCallback) {
        executor.execute {
            val json = ConnectManager.getInstance().requestWithRetry(path, params)
            Handler(Looper.getMainLooper()).post {
                if (json.optBoolean("result")) {
                    callback.onSuccess(json)
                } else {
                    // A reply without a code or error field gives code 0 and an empty message.
                    callback.onFailed(ApiException(json.optInt("code"), json.optString("error")))
                }
            }
        }
    }
}
