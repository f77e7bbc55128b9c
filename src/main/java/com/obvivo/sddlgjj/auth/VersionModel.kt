/*
 * Reports the installed version name and the platform "AND" to the server and parses the reply
 * into a VersionBean.
 */
package com.obvivo.sddlgjj.auth

import com.obvivo.http.HttpDAO
import com.obvivo.mvp.CallbackHolder
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.bean.VersionBean
import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.okhttp.request.RequestParams
import com.mimefen.okhttp.util.JsonUtils

class VersionModel(callback: ResponseListener? = null) : CallbackHolder(callback) {

    fun checkVersion() {
        var version: String?
        try {
            version = BaseApp.context.packageManager.getPackageInfo(BaseApp.context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            version = "1.0.0"
        }

        val container = RequestParams()
        container.put("versionCode", version)
        container.put("system", "AND")
        HttpDAO(callback()).post("tools/tool017", container)
    }

    /**
     * Delegates to parseVersion, so listeners and direct callers get the same typed result.
     */
    override fun parseResponse(json: String, cached: Boolean): Any? {
        return parseVersion(json, cached)
    }

    fun parseVersion(json: String, cached: Boolean): VersionBean {
        return JsonUtils.fromJson(json, VersionBean::class.java)
    }
}
