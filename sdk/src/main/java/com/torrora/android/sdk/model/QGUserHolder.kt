/*
 * A mutable result object passed to onLoginFinished; stateCode stays 0 until something sets it.
 */
package com.torrora.android.sdk.model

/**
 * A login outcome for the game: stateCode 1 success, 2 cancel, 3 failure with msg.
 */
class QGUserHolder {
    var stateCode = 0
    var msg: String? = null
}
