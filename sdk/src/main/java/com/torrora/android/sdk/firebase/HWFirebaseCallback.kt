/*
 * Receives a token fetch result with its success flag, each refreshed token, and received
 * RemoteMessages.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

interface HWFirebaseCallback {
    fun onGetToken(success: Boolean, data: String?)
    fun onNewToken(data: String?)
    fun onMessageReceived(data: RemoteMessage?)
}
