/*
 * Runs the screen that binds an email address to the account through BindEmailPresenter, which
 * calls back into the BindEmailView methods below. Button clicks read the EmailForm built in
 * initViews, show a loading indicator and hand the input to the presenter; each callback dismisses
 * that indicator before showing a toast or dialog. Leaving by the exit button reports 0 to
 * ProductProvider.reportLoginResult, a successful bind reports 1 and a failed one -1.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.pelverel.http.ApiException
import com.sdk.internal.BindEmailPresenter
import com.sdk.internal.ClickListenerWrapper
import com.sdk.internal.ConfirmDialog
import com.sdk.internal.DialogUtil
import com.sdk.internal.EmailForm
import com.pelverel.http.ProductProvider
import com.pelverel.http.SdkListenerRegistry
import com.sdk.internal.ToastUtil
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity

class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(), BindEmailPresenter.BindEmailView {

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, BindEmailActivity::class.java)
            // Launched for a result, so the caller gets whatever finishWithOK or finishWithFail
            // sets when this screen closes.
            activity.startActivityForResult(intent, 0x1FB)
        }
    }

    /**
     * Set once in initViews; every later access goes through safe calls.
     */
    private var emailForm: EmailForm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)

        initViews()
    }

    private fun initViews() {
        emailForm = EmailForm(this, window.decorView)
        val group = findViewById<View>(R.id.ll_code)
        // When the product config turns mail verification off, the code row is hidden and focus
        // jumps from the email field straight to the password field.
        if (ProductProvider.getInitData().productConfig.closeBdMailVerify) {
            group.visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }
        emailForm?.setCommitListener(ClickListenerWrapper(commitClick))
        emailForm?.setSendCodeListener(ClickListenerWrapper(sendCodeClick))
        findViewById<View>(R.id.ib_exit).setOnClickListener(exitClick)
    }

    private val exitClick = View.OnClickListener {
        ProductProvider.reportLoginResult(0)
        finishWithFail()
    }

    private val sendCodeClick = View.OnClickListener {
        sendCode()
    }

    private val commitClick = View.OnClickListener {
        val email = emailForm?.email
        // An empty field drops the click without any message (the code only while mail
        // verification is on); TextUtils.isEmpty is also true for null, which makes the non-null
        // assertions below hold.
        if (TextUtils.isEmpty(email)) return@OnClickListener
        val code = emailForm?.code
        if (TextUtils.isEmpty(code) && !ProductProvider.getInitData().productConfig.closeBdMailVerify) return@OnClickListener
        val password = emailForm?.password
        if (TextUtils.isEmpty(password)) return@OnClickListener
        showLoading(getString(R.string.qg_msg_committing))
        presenter.bind(email!!, code!!, password!!)
    }

    override fun onBindSuccess() {
        dismissLoading()
        ToastUtil.show(this, getString(R.string.sdk_bind_success))
        try {
            ProductProvider.reportLoginResult(1)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finishWithOK runs in finally, so the screen closes even when reportLoginResult
            // throws.
            finishWithOK()
        }
    }

    override fun onBindFailed(error: ApiException) {
        dismissLoading()
        // Any exception here, including one from the registered bind-failed listener, is only
        // printed, and the screen stays open for another try.
        try {
            ProductProvider.reportLoginResult(-1)
            SdkListenerRegistry.getBindFailedListener().onFailed(error.code, error.errorMsg)
            // Error code 40045 gets a warning dialog with a fixed message; every other error shows
            // the server's errorMsg as a toast.
            if (error.code == 40045) {
                val title = getString(R.string.gs_common_title_warning)
                val content = getString(R.string.hw_accountCenter_email_band)
                DialogUtil.showDialog(this, title, content, null)
            } else {
                ToastUtil.show(this, error.errorMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendCode() {
        val email = emailForm?.email
        // A missing email drops the click silently, as in commitClick.
        if (TextUtils.isEmpty(email)) return
        showLoading("")
        presenter.sendCode(email!!, 2)
    }

    override fun onSendCodeSuccess() {
        dismissLoading()
        // The 60-second countdown starts only after the server accepts the request;
        // onSendCodeError resets it instead.
        emailForm?.startCountdown(60)
        val dialog = ConfirmDialog.create()
        dialog.show(
            supportFragmentManager,
            getString(R.string.gs_common_msg_send_code_successful)
        )
    }

    override fun onSendCodeError(error: ApiException) {
        dismissLoading()
        try {
            ToastUtil.show(this, error.errorMsg)
            emailForm?.resetCountdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun createPresenter(): BindEmailPresenter {
        return BindEmailPresenter(this)
    }
}
