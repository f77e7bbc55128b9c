/*
 * Base for presenters serving a BaseView. On construction it keeps the view weakly, copies it into
 * view and registers itself in the view's presenter list. Errors hide progress, show a dialog and
 * are forwarded to the view; onSuccess does nothing unless overridden.
 */
package com.obvivo.mvp

import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.okhttp.util.HttpClientManager
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

open class BasePresenter<T : BaseView>(view: T) : ResponseListener {
    
    private val viewRef = WeakReference(view)
    
    /**
     * Reading view before it is set throws, which happens if the view was already collected at
     * construction.
     */
    var view: T by Delegates.notNull()
    
    init { attachView() }
    
    private fun attachView() {
        if (viewRef.get() != null) {
            viewRef.get()!!.also {
                view = it
                view.getPresenters().add(this)
            }
        }
    }
    
    open fun detachView() {
        view.showProgress(false)
        // Requests are cancelled by the tag HttpDAO put on them before the view reference is
        // dropped.
        HttpClientManager.getInstance().cancel(getTag())
        viewRef.clear()
    }
    
    override fun onError(retFlag: String, retMsg: String, data: String?, flag: String) {
        view.showProgress(false)
        view.showDialog(retMsg)
        view.onError(retFlag, retMsg, data, flag)
    }
    
    override fun onSuccess(response: String, flag: String) {}
    
    override fun getTag(): String = view::class.java.simpleName
    
}
