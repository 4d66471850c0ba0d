/*
 * A process-wide flag that EpicLoginHelper clears whenever a flow starts.
 */
package com.evrivel.mobile.login

object LoginHelper {
    /**
     * Set when the Epic flow ends unsuccessfully and a login view is configured, so that
     * EpicLoginAct reopens that view when it closes.
     */
    var callEpicLoginView = false
}
