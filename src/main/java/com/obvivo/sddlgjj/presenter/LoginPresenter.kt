/*
 * Drives login for a MessageView in two requests: the login call, then a token request built from
 * its LoginBean, after which the view receives the original login JSON. One specific login error
 * switches on a captcha requirement that later password logins must meet.
 */
package com.obvivo.sddlgjj.presenter

import com.obvivo.mvp.BasePresenter
import com.obvivo.sddlgjj.auth.BindClientModel
import com.obvivo.sddlgjj.auth.LoginModel
import com.obvivo.sddlgjj.bean.LoginBean
import com.obvivo.sddlgjj.bean.TokenModel
import com.obvivo.sddlgjj.view.MessageView
import com.mimefen.baseframework.util.CommonUtils

class LoginPresenter(view: MessageView) : BasePresenter<MessageView>(view) {

    var needCaptcha = false
        private set
    // 注册信息
    private var loginResponse: String? = null

    fun login(idCard: String?, password: String?, loginType: String, captchaId: String?) {
        view.showProgress(true)
        // Only "01" logins are blocked when a captcha is required and missing; progress is hidden
        // again before returning.
        if (needCaptcha && "01" == loginType && CommonUtils.isStringEmpty(captchaId)) {
            view.showProgress(false)
            view.showDialog("请输入验证码")
            return
        }
        LoginModel(this).login(idCard, password, loginType, captchaId)
    }

    override fun onSuccess(response: String, flag: String) {
        when (flag) {
            "register/register004" -> {
                needCaptcha = false
                loginResponse = response
                // Parsing here also stores BaseApp.userId, which bindClient below needs.
                val loginBean = LoginModel().parseResponse(response) as LoginBean

                // 绑定 clientId
                BindClientModel().bindClient()

                TokenModel(this).requestToken(loginBean)
            }

            "register/register005" -> {
                TokenModel().parseResponse(response)
                // loginResponse is non-null only if a login reply reached this presenter first.
                view.onLoggedIn(loginResponse!!)
            }
        }
    }

    override fun onError(retFlag:String, retMsg:String, data:String?, flag:String) {
        super.onError(retFlag, retMsg, data, flag)
        // Base handling runs first. Then retFlag "1070006" on login makes the captcha mandatory
        // until the next successful login.
        if ("register/register004" == flag && "1070006" == retFlag) {
            needCaptcha = true
            view.showCaptcha(needCaptcha)
        }
    }
}
