package com.obvivo.sddlgjj.view

import android.support.v4.app.FragmentManager
import com.obvivo.mvp.BaseView

/**
 * Screen contract for the update check: it goes on into the app or exits it, checks storage
 * access before a download, and exposes the support fragment manager.
 */
interface FragmentView:BaseView{
    fun exitApp()
    fun checkStoragePermission():Boolean
    fun getSupportFragmentManager(): FragmentManager
    fun enterApp()
}
