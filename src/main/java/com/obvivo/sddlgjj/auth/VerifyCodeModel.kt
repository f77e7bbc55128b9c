/*
 * Posts a phone number and code type, "01" by default, to request an SMS code, and passes the
 * reply on as the raw JSON string.
 */
package com.obvivo.sddlgjj.auth

import com.obvivo.http.HttpDAO
import com.obvivo.mvp.CallbackHolder
import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.okhttp.request.RequestParams

/**
 * 发送短信
 */
class VerifyCodeModel(callback: ResponseListener?) : CallbackHolder(callback) {
    fun sendSmsCode(phone: String, codeType: String = "01") {
        val container = RequestParams()
        container["phone"] = phone
        container["codeType"] = codeType
        HttpDAO(callback()).post("register/register002", container)
    }

    override fun parseResponse(json:String, cached:Boolean):Any? {
        return json
    }
}
