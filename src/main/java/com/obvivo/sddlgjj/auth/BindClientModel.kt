/*
 * Sends the logged-in user's id with a push client id to the server, taking the client id from the
 * "sp_user" preferences when none is passed, and returns the reply as raw JSON.
 */
package com.obvivo.sddlgjj.auth

import android.content.Context
import com.obvivo.http.HttpDAO
import com.obvivo.mvp.CallbackHolder
import com.obvivo.sddlgjj.base.BaseApp
import com.mimefen.baseframework.util.CommonUtils
import com.mimefen.okhttp.request.RequestParams

/**
 * 绑定 当前 id 与 用户Id、
 */
class BindClientModel : CallbackHolder(null) {

    /**
     * Returns without posting unless both the client id and BaseApp.userId are non-empty, so it
     * must run after login has set the user id.
     */
    fun bindClient(clientId: String? = BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE).getString("sp_user_gt_push", null)) {
        if (CommonUtils.isStringEmpty(clientId) || CommonUtils.isStringEmpty(BaseApp.userId)) {
            return
        }

        val container = RequestParams()
        container["userId"] = BaseApp.userId
        container["clientId"] = clientId

        HttpDAO().post("authority/user012", container)
    }

    override fun parseResponse(json: String, cached: Boolean): Any? {
        return json
    }
}
