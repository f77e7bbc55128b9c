package com.obvivo.sddlgjj.view

import com.obvivo.mvp.BaseView

/**
 * View contract for reporting a text message and toggling a loading flag.
 */
interface MessageView:BaseView{
    fun showMessage(msg:String)
    fun setLoadingState(loading:Boolean)
}
