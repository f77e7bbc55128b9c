/*
 * Hosts a bridged web page in a native screen. onCreate builds a BridgeWebView, loads a fixed base
 * address plus an optional "url" extra, and keeps the container hidden behind a progress indicator
 * until loading reports completion. On first use, refreshPageState registers named JavaScript
 * handlers for login, logout, permission checks, file downloads and image saves. Work that needs a
 * runtime permission goes through CommonUtils.checkPermission with request codes 1 to 3 and
 * resumes in onRequestPermissionsResult. The private handler carries the delayed reveal and
 * background save results back to the screen, and the back button either walks page history or
 * closes the app.
 */
package com.obvivo.sddlgjj.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.base.BaseActivity
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.bean.FileDownLoadBean
import com.obvivo.sddlgjj.bean.PermissionBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.d
import com.mimefen.baseframework.downLoad.DownLoadHelper
import com.mimefen.baseframework.util.CommonUtils
import com.mimefen.baseframework.util.MoneyUtils
import com.mimefen.okhttp.util.JsonUtils
import com.mimefen.pictureselector.base.PictureSelector
import com.mimefen.pictureselector.util.ImageUtils
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_web.*
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WebActivity : BaseActivity(), d {

    /**
     * True when the current URL counts as a home page. It switches the back button from history
     * navigation to double-press exit, and it lets the reveal step close the splash and login
     * screens.
     */
    private var atHomePage = false
    private var webView: BridgeWebView? = null
    /**
     * Makes refreshPageState register the bridge handlers and send the user info on its first call
     * only. Later calls just recompute atHomePage and the progress state.
     */
    private var firstLoad = true
    private var handler: WeakActivityHandler? = null
    /**
     * Raw JSON of the last permission request. It is kept so the permission result can send the
     * same payload back to the page.
     */
    private var pendingJson: String? = null
    /**
     * Shared by the download and image handlers and read later by downloadFile, saveImage and
     * imageTarget. A second request made before the first finishes replaces the URL and file name
     * the first one still uses.
     */
    private var downloadBean: FileDownLoadBean? = null
    /**
     * Time in milliseconds of the last back press on a home page. Starting at 0 makes the first
     * press always show the hint.
     */
    private var lastBackPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        handler = WeakActivityHandler(this)
        // A missing or empty extra loads the bare base address, which refreshPageState treats as a
        // home page.
        val url = "https://www.housingfund.example/hpfm/" + if (CommonUtils.isStringEmpty(intent.getStringExtra("url"))) ""
        else intent.getStringExtra("url")
        webView = BridgeWebView(this, null)
        webView?.setBridgeWebViewCallback(this)
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mViewParent.addView(webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Stays invisible until the handler's message 0 reveals it, so the page is not shown
        // half-loaded.
        mViewParent.visibility = View.INVISIBLE
        showProgress(true, "正在加载...0%")
        webView?.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Cleanup runs only when the activity is really leaving. Clearing the reference and
        // removing queued messages stops a pending delayed reveal from touching a discarded view.
        if (isFinishing) {
            handler?.activityRef?.clear()
            handler?.removeCallbacksAndMessages(null)
            mViewParent.removeView(webView)
            mViewParent.removeAllViews()
            webView?.k()
            webView = null
        }
    }

    override fun onBackPressed() {
        if (atHomePage) {
            val currentTime = System.currentTimeMillis()
            // Example: a press at 10000 ms only shows the hint. A second press at 11500 ms is 1500
            // ms later, so everything is closed. If the second press came at 12500 ms instead, the
            // 2500 ms gap would reset the timer and show the hint again.
            if (currentTime - lastBackPressTime > 2000) {
                lastBackPressTime = currentTime
                BaseApp.showToast("再按一次退出程序")
            } else {
                // 如果2秒内再次点击，遍历所有存活的 Activity 并关闭
                for (activity in BaseApp.activities) {
                    activity.finish()
                }
                finish()
                System.gc()
                System.exit(0)
            }
        } else {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                // 无法后退时关闭启动页和登录页，没有其他页面时退出程序
                val list = BaseApp.activities
                // Example: a list of a SplashActivity, a LoginActivity and this screen starts at 2
                // and drops to 0, so the process exits after finishing. Any other remaining
                // activity keeps size above 0, and the app stays open.
                var size = list.size - 1 // 减去当前的 finish
                for (activity in list) {
                    if (activity is SplashActivity) {
                        size--
                        activity.finish()
                    } else if (activity is LoginActivity) {
                        size--
                        activity.finish()
                    }
                }
                finish()
                if (size <= 0) {
                    System.gc()
                    System.exit(0)
                }
            }
        }
    }

    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
    }

    override fun a(view: WebView?, s: String?, bitmap: Bitmap?) {}

    override fun a(view: WebView?, s: String?) {
        refreshPageState()
    }

    /**
     * i is treated as a percentage. At 100 or more the display is held at 99% until
     * refreshPageState or the reveal step hides the indicator.
     */
    override fun a(view: WebView?, i: Int) {
        if (i >= 100) {
            showProgress(true, "正在加载...99%")
            refreshPageState()
        } else {
            showProgress(true, "正在加载..." + i + "%")
        }
    }

    private fun refreshPageState() {
        val currUrl = webView?.url ?: ""
        // Home pages are any URL containing either marker word, or exactly the base address that
        // an empty "url" extra produces.
        atHomePage = currUrl.contains("loanMessage")
                || currUrl.contains("about")
                || currUrl == "https://www.housingfund.example/hpfm/"
        if (firstLoad) {
            firstLoad = false
            webView?.registerHandler("login", object : BridgeHandler {
                override fun handler(s: String?, callback: CallBackFunction?) {
                    startActivity(Intent(this@WebActivity, LoginActivity::class.java))
                }
            })

            webView?.registerHandler("exit", object : BridgeHandler {
                override fun handler(s: String?, callback: CallBackFunction?) {
                    startActivity(Intent(this@WebActivity, LoginActivity::class.java))
                    BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE)
                        .edit().clear().apply()
                }
            })

            val loginJson = intent.getStringExtra("loginJson")
            if (!CommonUtils.isStringEmpty(loginJson)) {
                // The login JSON from the intent is handed to the page once; the page's reply is
                // ignored.
                webView?.callHandler("userInfo", loginJson) { }
            }
            registerPermissionHandler()

            webView?.registerHandler("downLoad", object : BridgeHandler {
                override fun handler(s: String?, callback: CallBackFunction?) {
                    downloadBean = JsonUtils.fromJson(s, FileDownLoadBean::class.java)
                    if (CommonUtils.checkPermission(this@WebActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 2)) {
                        downloadFile()
                    }
                }
            })

            webView?.registerHandler("image", object : BridgeHandler {
                override fun handler(s: String?, callback: CallBackFunction?) {
                    downloadBean = JsonUtils.fromJson(s, FileDownLoadBean::class.java)
                    if (CommonUtils.checkPermission(this@WebActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) {
                        saveImage()
                    }
                }
            })
        }
        // Only while the container is still invisible is the reveal delayed 200 ms through message
        // 0; once the page is visible, the indicator is hidden at once.
        if (mViewParent?.visibility == View.INVISIBLE) {
            handler?.sendEmptyMessageDelayed(0, 200)
        } else {
            showProgress(false)
        }
    }

    private fun registerPermissionHandler() {
        webView?.registerHandler("permission", object : BridgeHandler {
            override fun handler(s: String?, callback: CallBackFunction?) {
                pendingJson = s
                val bean = JsonUtils.fromJson(s, PermissionBean::class.java)
                // If the permission is already held, the page gets permissionY straight away.
                // Otherwise request code 1 answers later from onRequestPermissionsResult using
                // pendingJson.
                if (CommonUtils.checkPermission(this@WebActivity, bean.permission, 1)) {
                    webView?.callHandler("permissionY", s, PermissionCheckCallback)
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // firstOrNull turns an empty result array, as from a cancelled request, into a denial
            // rather than an exception.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                webView?.callHandler("permissionY", pendingJson, PermissionGrantedCallback)
            } else {
                webView?.callHandler("permissionN", pendingJson, PermissionDeniedCallback)
            }
        } else if (requestCode == 2) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                downloadFile()
            } else {
                showDialog("请授权读写SD卡")
            }
        } else if (requestCode == 3) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                saveImage()
            } else {
                showDialog("请授权读写SD卡")
            }
        }
    }

    private fun downloadFile() {
        BaseApp.showToast("开始下载")
        DownLoadHelper.getInstance().download(this, downloadBean?.url, "appvendor/partner/download",
            baseFileName(downloadBean?.fileName), object : DownLoadHelper.DownloadCallback {
                override fun onProgress(currentByte: Long, totalByte: Long) {
                    // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, formatted and shown
                    // as a percent toast. Calls with zero bytes received show nothing.
                    if (currentByte > 0) {
                        BaseApp.showToast(MoneyUtils.formatMoney((currentByte * 100
                            / totalByte).toString()) + "%")
                    }
                }

                override fun onSuccess(s: String?) {
                    showDialog("文件已保存至：SD卡/appvendor/partner/download")
                }

                override fun onFailure(errorMessage: String?) {
                    showDialog("下载失败：$errorMessage")
                }
            })
    }

    /**
     * Receives the decoded bitmap from saveImage and writes it to a public storage folder under
     * the base name of the shared downloadBean's file name.
     */
    private val imageTarget: SimpleTarget<Bitmap> = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap, transition: Transition<in Bitmap>?
        ) {
            // A one-thread pool is used for this single save. shutdown still lets the queued task
            // run, and then the thread is released.
            val executorService: ExecutorService = Executors.newFixedThreadPool(1)
            executorService.execute(object : Runnable {
                override fun run() {
                    ImageUtils.save(resource, Environment.getExternalStoragePublicDirectory(
                        "appvendor/partner/image").path, baseFileName(downloadBean?.fileName),
                        object : ImageUtils.SaveCallback {
                            override fun onSuccess(file: File?, message: String?) {
                                // Results go to the handler as message 1 with the text in obj, so
                                // the progress indicator is hidden and the dialog shown on the
                                // handler's thread.
                                val msg = Message.obtain()
                                msg.what = 1
                                msg.obj = "图片已保存至：SD卡/appvendor/partner/image文件夹下"
                                handler?.sendMessage(msg)
                            }

                            override fun onFailure(errorCode: String?, message: String?) {
                                val msg = Message.obtain()
                                msg.what = 1
                                msg.obj = message + "(" + errorCode + ")"
                                handler?.sendMessage(msg)
                            }
                        })
                }
            })
            executorService.shutdown()
        }
    }

    /**
     * Keeps only the last path segment after turning backslashes into slashes. For example,
     * "a\\b\\c.png" becomes "c.png"; null stays null.
     */
    private fun baseFileName(name: String?): String? {
        return name?.let { File(it.replace('\\', '/')).name }
    }

    private fun saveImage() {
        BaseApp.showToast("开始下载")
        // Both Glide caches are skipped, so each save fetches the file from the URL again.
        Glide.with(PictureSelector.context).asBitmap()
            .load(downloadBean?.url)
            .apply(RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(imageTarget)
    }

    // 弱引用持有页面，负责显示网页和弹出提示
    private class WeakActivityHandler(activity: WebActivity) : Handler() {
        /**
         * A weak reference means queued or delayed messages do not keep a finished activity
         * reachable. Every use checks get() for null.
         */
        val activityRef: WeakReference<WebActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            // Message 0 is the delayed reveal: it hides the progress indicator and shows the
            // container. Message 1 shows a save result.
            if (msg.what == 0) {
                activityRef.get()?.showProgress(false)
                activityRef.get()?.mViewParent?.visibility = View.VISIBLE
                // Splash and login screens are closed only once the web app has reached a home
                // page, so back navigation cannot return to them.
                if (activityRef.get() != null && activityRef.get()!!.atHomePage) {
                    for (activity in BaseApp.activities) {
                        if (activity is SplashActivity) {
                            activity.finish()
                        } else if (activity is LoginActivity) {
                            activity.finish()
                        }
                    }
                }
                return
            } else if (msg.what == 1) {
                activityRef.get()?.showProgress(false)
                activityRef.get()?.showDialog(msg.obj as String)
            }
        }
    }

    /**
     * Empty callbacks for the permission calls: the page's replies to permissionY and permissionN
     * are ignored.
     */
    private object PermissionCheckCallback : CallBackFunction {
        override fun onCallBack(s: String?) {

        }
    }

    private object PermissionGrantedCallback : CallBackFunction {
        override fun onCallBack(s: String?) {

        }
    }

    private object PermissionDeniedCallback : CallBackFunction {
        override fun onCallBack(s: String?) {

        }
    }
}
