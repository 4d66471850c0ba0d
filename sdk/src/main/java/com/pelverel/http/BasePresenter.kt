/*
 * Holds the view a presenter reports to and builds API callbacks that drop any answer arriving
 * after detachView.
 */
package com.pelverel.http

open class BasePresenter<V>(view: V) {
    private var attachedView: V? = view

    /**
     * Null once the screen is destroyed.
     */
    fun getView(): V? = attachedView

    fun detachView() {
        attachedView = null
    }

    /**
     * An ApiCallback whose answer reaches the view only while it is attached.
     */
    protected fun callback(onSuccess: V.() -> Unit, onFailed: V.(ApiException) -> Unit) = object : ApiCallback {
        override fun onSuccess(result: Any?) {
            // The view is looked up when the reply arrives, not when the request starts.
            getView()?.onSuccess()
        }

        override fun onFailed(error: ApiException) {
            getView()?.onFailed(error)
        }
    }
}
