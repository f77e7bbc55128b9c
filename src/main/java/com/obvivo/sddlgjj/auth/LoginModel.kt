/*
 * Validates login input and posts the login request in one of two modes. On a successful reply it
 * parses the JSON into a LoginBean and stores the user id and client credentials. Validation
 * failures go to the same callback with the same flag as a server error, so a listener handles
 * both through onError.
 */
package com.obvivo.sddlgjj.auth

import android.content.Context
import com.obvivo.http.HttpDAO
import com.obvivo.mvp.CallbackHolder
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.bean.LoginBean
import com.obvivo.sddlgjj.signature.ClientIdProvider
import com.obvivo.sddlgjj.signature.Hashing
import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.baseframework.util.CommonUtils
import com.mimefen.okhttp.request.RequestParams
import com.mimefen.okhttp.util.JsonUtils

class LoginModel(callback: ResponseListener? = null) : CallbackHolder(callback) {

    /**
     * With loginType "01", idCard is sent as idNo with a hashed password, plus code and an empty
     * phone only if randomCode is non-empty. Any other type sends idCard as phone and password as
     * a plain code, with an empty password.
     */
    fun login(idCard: String?, password: String?, loginType: String, randomCode: String?) {
        var err: String? = null
        if (CommonUtils.isStringEmpty(idCard)) {
            err = if ("01" == loginType) "身份证号不能为空" else "手机号不能为空"
        } else if (CommonUtils.isStringEmpty(password)) {
            err = if ("01" == loginType) "密码不能为空" else "请输入验证码"
        }

        if (!CommonUtils.isStringEmpty(err)) {
            // Local errors use retFlag "-1", so LoginPresenter's captcha switch, which keys on a
            // server code, is not triggered.
            callback()?.onError("-1", err!!, null, "register/register004")
        } else {
            val container = RequestParams()
            if ("01" == loginType) {
                container["idNo"] = idCard
                container["password"] = Hashing.hash(password)
                if (!CommonUtils.isStringEmpty(randomCode)) {
                    container["code"] = randomCode
                    container["phone"] = ""
                }
            } else {
                container["phone"] = idCard
                container["code"] = password
                container["password"] = ""
            }
            container["loginType"] = loginType
            container["deviceId"] = ClientIdProvider.deviceId
            HttpDAO(callback()).post("register/register004", container)
        }
    }

    override fun parseResponse(json: String, cached: Boolean): Any? {
        return parseLogin(json, cached)
    }

    /**
     * Sets BaseApp.userId and saves userId, clientId and clientSecret. apply() updates the
     * preferences in memory at once and writes them to disk in the background.
     */
    fun parseLogin(json: String, cached: Boolean): LoginBean {
        val result = JsonUtils.fromJson(json, LoginBean::class.java)

        BaseApp.userId = result.userId
        val editor = BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE).edit()
        editor.putString("sp_user_useid", result.userId)
        editor.putString("sp_user_client_id", result.clientId)
        editor.putString("sp_user_client_secret", result.clientSecret)
        editor.apply()
        return result
    }
}
