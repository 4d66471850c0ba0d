/*
 * Local format checks for e-mail and password strings, in which null is always invalid.
 */
package com.pelverel.http

import android.util.Patterns

object AccountValidator {
    /**
     * Matches the whole string: "abc123" passes, while "abc12" and "abc_123" fail.
     */
    private val PASSWORD = Regex("[A-Za-z0-9]{6,20}")

    fun isEmailValid(email: String?) = !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * 6 to 20 letters or digits.
     */
    fun isPasswordValid(password: String?) = password != null && PASSWORD.matches(password)
}
