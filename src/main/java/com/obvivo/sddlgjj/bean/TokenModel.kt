/*
 * Requests an access token by posting client credentials through HttpDAO. It decodes a JSON reply
 * into a TokenBean and keeps its token in BaseApp and in the sp_user preferences. The credentials
 * come from a LoginBean or, when no bean is given, from those same preferences.
 */
package com.obvivo.sddlgjj.bean

import android.content.Context
import com.obvivo.http.HttpDAO
import com.obvivo.mvp.CallbackHolder
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.signature.ClientIdProvider
import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.okhttp.request.RequestParams
import com.mimefen.okhttp.util.JsonUtils

class TokenModel(callback: ResponseListener? = null) : CallbackHolder(callback) {

    fun requestToken(
        bean: LoginBean? = null
    ) {

        // A bean with null fields is not refilled from storage, because the fallback below runs
        // only when no bean is given at all.
        var clientId = bean?.clientId
        var clientSecret = bean?.clientSecret

        // Without login data, fall back to the stored client credentials
        if (bean == null) {
            val sp = BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE)
            clientId = sp.getString("sp_user_client_id", null)
            clientSecret = sp.getString("sp_user_client_secret", null)
        }
        val params = RequestParams()
        // Only client_id has a default, so the secret sent may still be null.
        params["client_id"] = clientId ?: ClientIdProvider.defaultClientId()
        params["client_secret"] = clientSecret
        params["grant_type"] = "client_credentials"
        params["scope"] = "read"
        HttpDAO(callback()).post("register/register005", params)
    }

    override fun parseResponse(json: String, cached: Boolean): TokenBean {
        val bean = JsonUtils.fromJson(json, TokenBean::class.java)
        BaseApp.token = bean.access_token
        BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE)
            .edit().putString("sp_user_token", bean.access_token).apply()
        return bean
    }
}
