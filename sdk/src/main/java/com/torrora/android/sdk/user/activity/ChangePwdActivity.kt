/*
 * Runs the change-password screen: it collects the old and new passwords, checks them locally and
 * passes them to ChangePasswordPresenter, which reports back through showSuccess or showError.
 * Both password fields share the same input filters, and each has an eye icon that toggles whether
 * its text is shown. After a successful change and the user's confirmation, the screen closes and
 * the SDK logs the user out.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sdk.internal.ConfirmDialog
import com.sdk.internal.InputFilters
import com.sdk.internal.ToastUtil
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.pelverel.http.AccountValidator
import com.pelverel.http.ChangePasswordPresenter

class ChangePwdActivity : MvpBaseActivity<ChangePasswordPresenter>(), ChangePasswordPresenter.ChangePasswordView {

    private var newPwdInput: EditText? = null
    private var oldPwdInput: EditText? = null
    private var submitButton: TextView? = null
    private var newEyeIcon: ImageView? = null
    private var oldEyeIcon: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    /**
     * Looks up every view and wires its listeners; it must run after setContentView, because the
     * lookups need the inflated layout.
     */
    fun initViews() {
        newPwdInput = findViewById(R.id.et_new_pw)
        oldPwdInput = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newEyeIcon = findViewById(R.id.iv_password_eye_new)
        oldEyeIcon = findViewById(R.id.iv_password_eye_old)
        newEyeIcon?.setOnClickListener { v -> toggleNewPwdVisibility(v) }
        oldEyeIcon?.setOnClickListener { v -> toggleOldPwdVisibility(v) }
        submitButton?.isClickable = false
        submitButton?.setOnClickListener { v -> onSubmitClick(v) }
        // Both fields reject input caught by InputFilters.noChineseFilter() and cap the text at 20
        // characters.
        newPwdInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        oldPwdInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        val backBtn = findViewById<View>(R.id.ib_exit)
        backBtn?.setOnClickListener { v -> onBackClick(v) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitClick(view: View) {
        val newPassword = newPwdInput?.text.toString()
        val oldPassword = oldPwdInput?.text.toString()
        // Both passwords must pass AccountValidator; failing either shows the same message and
        // sends nothing.
        if (!AccountValidator.isPasswordValid(oldPassword) || !AccountValidator.isPasswordValid(newPassword)) {
            ToastUtil.show(this, R.string.gs_common_error_password_invalid)
            return
        }
        // This check runs only after both passwords pass validation, so an identical pair is
        // rejected with its own message instead of being sent.
        if (newPassword == oldPassword) {
            ToastUtil.show(this, R.string.hw_changePassword_can_not_equal)
        } else {
            // The loading indicator stays until the presenter calls showSuccess or showError,
            // which both dismiss it.
            showLoading("")
            presenter.changePassword(oldPassword, newPassword)
        }
    }

    override fun showSuccess() {
        dismissLoading()
        val dialog = ConfirmDialog.create()
        // Logout waits for the confirm button; the activity is finished first and then passed to
        // SdkManager's logout.
        dialog.showWithCallback(supportFragmentManager, getString(R.string.gs_common_msg_success), object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                this@ChangePwdActivity.finish()
                SdkManager.getInstance().logout(this@ChangePwdActivity)
            }
        })
    }

    override fun showError(msg: String) {
        dismissLoading()
        ToastUtil.show(this, msg)
    }

    private fun toggleNewPwdVisibility(v: View) {
        // Identity check against the shared HideReturnsTransformationMethod instance: any other
        // method, including the initial mask, switches the text to visible; otherwise it is masked
        // again.
        if (newPwdInput?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
            newPwdInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            // Moves the cursor back to the end of the text after the transformation change; the
            // length falls back to 0 if the field is null.
            newPwdInput?.setSelection(newPwdInput?.length() ?: 0)
            newEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            newPwdInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            newPwdInput?.setSelection(newPwdInput?.length() ?: 0)
            newEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun toggleOldPwdVisibility(v: View) {
        // Same toggle as for the new password, applied to the old-password field and its icon.
        if (oldPwdInput?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
            oldPwdInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            oldPwdInput?.setSelection(oldPwdInput?.length() ?: 0)
            oldEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            oldPwdInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            oldPwdInput?.setSelection(oldPwdInput?.length() ?: 0)
            oldEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    override fun createPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter(this)
    }

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, ChangePwdActivity::class.java)
            // Started without a request code, so the caller gets no result back when this screen
            // finishes.
            activity.startActivity(intent)
        }
    }
}
