package com.obvivo.sddlgjj.view

import android.support.v4.app.FragmentManager
import com.obvivo.mvp.BaseView

/**
 * Screen contract that owns a loading indicator and exposes the support fragment manager.
 */
interface FragmentView:BaseView{
    fun showLoading()
    fun isLoading():Boolean
    fun getSupportFragmentManager(): FragmentManager
    fun hideLoading()
}
