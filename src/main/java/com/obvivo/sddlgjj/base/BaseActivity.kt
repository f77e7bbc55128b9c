/*
 * Base screen that keeps each instance in BaseApp.activities from onCreate until onDestroy and
 * answers the BaseView calls that presenters make. Presenters added to the list from getPresenters
 * are detached and dropped in onDestroy, together with the cached message, select and progress
 * dialogs. The dialog methods create each dialog once and then update it, and they skip showing
 * while the activity is finishing. onError turns any failed request into hidden progress plus a
 * message dialog.
 */
package com.obvivo.sddlgjj.base

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.WindowManager
import com.obvivo.mvp.BasePresenter
import com.obvivo.mvp.BaseView
import com.mimefen.baseframework.widget.MessageDialog
import com.mimefen.baseframework.widget.ProgressHud
import com.mimefen.baseframework.widget.SelectDialog
import java.util.ArrayList

open class BaseActivity : FragmentActivity(), View.OnClickListener, BaseView {

    private val presenters = ArrayList<BasePresenter<out BaseView>>()

    // Each is created on first use, then updated, so repeated calls never stack dialogs.
    private var messageDialog: MessageDialog? = null
    private var selectDialog: SelectDialog? = null
    private var progressHud: ProgressHud? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode is read once per creation, so a subclass changes it by overriding
        // getSoftInputMode.
        window.setSoftInputMode(getSoftInputMode())
        BaseApp.activities.add(this)
    }

    override fun onDestroy() {
        for (presenter in presenters) {
            presenter.detachView()
        }
        presenters.clear()
        progressHud?.dismiss()
        messageDialog?.release()
        selectDialog?.release()
        BaseApp.activities.remove(this)
        super.onDestroy()
    }

    open fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }

    override fun showDialog(msg: String, initializer: MessageDialog.ViewInitializer?) {
        if (isFinishing) return
        val dialog = messageDialog
        if (dialog == null) {
            messageDialog = MessageDialog.create(this, msg, initializer)
        } else {
            dialog.update(msg, initializer)
        }
    }

    override fun showMessage(msg: String, initializer: SelectDialog.ButtonInitializer?) {
        if (isFinishing) return
        val dialog = selectDialog
        if (dialog == null) {
            selectDialog = SelectDialog.create(this, msg, initializer)
        } else {
            dialog.update(msg, initializer)
        }
    }

    override fun showProgress(show: Boolean, msg: String?) {
        val hud = progressHud
        // show false only dismisses an existing hud and never creates one, so a hide before any
        // show does nothing.
        if (!show) {
            hud?.dismiss()
        } else if (hud == null) {
            if (!isFinishing) progressHud = ProgressHud.create(this, msg, false, null)
        } else {
            // An existing hud is reused: its message is replaced and it is shown again only if
            // hidden, so two showProgress(true) calls give one hud.
            hud.setMessage(msg)
            if (!hud.isShowing && !isFinishing) hud.show()
        }
    }

    override fun getPresenters(): ArrayList<BasePresenter<out BaseView>> {
        return presenters
    }

    /**
     * Any request error hides progress and shows retMsg in a dialog.
     */
    override fun onError(retFlag: String, retMsg: String, data: String?, flag: String) {
        showProgress(false)
        showDialog(retMsg)
    }

    override fun onSuccess(response: String, flag: String) {
    }

    /**
     * Requests are tagged with the screen's class name.
     */
    override fun getTag(): String {
        return javaClass.simpleName
    }

    override fun onClick(v: View?) {
    }
}
