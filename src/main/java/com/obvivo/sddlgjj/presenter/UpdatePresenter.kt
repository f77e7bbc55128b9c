/*
 * Checks for a newer app version and either lets the user into the app or downloads and installs
 * the update. A reply that is null, reports no newer version, or fails leads to enterApp;
 * otherwise the user is prompted, and a forced update hides the skip option. Download events
 * arrive through the DownloadCallback overrides, which all use one progress dialog, found by
 * fragment tag or cached in newDialog. A finished download is installed and the app exits. On
 * failure the user may retry, and for a forced update cancelling exits the app.
 */
package com.obvivo.sddlgjj.presenter

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obvivo.mvp.BasePresenter
import com.obvivo.sddlgjj.auth.VersionModel
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.bean.VersionBean
import com.obvivo.sddlgjj.view.FragmentView
import com.mimefen.baseframework.downLoad.DownLoadDialog
import com.mimefen.baseframework.downLoad.DownLoadHelper
import com.mimefen.baseframework.widget.MessageDialog
import com.mimefen.baseframework.widget.SelectDialog

class UpdatePresenter(view: FragmentView) : BasePresenter<FragmentView>(view), DownLoadHelper.DownloadCallback {

    fun checkVersion() {
        VersionModel(this).checkVersion()
    }

    /**
     * Handles server replies; the one-argument onSuccess below is the download callback.
     */
    override fun onSuccess(response: String, flag: String) {
        view.showProgress(false)
        when (flag) {
            "tools/tool017" -> {
                version = VersionModel().parseResponse(response) as VersionBean?
                if (version == null) {
                    enterApp()
                    return
                }
                if ("Y" == version!!.hasNewer) {
                    // 预先获取下载对话框
                    downloadDialog
                    val msg = if ("Y" == version!!.isForce) "有新的版本，请进行更新" else "有新的版本，是否现在更新"
                    view.showMessage(msg, object : SelectDialog.ButtonInitializer {
                        override fun initViews(dialog: SelectDialog, leftView: TextView, rightView: TextView, centerView: TextView) {
                            leftView.text = "暂不更新"
                            rightView.text = "立即更新"

                            // A forced update removes the skip button, leaving only the update
                            // choice.
                            if ("Y" == version!!.isForce) {
                                leftView.visibility = View.GONE
                            } else {
                                leftView.visibility = View.VISIBLE
                            }

                            leftView.setOnClickListener {
                                dialog.dismiss()
                                enterApp()
                            }

                            rightView.setOnClickListener {
                                dialog.dismiss()
                                startDownload()
                            }
                        }
                    })
                } else {
                    enterApp()
                }
            }
        }
    }

    override fun onError(retFlag: String, retMsg: String, data: String?, flag: String) {
        when (flag) {
            "tools/tool017" -> {
                // A failed version check never blocks entry into the app.
                view.showProgress(false)
                enterApp()
            }
            else -> super.onError(retFlag, retMsg, data, flag)
        }
    }

    private fun enterApp() {
        view.enterApp()
    }

    private var version: VersionBean? = null
    private var newDialog: DownLoadDialog? = null
    /**
     * Each read checks the fragment manager first and reuses a dialog already added under the
     * class's simple name. Otherwise one instance is created once and kept in newDialog.
     */
    private val downloadDialog: DownLoadDialog
        get() {
            val dialog: DownLoadDialog
            if (view.getSupportFragmentManager().findFragmentByTag(DownLoadDialog::class.java.simpleName) != null) {
                dialog = view.getSupportFragmentManager().findFragmentByTag(DownLoadDialog::class.java.simpleName) as DownLoadDialog
            } else {
                dialog = newDialog ?: DownLoadDialog().also { newDialog = it }
            }
            return dialog
        }

    fun startDownload() {
        // 下载
        if (view.checkStoragePermission()) {
            if (version != null) {
                // Only optional updates can be cancelled; cancelling stops the download, closes
                // the dialog and enters the app.
                downloadDialog.setCancelable("Y" != version!!.isForce)
                downloadDialog.setCancelListener(DialogInterface.OnCancelListener {
                    DownLoadHelper.getInstance().release()
                    downloadDialog.dismiss()
                    enterApp()
                })
                downloadDialog.show(view.getSupportFragmentManager(), DownLoadDialog::class.java.simpleName)
                // The URL is updateUrl + "/" + fileId, and the file name embeds newVersion. For
                // example, newVersion "2.1" gives icbc-2.1.apk under obvivo/icbc/apk.
                DownLoadHelper.getInstance().download(BaseApp.context, version!!.updateUrl + "/" + version!!.fileId, "obvivo/icbc/apk", "icbc-" + version!!.newVersion + ".apk", this)
            } else {
                // A missing version reuses the failure path, so the user still gets the retry
                // prompt.
                onFailure("没有找到下载地址")
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 80 is forwarded to the helper's install-result handling.
        if (requestCode == 80) {
            DownLoadHelper.getInstance().handleInstallResult(requestCode, resultCode, BaseApp.context)
        }
    }

    override fun onSuccess(file: String?) {
        downloadDialog.setProgress(-100.0, -100.0)
        DownLoadHelper.getInstance().release()
        // The install starts from the first entry in BaseApp.activities, and the app then exits.
        DownLoadHelper.getInstance().install(BaseApp.activities[0], file)
        view.exitApp()
    }

    override fun onFailure(msg: String?) {
        DownLoadHelper.getInstance().release()
        downloadDialog.dismiss()

        // Forced updates offer only a retry, and cancelling that dialog exits the app instead of
        // entering it.
        if (version != null && "Y" == version!!.isForce) {
            view.showDialog("下载失败：$msg", object : MessageDialog.ViewInitializer {
                override fun initViews(dialog: MessageDialog, titleView: TextView, confirmView: TextView) {
                    confirmView.text = "重新下载"
                    confirmView.setOnClickListener {
                        dialog.dismiss()
                        startDownload()
                    }

                    dialog.setOnCancelListener(DialogInterface.OnCancelListener {
                        dialog.dismiss()
                        view.exitApp()
                    })
                }
            })
        } else {
            // Optional updates let the user cancel into the app or retry; dismissing the dialog
            // also enters the app.
            view.showMessage("下载失败：$msg", object : SelectDialog.ButtonInitializer {
                override fun initViews(dialog: SelectDialog, leftView: TextView, rightView: TextView, centerView: TextView) {
                    leftView.text = "取消下载"
                    leftView.setOnClickListener {
                        dialog.dismiss()
                        enterApp()
                    }

                    rightView.text = "重新下载"
                    rightView.setOnClickListener {
                        dialog.dismiss()
                        startDownload()
                    }

                    dialog.setOnCancelListener(DialogInterface.OnCancelListener {
                        dialog.dismiss()
                        enterApp()
                    })
                }
            })
        }
    }

    override fun onProgress(progress: Long, total: Long) {
        // Progress and total are passed to the shared dialog as doubles.
        downloadDialog.setProgress(progress.toDouble(), total.toDouble())
    }
}
