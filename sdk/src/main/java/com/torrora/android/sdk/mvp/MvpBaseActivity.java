/*
 * Ties one presenter to each screen's lifetime. Subclasses build it in createPresenter, which runs
 * in onCreate after the base setup, and onDestroy detaches its view.
 */
package com.torrora.android.sdk.mvp;

import android.os.Bundle;

import com.pelverel.http.BasePresenter;
import com.torrora.android.sdk.base.BaseActivity;

public abstract class MvpBaseActivity<P extends BasePresenter<?>> extends BaseActivity {
    protected P mPresenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this line runs, getPresenter returns null.
        mPresenter = createPresenter();
    }

    /**
     * Results that arrive after the screen is gone reach no view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
