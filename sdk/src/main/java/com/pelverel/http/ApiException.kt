/*
 * Wraps an error code and message as an exception that compares and hashes by those two values.
 */
package com.pelverel.http

class ApiException(val code: Int, message: String) : Exception(message) {

    val errorMsg = message

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is ApiException)
            return false

        if (code != other.code)
            return false
        if (errorMsg != other.errorMsg)
            return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the code and then the message with the 31 multiplier; for example, code 0 yields
        // just the message's hash.
        var result = code
        result = 31 * result + errorMsg.hashCode()
        return result
    }

    override fun toString(): String {
        return "code:$code,msg:$errorMsg"
    }

}
