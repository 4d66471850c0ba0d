/*
 * A BasePresenter whose view must implement the empty BaseAccountView interface.
 */
package com.pelverel.http

open class BaseAccountPresenter<V : BaseAccountPresenter.BaseAccountView>(view: V) : BasePresenter<V>(view) {

    interface BaseAccountView
}
