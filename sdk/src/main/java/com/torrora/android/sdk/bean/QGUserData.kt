/*
 * Holds the logged-in user's uid, name, token and openType, all non-null.
 */
package com.torrora.android.sdk.bean

class QGUserData(val uid: String, val userName: String, val token: String, val openType: String)
