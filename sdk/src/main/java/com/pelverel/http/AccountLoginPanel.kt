/*
 * Binds an account login form's email and password fields from an inflated layout, limits what can
 * be typed, and keeps each field's hint text, clear button, alert icon and eye toggle in step with
 * its contents. On construction it fills the email field from cached history accounts that pass
 * email validation. When two or more remain, it enables a dropdown that lists them in a
 * PopupWindow built by buildAccountList. getEmail and getPassword run the validators, which
 * repaint the tip, alert icon and box background, and then return the text or an empty string. The
 * popup reference is shared by every handler: focus changes, email clicks and the dropdown toggle
 * all close it.
 */
package com.pelverel.http

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.sdk.internal.InputFilters
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class AccountLoginPanel(
    activity: Activity,
    parentView: View
) {
    /**
     * The activity is held weakly, so showAccountPopup shows nothing once it has been cleared, and
     * the validators fall back to fixed colours.
     */
    private val activityRef = WeakReference(activity)

    /**
     * Each view is nullable and used through ?., so a layout without one of these ids just skips
     * that view's updates.
     */
    private var emailContainer: LinearLayout? = null
    private var emailInput: EditText? = null
    private var emailClearButton: ImageView? = null
    private var emailAlertIcon: ImageView? = null
    private var emailTipText: TextView? = null
    private var passwordContainer: LinearLayout? = null
    private var passwordInput: EditText? = null
    private var passwordTipText: TextView? = null
    private var passwordAlertIcon: ImageView? = null
    private var passwordClearButton: ImageView? = null
    private var passwordEyeButton: ImageView? = null
    private var moreAccountsIcon: ImageView? = null
    private var moreAccountsContainer: FrameLayout? = null
    /**
     * Holds only the latest popup: showAccountPopup replaces it on each opening, and every
     * dismissal path checks it for null first.
     */
    private var accountPopup: PopupWindow? = null
    /**
     * Filled once in init with only those history entries that pass isEmailValid. The popup's
     * delete buttons remove entries from this same list object, so its size always drives the
     * popup height.
     */
    private val historyAccounts = mutableListOf<String>()

    init {
        emailContainer = parentView.findViewById(R.id.ll_email)
        emailInput = parentView.findViewById(R.id.et_email)
        emailClearButton = parentView.findViewById(R.id.iv_email_clear)
        emailAlertIcon = parentView.findViewById(R.id.iv_email_alert)
        emailTipText = parentView.findViewById(R.id.tv_tips_email)
        passwordContainer = parentView.findViewById(R.id.ll_password)
        passwordInput = parentView.findViewById(R.id.et_password)
        passwordTipText = parentView.findViewById(R.id.tv_tips_password)
        passwordAlertIcon = parentView.findViewById(R.id.iv_password_alert)
        passwordClearButton = parentView.findViewById(R.id.iv_password_clear)
        passwordEyeButton = parentView.findViewById(R.id.iv_password_eye)
        moreAccountsContainer = parentView.findViewById(R.id.fl_email_more)
        moreAccountsIcon = parentView.findViewById(R.id.iv_email_more)

        // Focus arriving in either field closes an open dropdown; losing focus does nothing.
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (accountPopup != null && accountPopup!!.isShowing) {
                    accountPopup!!.dismiss()
                }
            }
        }
        emailInput?.onFocusChangeListener = focusListener
        passwordInput?.onFocusChangeListener = focusListener

        // LengthFilter truncates the email at 100 characters, after the noChineseFilter from
        // InputFilters has been applied.
        emailInput?.filters = arrayOf(
            InputFilters.noChineseFilter(),
            InputFilter.LengthFilter(100)
        )
        emailInput?.setOnClickListener {
            if (accountPopup != null && accountPopup!!.isShowing) {
                accountPopup!!.dismiss()
            }
        }
        emailClearButton?.setOnClickListener {
            emailInput?.setText("")
        }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, including setText calls made by this class, and clears any
            // error look left by validateEmail: the alert is hidden and the tip goes back to the
            // hint text and colour. Empty text hides both the clear button and the tip. For
            // example, typing "a" shows the clear button and hint, and deleting back to empty
            // hides both.
            override fun afterTextChanged(editable: Editable?) {
                emailAlertIcon?.visibility = View.GONE
                emailTipText?.visibility = View.VISIBLE
                emailTipText?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTipText?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
                if ("" != editable?.toString()) {
                    emailClearButton?.visibility = View.VISIBLE
                } else {
                    emailClearButton?.visibility = View.GONE
                    emailTipText?.visibility = View.GONE
                }
            }
        })

        // The password is capped at 20 characters.
        passwordInput?.filters = arrayOf(
            InputFilters.noChineseFilter(),
            InputFilter.LengthFilter(20)
        )
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Same reset as the email watcher, but the eye button is shown or hidden together with
            // the clear button, and getLoginState is called after each change.
            override fun afterTextChanged(editable: Editable?) {
                passwordAlertIcon?.visibility = View.GONE
                passwordTipText?.visibility = View.VISIBLE
                passwordTipText?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTipText?.text = activity.resources.getString(R.string.gs_common_msg_password_input_hint)
                if ("" != editable?.toString()) {
                    passwordClearButton?.visibility = View.VISIBLE
                    passwordEyeButton?.visibility = View.VISIBLE
                } else {
                    passwordClearButton?.visibility = View.GONE
                    passwordEyeButton?.visibility = View.GONE
                    passwordTipText?.visibility = View.GONE
                }
                getLoginState()
            }
        })

        passwordClearButton?.setOnClickListener {
            passwordInput?.setText("")
        }
        // Any transformation other than HideReturnsTransformationMethod, including the default
        // password masking, counts as hidden, so a click reveals the text; otherwise it masks it
        // again.
        passwordEyeButton?.setOnClickListener {
            if (passwordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        }

        // Tapping the dropdown area toggles the popup open or closed.
        moreAccountsContainer?.setOnClickListener {
            if (accountPopup != null && accountPopup!!.isShowing) {
                accountPopup!!.dismiss()
            } else {
                showAccountPopup()
            }
        }

        val lastLoginInfo = LoginCache.instance.lastLoginInfo()
        if (lastLoginInfo.historyAccount.isEmpty()) {
            moreAccountsContainer?.visibility = View.GONE
        } else {
            for (account in lastLoginInfo.historyAccount) {
                if (AccountValidator.isEmailValid(account)) {
                    historyAccounts.add(account)
                }
            }
            if (historyAccounts.size == 0) {
                moreAccountsContainer?.visibility = View.GONE
            } else if (historyAccounts.size == 1) {
                emailInput?.setText(historyAccounts[0])
                moreAccountsContainer?.visibility = View.GONE
            } else {
                moreAccountsContainer?.visibility = View.VISIBLE
                moreAccountsContainer?.isClickable = true
                moreAccountsContainer?.isFocusable = true
                emailInput?.setText(historyAccounts[0])
                // The setText above already ran the email TextWatcher, which made the clear button
                // visible, so it is hidden again after that call.
                emailClearButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the keyboard and opens the popup below the email field. Its width matches the email
     * container, or the field if that view is missing. Its height is the field height times min(5,
     * account count): with a 48 px field, 3 accounts give 144 px, while 8 accounts give 240 px and
     * the rest scroll.
     */
    private fun showAccountPopup() {
        val activity = activityRef.get() ?: return
        val parentAnchor = emailInput ?: return

        hideKeyboard(activity)

        val popupView = buildAccountList(activity, historyAccounts, parentAnchor)
        // The popup is at most five rows high; more entries scroll
        accountPopup = PopupWindow(
            popupView,
            emailContainer?.width ?: parentAnchor.width,
            parentAnchor.height * 5.coerceAtMost(historyAccounts.size)
        ).apply {
            // Tells the platform the popup does not interact with the input method, so it may be
            // laid over the soft keyboard's area.
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        }
        accountPopup?.showAsDropDown(parentAnchor)
    }

    /**
     * Builds one inflated row per account in a vertical LinearLayout wrapped in a ScrollView. Each
     * row is the email container's width and the field's height, matching the per-row height used
     * for the popup. The handlers capture the same accounts list that historyAccounts refers to.
     */
    private fun buildAccountList(
        activity: Activity,
        accounts: MutableList<String>,
        anchor: EditText
    ): View {
        val listContainer = LinearLayout(activity)
        listContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        val itemParams = LinearLayout.LayoutParams(
            emailContainer?.width ?: anchor.width,
            anchor.height
        )

        for (account in accounts) {
            val itemLayout = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val accountText = itemLayout.findViewById<TextView>(R.id.qg_txt_login_item)
            accountText.text = account
            // Picking a row closes the popup, resets the email alert and hint, and copies the
            // account into the field; that setText also fires the email TextWatcher.
            accountText.setOnClickListener {
                if (accountPopup != null) {
                    accountPopup!!.dismiss()
                }
                if (emailAlertIcon != null && emailTipText != null) {
                    emailAlertIcon?.visibility = View.GONE
                    emailTipText?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    emailTipText?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
                }
                anchor.setText(accountText.text.toString())
            }

            val deleteButton = itemLayout.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            // Deleting a row clears the field if it shows that account, then removes the row from
            // the view, the entry from LoginCache and the entry from the shared list, so later
            // openings no longer show it.
            deleteButton.setOnClickListener {
                val text = accountText.text.toString()
                if (anchor.text.toString() == text) {
                    anchor.setText("")
                }
                itemLayout.visibility = View.GONE
                listContainer.removeView(itemLayout)
                LoginCache.instance.removeHistoryAccount(text)
                accounts.remove(text)

                // Once the last row is gone, the icon is hidden and the popup is closed. Otherwise
                // the popup is resized to the remaining count: with 48 px rows, going from 6 to 5
                // accounts stays at 240 px, and going from 5 to 4 drops to 192 px.
                if (listContainer.childCount == 0) {
                    moreAccountsIcon?.visibility = View.GONE
                    if (accountPopup != null) {
                        accountPopup!!.dismiss()
                    }
                    accounts.clear()
                } else {
                    listContainer.invalidate()
                    if (accountPopup != null) {
                        accountPopup!!.update(
                            emailContainer?.width ?: anchor.width,
                            anchor.height * 5.coerceAtMost(accounts.size)
                        )
                    }
                }
            }

            listContainer.addView(itemLayout, itemParams)
        }

        val containerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // SHOW_DIVIDER_MIDDLE draws the divider only between rows. The 1 px padding keeps rows
        // inside the background drawable's edge.
        listContainer.apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = containerParams
            setPadding(1, 1, 1, 1)
            setBackgroundResource(R.drawable.qg_account_pop_bg)
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = activity.resources.getDrawable(R.drawable.qg_input_divider_s)
            invalidate()
        }

        val scrollView = ScrollView(activity)
        scrollView.addView(listContainer)
        return scrollView
    }

    /**
     * After the transformation changes, the cursor is put back at the end of the text; an empty or
     * null text puts it at 0.
     */
    fun showPassword() {
        passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput!!.text?.length ?: 0)
        passwordEyeButton?.setImageResource(R.drawable.hw_eye_open)
    }

    fun hidePassword() {
        passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput!!.text?.length ?: 0)
        passwordEyeButton?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * Returns the text only when isPasswordValid accepts it; otherwise the error state is shown
     * and callers get an empty string for both empty and invalid input.
     */
    fun getPassword(): String {
        return if (validatePassword()) passwordInput?.text.toString() else ""
    }

    /**
     * Same contract as getPassword, using the email validator and the email views.
     */
    fun getEmail(): String {
        return if (validateEmail()) emailInput?.text.toString() else ""
    }

    /**
     * On failure, shows the alert icon and tip in the error colour, with the empty or invalid
     * message chosen by TextUtils.isEmpty, and switches the box to its error background. On
     * success, restores the hint text, colour and normal background but leaves the tip's
     * visibility unchanged. Without a live activity, the colours fall back to YELLOW for an error
     * and WHITE for a hint.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.text.toString()
        val isValid = AccountValidator.isPasswordValid(password)

        if (!isValid) {
            passwordAlertIcon?.visibility = View.VISIBLE
            passwordTipText?.visibility = View.VISIBLE
            val errorColor = activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: android.graphics.Color.YELLOW
            passwordTipText?.setTextColor(errorColor)
            if (TextUtils.isEmpty(password)) {
                passwordTipText?.setText(R.string.gs_common_error_password_empty)
            } else {
                passwordTipText?.setText(R.string.gs_common_error_password_invalid)
            }
            passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            passwordAlertIcon?.visibility = View.GONE
            passwordTipText?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: android.graphics.Color.WHITE)
            passwordTipText?.setText(R.string.gs_common_msg_password_input_hint)
            passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * Mirrors validatePassword for the email field and its views; the success branch reads the
     * hint string through the weak activity reference.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        val isValid = AccountValidator.isEmailValid(email)

        if (!isValid) {
            emailAlertIcon?.visibility = View.VISIBLE
            emailTipText?.visibility = View.VISIBLE
            val errorColor = activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: android.graphics.Color.YELLOW
            emailTipText?.setTextColor(errorColor)
            if (TextUtils.isEmpty(email)) {
                emailTipText?.setText(R.string.gs_common_error_email_empty)
            } else {
                emailTipText?.setText(R.string.gs_common_error_email_invalid)
            }
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailAlertIcon?.visibility = View.GONE
            emailTipText?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: android.graphics.Color.WHITE)
            emailTipText?.setText(activityRef.get()?.resources?.getString(R.string.gs_common_msg_email_input_hint))
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden for the whole window whichever
     * field has focus.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Lets code outside this class close the dropdown; it does nothing when no popup has been
     * created yet.
     */
    fun dismissPopup() {
        if (accountPopup != null) {
            accountPopup!!.dismiss()
        }
    }

    fun getLoginState(): LoginState? = null

    interface LoginState
}
