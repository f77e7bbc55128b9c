/*
 * Turns an encrypted HTTP reply into exactly one onSuccess or onError call on a weakly held
 * ResponseListener. The reply's data field is decrypted and parsed as a header/body envelope. A
 * resultCode of "0000" means success, and the body is re-serialized and passed on. Local codes
 * mark a transport failure (-1), undecryptable or malformed data (-2) and an empty reply (-3).
 * Nothing is delivered when the flag is null or the listener has been collected.
 */
package com.obvivo.http

import com.obvivo.sddlgjj.bean.HttpDAOResponse
import com.obvivo.sddlgjj.bean.ResponseData
import com.obvivo.sddlgjj.signature.Hashing
import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.baseframework.util.CommonUtils
import com.mimefen.okhttp.callback.StringCallback
import com.mimefen.okhttp.util.JsonUtils
import com.mimefen.okhttp.util.LogUtils
import java.lang.ref.WeakReference
import okhttp3.Call

class HttpStringCallback @JvmOverloads constructor(callback: ResponseListener? = null) : StringCallback() {
    
    private val reference = WeakReference(callback)
    
    private val serverErrorCode = "-2"
    private val emptyDataCode = "-3"
    private val failCode = "-1"
    
    override fun onError(call: Call?, code: Int, e: Exception?, flag: String?) {
        val exMsg = e?.message
        LogUtils.logInfo("${flag}onError", "${exMsg}(${code})(HttpStringCallBack.kt:32)")
        e?.printStackTrace()
        flag ?: return
        // Cancellation, such as HttpClientManager.cancel in detachView, yields messages containing
        // these words, so it is not reported to the listener.
        if (exMsg != null && (exMsg.contains("Canceled") || exMsg.contains("closed"))) return
        
        reference.get()?.onError(failCode, exMsg ?: "服务器无响应", exMsg, flag)
    }
    
    override fun onSuccess(response: String?, flag: String?) {
        LogUtils.logDebug("返回体加密$flag", "$response(HttpStringCallBack.kt:39)")
        flag ?: return
        
        val callback = reference.get() ?: return
        if (!CommonUtils.isStringEmpty(response)) {
            val decrypted = try {
                val responseBean = JsonUtils.fromJson(response, ResponseData::class.java)
                Hashing.decrypt(responseBean.data)
            } catch(e: Exception) {
                callback.onError(serverErrorCode, "服务端返回数据异常", null, flag)
                return
            }
            LogUtils.logDebug("返回体解密$flag", "$decrypted(HttpStringCallBack.kt:39)")
            // Only text wrapped in braces is parsed as an envelope; anything else, such as a JSON
            // array or plain text, is reported as -2.
            if (decrypted!!.startsWith("{") && decrypted.endsWith("}")) {
                val envelope = try {
                    JsonUtils.fromJson(decrypted, HttpDAOResponse::class.java)
                } catch(e: Exception) {
                    callback.onError(serverErrorCode, "服务端返回数据异常", null, flag)
                    return
                }
                val body = JsonUtils.toJson(envelope.body)
                if (envelope.header?.resultCode == "0000") {
                    callback.onSuccess(body ?: "{}", flag)
                } else {
                    // On a non-success result the server's own code and message are forwarded with
                    // the body as data; a missing header falls back to -2 and the generic message.
                    callback.onError(envelope.header?.resultCode ?: serverErrorCode, envelope.header?.resultMsg
                            ?: "服务端返回数据异常", body, flag)
                }
            } else {
                callback.onError(serverErrorCode, "服务端返回数据异常", null, flag)
            }
        } else {
            LogUtils.logInfo("${flag}onResponse", "{}(HttpStringCallBack.kt:117)")
            callback.onError(emptyDataCode, "服务端未返回数据", null, flag)
        }
        
    }
    
}
