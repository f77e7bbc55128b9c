/*
 * A web screen that registers a "finish" bridge handler, so the loaded page can close this
 * activity; the handler ignores its arguments.
 */
package com.obvivo.sddlgjj.activity

import android.os.Bundle
import com.obvivo.sddlgjj.base.BaseWebActivity

class GTMsgListActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bridgeWebView?.registerHandler("finish"
        ) { _, _ ->
            finish()
        }
    }
}
