/*
 * A DialogFragment whose message and listener are set just before it is shown and read when its
 * dialog is built.
 */
package com.sdk.internal

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message with an OK button; show's second argument is the message.
 */
class ConfirmDialog : DialogFragment() {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var message: String? = null
    private var listener: OnConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm() }
            .create()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The tag argument is taken as the message; the fragment's real tag is always
        // "ConfirmDialog".
        message = tag
        super.show(manager, "ConfirmDialog")
    }

    fun showWithCallback(manager: FragmentManager, message: String, listener: OnConfirmListener) {
        this.listener = listener
        show(manager, message)
    }

    companion object {
        /**
         * JvmStatic lets Java call ConfirmDialog.create() directly.
         */
        @JvmStatic
        fun create() = ConfirmDialog()
    }
}
