/*
 * Holds two flags, both false until the game sets them; EpicLoginHelper reads isNoLoginView to
 * decide whether an unsuccessful flow goes to the game or sets LoginHelper.callEpicLoginView.
 */
package com.torrora.android.sdk;

/**
 * Set by the game before it opens a login screen.
 */
public class SdkConfig {
    private boolean noAutoLogin;
    private boolean noLoginView;

    /**
     * True stops the screens from logging in again with the saved user's token.
     */
    public boolean noAutoLogin() {
        return noAutoLogin;
    }

    public void setNoAutoLogin(boolean noAutoLogin) {
        this.noAutoLogin = noAutoLogin;
    }

    /**
     * True when the game has no login view: cancels and failures then go to the game instead of
     * to HWLoginActivity.
     */
    public boolean isNoLoginView() {
        return noLoginView;
    }

    public void setNoLoginView(boolean noLoginView) {
        this.noLoginView = noLoginView;
    }
}
