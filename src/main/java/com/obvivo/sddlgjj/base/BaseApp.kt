/*
 * Restores the saved login (user id and token) from the private "sp_user" preferences into
 * companion fields, configures QbSdk and starts its environment, then initialises PictureSelector.
 * The companion object holds process-wide state: the application context, one reusable Toast and a
 * list of BaseActivity instances. Other code reads the login through the static getters.
 */
package com.obvivo.sddlgjj.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.widget.Toast
import com.mimefen.pictureselector.base.PictureSelector
import com.tencent.smtt.sdk.QbSdk
import java.util.ArrayList
import java.util.HashMap

class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // This must be assigned first: showToast and the preference lookup below read context, and
        // reading a lateinit property before it is set throws.
        context = applicationContext
        var sharedPreferences = context.getSharedPreferences("sp_user", Context.MODE_PRIVATE)
        // Both keys default to null, so the getters return null until a login has been saved.
        BaseApp.userId = sharedPreferences.getString("sp_user_useid",null)
        token = sharedPreferences.getString("sp_user_token",null)

        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.setDownloadWithoutWifi(true)
        // InitCallback ignores both results, so startup never waits on or reacts to the outcome.
        QbSdk.initX5Environment(applicationContext, InitCallback())
        PictureSelector.init(context,"appvendor/appclient")
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        var toast: Toast? = null
        var userId:String? = null
        var token:String? = null
        val activities: ArrayList<BaseActivity> = ArrayList()

        @JvmStatic
        fun getSavedUserId():String?{
            return userId
        }

        @JvmStatic
        fun getSavedToken():String?{
            return token
        }

        /**
         * One Toast is created lazily and then reused. Each call replaces its text and shows it
         * again, instead of creating a new Toast per message.
         */
        fun showToast(msg: String) {
            var t = toast
            if (t == null) {
                t = Toast.makeText(context, "", Toast.LENGTH_LONG)
                toast = t
            }
            t!!.setText(msg)
            t.show()
        }
    }

    class InitCallback: QbSdk.PreInitCallback{
        override fun onCoreInitFinished() {

        }

        override fun onViewInitFinished(b: Boolean) {

        }

    }
}
