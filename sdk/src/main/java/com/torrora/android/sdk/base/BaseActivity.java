/*
 * Gives SDK screens one loading dialog and two ways to close with a result. Request code calls
 * showLoading before it starts work and dismissLoading in its callbacks. finishWithOK and
 * finishWithFail set RESULT_OK or RESULT_CANCELED before finishing.
 */
package com.torrora.android.sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    private ProgressDialog loading;

    public void showLoading() {
        showLoading("");
    }

    /**
     * One non-cancelable dialog per screen, reused on later calls.
     */
    public void showLoading(String msg) {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.setMessage(msg);
        loading.show();
    }

    public void dismissLoading() {
        // Does nothing when showLoading was never called or the dialog is already hidden, so
        // callbacks may call it without checking.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void finishWithOK() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void finishWithFail() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
