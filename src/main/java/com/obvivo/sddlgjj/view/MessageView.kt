package com.obvivo.sddlgjj.view

import com.obvivo.mvp.BaseView

/**
 * View contract for the login result and for showing or hiding the captcha.
 */
interface MessageView:BaseView{
    fun onLoggedIn(loginJson:String)
    fun showCaptcha(show:Boolean)
}
