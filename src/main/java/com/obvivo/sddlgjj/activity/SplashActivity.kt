/*
 * Startup screen that initializes the push SDK with its two service classes, shows a progress
 * message and asks UpdatePresenter to check the version. As the presenter's FragmentView, it
 * supplies enterApp, exitApp and checkStoragePermission. Storage permission results under request
 * code 1 either start the download or show a dialog, and activity results with code 0x50 go back
 * to the presenter. enterApp opens WebActivity and adds the login JSON only when a stored session
 * is complete.
 */
package com.obvivo.sddlgjj.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.base.BaseActivity
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.bean.LoginBean
import com.obvivo.sddlgjj.auth.BindClientModel
import com.obvivo.sddlgjj.presenter.UpdatePresenter
import com.obvivo.sddlgjj.view.FragmentView
import com.obvivo.sddlgjj.service.GTPushService
import com.obvivo.sddlgjj.service.GTReceiveService
import com.mimefen.baseframework.util.CommonUtils
import com.mimefen.okhttp.util.JsonUtils
import com.igexin.sdk.PushManager

class SplashActivity : BaseActivity(), FragmentView {
    private var updateChecker: UpdatePresenter? = null
    private var lastBackPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 初始化 SDK
        PushManager.getInstance().initialize(this.applicationContext, GTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(this.applicationContext, GTReceiveService::class.java)

        showProgress(true, "正在检查版本...")
        // updateChecker must be set before checkVersion, because the permission and
        // activity-result callbacks reach the presenter only through this field.
        updateChecker = UpdatePresenter(this)
        updateChecker?.checkVersion()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 0x50 is forwarded; other results stop at the base class.
        if (requestCode == 0x50) {
            updateChecker?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Two presses within 2000 ms exit the app. Unlike LoginActivity, this screen does not
        // check how many activities are open.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime
            BaseApp.showToast("再按一次退出程序")
            return
        } else {
            for (activity in BaseApp.activities) {
                activity.finish()
            }
            finish()
            System.gc()
            System.exit(0)
        }
    }

    override fun enterApp() {
        val preferences = BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE)
        val clientId = preferences.getString("sp_user_client_id", null)
        val clientSecret = preferences.getString("sp_user_client_secret", null)
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "")

        // A session counts as complete only when BaseApp.userId, BaseApp.token, and the client id
        // and secret from the "sp_user" preferences are all non-empty. If any of them is missing,
        // WebActivity starts with only the empty url extra.
        if (CommonUtils.isStringEmpty(BaseApp.userId)
                || CommonUtils.isStringEmpty(BaseApp.token)
                || CommonUtils.isStringEmpty(clientId)
                || CommonUtils.isStringEmpty(clientSecret)
                ) {

        } else {
            // LoginBean takes clientId, userId and clientSecret in that order. bindClient is
            // called before WebActivity starts, and the JSON uses the same "loginJson" key that
            // LoginActivity sets after a login.
            val loginBean = LoginBean(clientId, BaseApp.userId, clientSecret)
            val loginJson = JsonUtils.toJson(loginBean)
            BindClientModel().bindClient()
            intent.putExtra("loginJson", loginJson)
        }

        startActivity(intent)
    }

    override fun exitApp() {
        finish()
        System.exit(0)
    }

    override fun checkStoragePermission(): Boolean {
        return CommonUtils.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // An empty grantResults array counts as a denial; on a grant, the presenter's download
            // starts.
            1 -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                updateChecker?.startDownload()
            } else {
                showDialog("请授权读写SD卡")
            }
        }
    }
}
