/*
 * Shows a titled AlertDialog with one OK button on the given activity; with a null listener, OK
 * only closes it.
 */
package com.sdk.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object DialogUtil {
    fun showDialog(activity: Activity, title: String, content: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(content)
            .setPositiveButton(android.R.string.ok, listener).show()
    }
}
