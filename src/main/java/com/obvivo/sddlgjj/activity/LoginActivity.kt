/*
 * Login screen with two modes: ID number plus password (loginType "01"), and phone plus SMS code
 * (loginType "02"). switchLoginMode toggles them, saving the current field text and restoring the
 * other mode's saved values. The login button hands the fields to LoginPresenter once
 * READ_PHONE_STATE is granted, and the permission callback repeats the call if it was not. As the
 * presenter's MessageView, the activity shows or hides a captcha row and receives onLoggedIn with
 * the login JSON, then opens WebActivity. The send-code timer checks the phone, starts a countdown
 * and asks VerifyCodeModel for an SMS code.
 */
package com.obvivo.sddlgjj.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.base.BaseActivity
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.auth.VerifyCodeModel
import com.obvivo.sddlgjj.presenter.LoginPresenter
import com.obvivo.sddlgjj.view.MessageView
import com.obvivo.sddlgjj.signature.ClientIdProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mimefen.baseframework.util.CommonUtils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), MessageView {
    private var presenter: LoginPresenter? = null
    private var lastBackPressTime: Long = 0
    // Holds the text each mode left in the two fields, so switching back restores it. The ID
    // number and password belong to password mode; the phone and code belong to SMS mode.
    private var savedIdCardNo = ""
    private var savedPhone = ""
    private var savedPassword = ""
    private var savedCode = ""
    // Starts at "01" to match the password mode that onCreate selects, and is passed with every
    // login call.
    private var loginType = "01"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        presenter = LoginPresenter(this)

        tv_password.setOnClickListener(this)
        tv_code.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        tv_forget.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_detail.setOnClickListener(this)
        timeTextView.setOnClickListener(this)
        timeTextView.initTimer()

        // Called with the default true, so password mode is the starting state.
        switchLoginMode()
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_password -> {
                switchLoginMode()
            }
            tv_code -> {
                switchLoginMode(false)
            }
            bt_login -> {
                // Login runs here only when checkPermission returns true. Request code 1 is
                // handled in onRequestPermissionsResult, which repeats this same call once the
                // permission is granted. The code field is passed even when the captcha row is
                // hidden.
                if (CommonUtils.checkPermission(this, android.Manifest.permission.READ_PHONE_STATE, 1))
                    presenter?.login(et_username.text.toString(),
                            et_password.text.toString(), loginType,
                            et_code.text.toString())
            }
            tv_detail -> {

            }
            tv_forget -> {
                // Both links open RegisterWebActivity with url "register". They differ only in the
                // "register" extra, which that activity later passes to its page's "register"
                // handler.
                val intent = Intent(this, RegisterWebActivity::class.java)
                intent.putExtra("url", "register")
                intent.putExtra("register", "register007")
                startActivity(intent)
            }
            tv_register -> {
                val intent = Intent(this, RegisterWebActivity::class.java)
                intent.putExtra("url", "register")
                intent.putExtra("register", "register003")
                startActivity(intent)
            }
            // The empty check reads the raw text but the length check reads the trimmed text, so
            // an 11-digit number with surrounding spaces passes. The countdown starts before the
            // request is sent.
            timeTextView -> if (CommonUtils.isStringEmpty(et_username.text.toString())) {
                BaseApp.showToast("请输入手机号")
                return
            } else if (et_username.text.toString().trim().length != 11) {
                BaseApp.showToast("请输入正确的手机号")
                return
            } else {
                timeTextView.startTimer()
                val model = VerifyCodeModel(this)
                model.sendSmsCode(et_username.text.toString())
            }
        }
    }

    // Only the callback flagged "register/register002" produces a toast; every other flag is
    // ignored here.
    override fun onSuccess(response: String, flag: String) {
        if (flag == "register/register002") {
            BaseApp.showToast("验证码发送成功")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // firstOrNull makes an empty grantResults array count as a denial.
            1 -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                presenter?.login(et_username.text.toString(),
                        et_password.text.toString(), loginType,
                        et_code.text.toString())
            } else {
                BaseApp.showToast("请授权读取手机状态码")
            }
        }

    }

    // Finishes every WebActivity listed in BaseApp.activities before starting a fresh one that
    // carries the login JSON under "loginJson".
    override fun onLoggedIn(loginJson: String) {
        showProgress(false)

        for (activity in BaseApp.activities) {
            if (activity is WebActivity) {
                activity.finish()
            }
        }

        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "")
        intent.putExtra("loginJson", loginJson)
        startActivity(intent)
    }

    // Each branch returns early when its tab is already selected, which stops repeated taps from
    // overwriting saved values. Without the guard, tapping the password tab while already in
    // password mode would copy the ID number into savedPhone. Otherwise each branch saves the
    // fields under the mode being left, restyles the tabs, sets the input rules and restores the
    // target mode's text with the cursor at its end.
    private fun switchLoginMode(isPassMode: Boolean = true) {
        if (isPassMode) {
            if (tv_password.isSelected) return

            loginType = "01"
            timeTextView.visibility = View.GONE
            // ClientIdProvider.reset is called on every actual mode switch, in both directions.
            ClientIdProvider.reset(this)

            savedPhone = et_username.text.toString()
            savedCode = et_password.text.toString()
            tv_password.isSelected = true
            tv_password.setTextColor(ContextCompat.getColor(BaseApp.context, R.color.colorPrimary))
            view_password.visibility = View.VISIBLE
            tv_code.isSelected = false
            tv_code.setTextColor(ContextCompat.getColor(BaseApp.context, R.color.text_black))
            view_code.visibility = View.INVISIBLE
            tv_idcard.text = "身份证号"
            et_username.inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            // The ID field accepts only digits and X or x.
            et_username.keyListener = DigitsKeyListener.getInstance("0123456789xX")
            et_username.hint = "请输入您的身份证号码"
            et_username.setText(savedIdCardNo)
            et_username.setSelection(savedIdCardNo.length)
            // The captcha row appears only in password mode, and only when a captcha is needed. It
            // is set up once the ID number is back in the field, since the captcha is fetched for it.
            showCaptcha(presenter?.needCaptcha ?: false)
            tv_pass.text = "密码"
            et_password.hint = "请输入密码"
            et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            et_password.setText(savedPassword)
            et_password.setSelection(savedPassword.length)
        } else {
            if (tv_code.isSelected) return

            // The captcha row is hidden as soon as SMS mode is chosen, which also empties et_code.
            showCaptcha(false)

            loginType = "02"
            timeTextView.visibility = View.VISIBLE
            ClientIdProvider.reset(this)

            savedIdCardNo = et_username.text.toString()
            savedPassword = et_password.text.toString()
            tv_code.isSelected = true
            tv_code.setTextColor(ContextCompat.getColor(BaseApp.context, R.color.colorPrimary))
            view_code.visibility = View.VISIBLE
            tv_password.isSelected = false
            tv_password.setTextColor(ContextCompat.getColor(BaseApp.context, R.color.text_black))
            view_password.visibility = View.INVISIBLE
            tv_idcard.text = "手机号"
            et_username.hint = "请输入您注册的手机号"
            et_username.inputType = InputType.TYPE_CLASS_PHONE
            // In SMS mode the username field accepts digits only, which the send-code length check
            // relies on.
            et_username.keyListener = DigitsKeyListener.getInstance("0123456789")
            et_username.setText(savedPhone)
            et_username.setSelection(savedPhone.length)
            tv_pass.text = "验证码"
            et_password.hint = "请输入收到的验证码"
            et_password.inputType = InputType.TYPE_CLASS_NUMBER
            et_password.setText(savedCode)
            et_password.setSelection(savedCode.length)
        }
    }

    override fun onBackPressed() {
        // Double-press to exit applies only when BaseApp.activities holds at most one entry. For
        // example, presses at 10000 ms and 11500 ms differ by 1500, which is not over 2000, so the
        // second press finishes everything. A second press at 12500 ms instead shows the toast
        // again and becomes the new reference time.
        if (BaseApp.activities.size <= 1) {
            val currentTime = System.currentTimeMillis()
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
        } else
            super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops the countdown started by the send-code button before the base class tears down.
        timeTextView?.cancelTimer()
        super.onDestroy()
    }

    // Hiding the row also clears et_code, so a stale captcha is not sent with the next login,
    // because the login call always includes that field's text.
    override fun showCaptcha(show: Boolean) {
        if (show) {
            textView59.visibility = View.VISIBLE
            et_code.visibility = View.VISIBLE
            iv_code.visibility = View.VISIBLE
            view_code1.visibility = View.VISIBLE
            loadCaptcha()
        } else {
            textView59.visibility = View.GONE
            et_code.setText("")
            et_code.visibility = View.GONE
            iv_code.visibility = View.GONE
            view_code1.visibility = View.GONE
        }
    }

    // Fetches the captcha image for the trimmed text in et_username, and does nothing when the
    // field is empty. Memory and disk caching are both off, so each call downloads a new image
    // instead of showing a cached one.
    private fun loadCaptcha() {
        if (!CommonUtils.isStringEmpty(et_username.text.toString())) {
            val url = "https://gjj.example/api/icbc/register/register008?channelNo=02&idNo=" + et_username.text.toString().trim()
            Glide.with(BaseApp.context).load(url).apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(iv_code)
        }
    }
}
