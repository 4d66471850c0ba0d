/*
 * Shows the bind layout with one action: its btn_epic button starts EpicLoginAct and this screen
 * finishes itself. startFrom launches it with the caller's tag in the "from" extra.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evrivel.mobile.login.EpicLoginAct
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/**
 * The bind view: offers the Epic bind; back closes it.
 */
class ThirdBindHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_help)
        findViewById<View>(R.id.btn_epic).setOnClickListener {
            EpicLoginAct.start(this)
            // Finishing here means back from EpicLoginAct returns to whatever opened this screen,
            // not to this one.
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun startFrom(activity: Activity, from: String) {
            activity.startActivity(Intent(activity, ThirdBindHelpActivity::class.java).putExtra("from", from))
        }
    }
}
