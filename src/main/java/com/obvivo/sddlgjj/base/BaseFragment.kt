/*
 * Gives fragments the app's common view behaviour by forwarding dialogs and progress to the host
 * activity. The host is captured in onCreate and dropped in onDestroy. Presenters kept in the
 * shared list are detached there too, and request errors become a dialog.
 */
package com.obvivo.sddlgjj.base

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.obvivo.mvp.BasePresenter
import com.obvivo.mvp.BaseView
import com.mimefen.baseframework.widget.MessageDialog
import com.mimefen.baseframework.widget.SelectDialog
import java.lang.ref.WeakReference
import java.util.ArrayList

open class BaseFragment:Fragment(),View.OnClickListener, BaseView {
    /**
     * Set in onCreate and cleared in onDestroy. The dialog and progress calls below forward only
     * when it is a BaseActivity; otherwise they do nothing.
     */
    var hostActivity: Activity? = null
        private set
    private var hostRef: WeakReference<Any>? = null

    private val presenters = ArrayList<BasePresenter<out BaseView>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = activity
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Hides any progress still shown when the view is destroyed, so a request cut off mid-way
        // doesn't leave the host showing it.
        showProgress(false)
    }

    override fun onDestroy() {
        // Each presenter is detached before the list is cleared, so none keeps a reference to this
        // fragment's view.
        for (presenter in presenters) {
            presenter.detachView()
        }
        presenters.clear()

        hostRef?.clear()
        hostActivity = null
        super.onDestroy()
    }

    override fun showDialog(msg: String, initializer: MessageDialog.ViewInitializer?) {
        if (hostActivity is BaseActivity) {
            (hostActivity as BaseActivity).showDialog(msg, initializer)
        }
    }

    override fun showMessage(msg: String, initializer: SelectDialog.ButtonInitializer?) {
        if (hostActivity is BaseActivity) {
            (hostActivity as BaseActivity).showMessage(msg, initializer)
        }
    }

    override fun showProgress(show: Boolean, msg: String?) {
        if (hostActivity != null && hostActivity is BaseActivity) {
            (hostActivity as BaseActivity).showProgress(show, msg)
        }
    }

    /**
     * This is the live list, not a copy. Anything added to it is detached in onDestroy.
     */
    override fun getPresenters(): ArrayList<BasePresenter<out BaseView>> {
        return presenters
    }

    /**
     * Any request error hides progress and shows retMsg in a dialog; retFlag, data and flag are
     * ignored.
     */
    override fun onError(retFlag: String, retMsg: String, data: String?, flag:String) {
        showProgress(false)
        showDialog(retMsg)
    }

    fun getViewName(): String {
        // The runtime class name, e.g. a subclass ProfileFragment returns "ProfileFragment".
        return javaClass.simpleName
    }

    override fun onClick(v: View?) {
    }

    override fun onSuccess(response: String, flag: String) {
    }
}
