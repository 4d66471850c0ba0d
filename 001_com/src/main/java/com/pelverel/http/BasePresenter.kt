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
}
