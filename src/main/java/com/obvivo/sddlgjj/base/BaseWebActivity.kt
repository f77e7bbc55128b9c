/*
 * Shows a web page inside a BridgeWebView that is created in code and added to mViewParent. The
 * page is kept invisible while a progress label counts up from the view's callbacks. finishLoading
 * then reveals it after 200 ms through WebHandler, which holds only a weak reference to the
 * activity. onStop tears everything down once the activity is finishing. Back steps through the
 * page history before closing the screen.
 */
package com.obvivo.sddlgjj.base

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.obvivo.sddlgjj.R
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.d
import com.mimefen.baseframework.util.CommonUtils
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_web.*
import java.lang.ref.WeakReference

open class BaseWebActivity : BaseActivity(), d{
    /**
     * Null after teardown in onStop, which is why every use goes through a null check.
     */
    protected var bridgeWebView: BridgeWebView? = null
        private set

    private var handler: WebHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        handler = WebHandler(this)
        // A missing or empty "url" extra loads the fixed base address alone. Otherwise the extra
        // is appended to it, e.g. "a/b" gives the base followed by "a/b".
        var url = "https://www.fundcenter.example/hpfm/" + if (CommonUtils.isStringEmpty(intent.getStringExtra("url"))) {
            ""
        } else {
            intent.getStringExtra("url")
        }
        bridgeWebView = BridgeWebView(this, null)
        bridgeWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mViewParent.addView(bridgeWebView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        // Stays hidden until WebHandler makes it visible, so the page is not shown while the
        // progress label is still up.
        mViewParent.visibility = View.INVISIBLE
        bridgeWebView?.setBridgeWebViewCallback(this)
        showProgress(true, "正在加载...0%")
        bridgeWebView?.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        if (bridgeWebView != null) {
            bridgeWebView!!.onResume()
        }
    }

    override fun onPause() {
        if (bridgeWebView != null) {
            bridgeWebView!!.onPause()
        }
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Teardown runs only when finishing, because onStop also runs when another screen covers
        // this one and the page must survive. The weak reference and pending messages are cleared
        // first, so a queued reveal cannot touch the container after the view is removed.
        if (isFinishing) {
            handler?.activityRef?.clear()
            handler?.removeCallbacksAndMessages(null)
            mViewParent.removeView(bridgeWebView)
            mViewParent.removeAllViews()
            bridgeWebView?.k()
            bridgeWebView = null
        }
    }

    override fun onBackPressed() {
        if (bridgeWebView?.canGoBack() == true) {
            bridgeWebView?.goBack()
        } else {
            finish()
        }
    }

    /**
     * This callback ends loading directly, the same as a progress report of 100.
     */
    override fun a(view: WebView?, s: String?) {
        finishLoading()
    }

    override fun a(view: WebView?, progress: Int) {
        // At 100 or more the label is set to 99% and finishLoading runs, so the label never shows
        // 100. For example, 45 shows 45%.
        if (progress >= 100) {
            showProgress(true, "正在加载...99%")
            finishLoading()
        } else {
            showProgress(true, "正在加载..." + progress + "%")
        }
    }

    override fun a(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    override fun getSoftInputMode(): Int {
        // The window resizes for the keyboard, and the keyboard starts hidden.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
    }

    /**
     *  reveal the page after a short delay if it is still hidden, else just hide the progress
     */
    protected open fun finishLoading() {
        // This can run more than once, from both callbacks above. While the page is still
        // invisible, each call posts another delayed reveal; that is harmless because the reveal
        // only sets visibility. Once the page is visible, a call just hides the progress.
        if (mViewParent != null &&
            mViewParent.visibility == View.INVISIBLE) {
            handler?.sendEmptyMessageDelayed(0, 200)
        } else {
            showProgress(false)
        }
    }

    /**
     * The weak reference stops a queued message from keeping a closed activity alive. If it has
     * been cleared, get() returns null and nothing happens.
     */
    private class WebHandler(activity: BaseWebActivity) : Handler() {
        val activityRef: WeakReference<BaseWebActivity>
        init {
            activityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            // Only message 0, sent by finishLoading, is handled; any other code is ignored.
            when (msg.what) {
                0 -> {
                    activityRef.get()?.showProgress(false)
                    activityRef.get()?.mViewParent?.visibility = View.VISIBLE
                }
            }
        }

    }

}
