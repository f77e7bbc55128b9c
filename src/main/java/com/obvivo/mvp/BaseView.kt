/*
 * Screen contract for BasePresenter: the presenter list that presenters join, plus dialog, message
 * and progress hooks, and it receives forwarded results as a ResponseListener.
 */
package com.obvivo.mvp

import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.baseframework.widget.SelectDialog.ButtonInitializer
import com.mimefen.baseframework.widget.MessageDialog.ViewInitializer

interface BaseView : ResponseListener {
    
    fun getPresenters(): ArrayList<BasePresenter<out BaseView>>
    
    fun showDialog(msg: String, initializer: ViewInitializer? = null)
    
    fun showMessage(msg: String, initializer: ButtonInitializer?)
    
    fun showProgress(show: Boolean, msg: String? = null)
    
}
