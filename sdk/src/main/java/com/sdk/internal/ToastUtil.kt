/*
 * Shows short toasts from a text or from a string resource resolved with the given context.
 */
package com.sdk.internal

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun show(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun show(context: Context, resId: Int) {
        show(context, context.getString(resId))
    }
}
