package com.obvivo.sddlgjj.signature

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import com.obvivo.sddlgjj.base.BaseApp

/**
 * The ids this client sends (push client id, device id, default OAuth client id) and small view
 * helpers shared by the screens.
 */
object ClientIdProvider {

    private const val DEFAULT_CLIENT_ID = "sddlgjj-android"

    /**
     * The push client id GTReceiveService stored, null before the push SDK gave one.
     */
    fun getClientId(): String? {
        return BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE).getString("sp_user_gt_push", null)
    }

    /**
     * The phone's device id (READ_PHONE_STATE is asked before login for it); the Android id
     * where the phone does not give it.
     */
    val deviceId: String?
        @SuppressLint("MissingPermission", "HardwareIds")
        get() {
            val id = try {
                (BaseApp.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
            } catch (e: Exception) {
                null
            }
            return id ?: Settings.Secure.getString(BaseApp.context.contentResolver, Settings.Secure.ANDROID_ID)
        }

    fun defaultClientId(): String {
        return DEFAULT_CLIENT_ID
    }

    /**
     * Hides the soft keyboard and drops the focus, so a switched form starts clean.
     */
    fun reset(activity: Activity) {
        val view = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun createBackground(color: Int, radius: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = radius.toFloat()
        return drawable
    }

    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApp.context.resources.displayMetrics)
    }
}
