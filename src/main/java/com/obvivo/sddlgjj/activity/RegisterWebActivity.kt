/*
 * A web screen for registration pages. The "login" bridge handler closes it, and after a page load
 * the "register" extra is sent once to the page's "register" handler.
 */
package com.obvivo.sddlgjj.activity

import android.os.Bundle
import com.obvivo.sddlgjj.base.BaseWebActivity
import com.mimefen.baseframework.util.CommonUtils

class RegisterWebActivity : BaseWebActivity() {
    private var registerType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerType = intent.getStringExtra("register")
        bridgeWebView?.registerHandler("login"
        ) { _, _ ->
            finish()
        }
    }

    override fun finishLoading() {
        super.finishLoading()

        // The value is cleared after the call, so later page loads do not send it again.
        if (!CommonUtils.isStringEmpty(registerType)) {
            bridgeWebView?.callHandler("register", registerType) { }
            registerType = null
        }
    }
}
