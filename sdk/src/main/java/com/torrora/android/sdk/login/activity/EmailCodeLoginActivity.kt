/*
 * Runs the email-and-code login screen, and can first try a silent login with a saved token before
 * the form is shown. onCreate inflates the layout, wires the views in initViews and hides the root
 * view. If auto-login is allowed and a token is cached, the presenter's autoLogin runs, and the
 * form appears only if onAutoLoginFailed is called. The send-code and login clicks pass the typed
 * values to EmailCodeLoginPresenter. Its answers come back through the LoginView callbacks, and
 * each of them first dismisses the loading indicator.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.pelverel.http.CountdownButtonHelper
import com.pelverel.http.EmailCodeLoginPresenter
import com.pelverel.http.AccountLoginPanel
import com.pelverel.http.LoginCache
import com.sdk.internal.ClickListenerWrapper
import com.sdk.internal.ToastUtil

class EmailCodeLoginActivity : MvpBaseActivity<EmailCodeLoginPresenter>(), EmailCodeLoginPresenter.LoginView {

    private var codeEditText: EditText? = null
    private var clearCodeView: ImageView? = null

    private var emailField: AccountLoginPanel? = null
    private var sendCodeButton: Button? = null
    private var loginButton: Button? = null
    private var sendCodeHelper: CountdownButtonHelper? = null

    private var rootView: View? = null

    private fun initViews() {
        rootView = findViewById(R.id.root_view)
        // The panel is created only when the layout has an et_email view, but it is built on the
        // whole content view rather than on that EditText. If the panel is null, both click
        // handlers read the email as empty.
        emailField = findViewById<EditText>(R.id.et_email)?.let { AccountLoginPanel(this, this.findViewById(android.R.id.content)) }
        codeEditText = findViewById(R.id.et_code)
        clearCodeView = findViewById(R.id.iv_code_clear)
        loginButton = findViewById(R.id.btn_login)
        sendCodeButton = findViewById(R.id.btn_code_send)
        // The send-code click is registered through the helper rather than directly on the button,
        // and onSendCodeSuccess later starts the helper's countdown.
        sendCodeHelper = sendCodeButton?.let { CountdownButtonHelper(it) }
        sendCodeHelper?.setClickListener(ClickListenerWrapper {
            onSendCodeClick(it)
        })
        clearCodeView?.setOnClickListener {
            onClearClick(it)
        }
        codeEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Shows the clear icon only while the code field holds text, so clearing the field in
            // onClearClick also hides the icon again.
            override fun afterTextChanged(s: Editable?) {
                if ("" != s?.toString()){
                    clearCodeView?.visibility = View.VISIBLE
                }else{
                    clearCodeView?.visibility = View.GONE
                }
            }

        })
        loginButton?.setOnClickListener {
            onLoginClick(it)
        }

    }

    override fun createPresenter(): EmailCodeLoginPresenter {
        return EmailCodeLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gs_act_email_code_login)
        initViews()
        // The form is hidden before the auto-login check so it does not appear while a saved token
        // is being tried. The fall-through at the end of onCreate shows it when no attempt is
        // made.
        rootView?.visibility = View.GONE

        // Back closes the screen but still reports stateCode 2 to the game, so leaving this way
        // still gives the caller a result.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val data = QGUserHolder().also {
                    it.stateCode = 2
                }
                SdkManager.getInstance().loginFinishNotifyGame(data)
                finish()
            }
        })

        // Try the saved token first; the view stays hidden while it runs
        if (!SdkManager.getInstance().config.noAutoLogin()) {
            val lastLoginInfo = LoginCache.instance.lastLoginInfo()
            if (!TextUtils.isEmpty(lastLoginInfo.lastAuthToken)) {
                showLoading()
                mPresenter.autoLogin(lastLoginInfo.lastAuthToken)
                // Returning here leaves the form hidden. Only onAutoLoginFailed makes it visible
                // again.
                return
            }
        }
        rootView?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any countdown started by onSendCodeSuccess once the activity is destroyed.
        sendCodeHelper?.cancel()
    }

    private fun onSendCodeClick(view: View) {
        // An empty email makes the click do nothing, with no toast, unlike a missing code in
        // onLoginClick.
        val email = emailField?.getEmail()?: ""
        if (email.isNotEmpty()) {
            showLoading()
            mPresenter.sendCode(email, 6)
        }
    }

    private fun onLoginClick(view: View) {
        Log.d("GSEmailCodeLogin", "setOnClickListener")
        val email = emailField?.getEmail()?: ""
        if (email.isEmpty()) {
            Log.d("GSEmailCodeLogin", "email.isEmpty")
            return
        }
        val code = codeEditText?.text.toString()
        if (code.isEmpty()) {
            ToastUtil.show(this, R.string.gs_common_error_code_empty)
            Log.d("GSEmailCodeLogin", "code.isEmpty")
            return
        }
        Log.d("GSEmailCodeLogin", "emailCodeLogin")
        showLoading()
        // The loading indicator stays up until the presenter calls onLoginSuccess or
        // onLoginFailed.
        mPresenter.emailCodeLogin(email, code)
    }

    private fun onClearClick(view: View) {
        codeEditText?.setText("")
    }

    /**
     * This is the only path that reveals the form after onCreate returned early, and the failure
     * message is not shown to the user.
     */
    override fun onAutoLoginFailed(msg: String) {
        dismissLoading()
        rootView?.visibility = View.VISIBLE
    }

    override fun onSendCodeFailed(email: String, type: Int, msg: String) {
        dismissLoading()
        ToastUtil.show(this, msg)
    }

    override fun onSendCodeSuccess(email: String, type: Int) {
        dismissLoading()
        ToastUtil.show(this, R.string.gs_common_msg_send_code_successful)
        // The countdown starts only after the presenter reports that the code was sent, so a
        // failed send never starts it.
        sendCodeHelper?.start(getString(R.string.gs_common_btn_send_code))
    }

    override fun onLoginSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder().apply {
            stateCode = 1
        }
        SdkManager.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    override fun onLoginFailed(msg: String) {
        dismissLoading()
        ToastUtil.show(this, msg)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EmailCodeLoginActivity::class.java))
        }
    }

}
