/*
 * Builds an encrypted POST. The request params and a PostHead go into one JSON map, that JSON is
 * encrypted, and only the cipher text is sent under "data". Replies go to an HttpStringCallback
 * that shares the same listener. The listener's tag labels the request so BasePresenter.detachView
 * can cancel it.
 */
package com.obvivo.http

import com.obvivo.sddlgjj.bean.PostHead
import com.obvivo.sddlgjj.signature.Hashing
import com.mimefen.base.http.listener.ResponseListener
import com.mimefen.okhttp.Http
import com.mimefen.okhttp.request.RequestParams
import com.mimefen.okhttp.util.JsonUtils
import com.mimefen.okhttp.util.LogUtils
import java.lang.ref.WeakReference

class HttpDAO @JvmOverloads constructor(callback: ResponseListener? = null) {
    
    private val reference = WeakReference(callback)
    
    private val stringCallback = HttpStringCallback(callback)
    
    /**
     * flag defaults to url and is handed back to the listener to tell which request answered.
     */
    fun post(url: String, requestParams: RequestParams, flag: String = url) {
        val map = HashMap<String, Any>()
        map["header"] = PostHead()
        map["body"] = requestParams
        val json = JsonUtils.toJson(map)
        LogUtils.logInfo("请求加密前", "$json(HttpDAO.kt:31)")
        val encryptedContent = Hashing.encrypt(json)
        // Clearing the reused map keeps the plaintext header and body out of the sent body.
        map.clear()
        map["data"] = encryptedContent
        val post = JsonUtils.toJson(map)
        
        Http.post()
            .setTag(reference.get()?.getTag() ?: "")
            .setUrl("https://www.fund-center.example/api/icbc/" + url)
            .setContent(post)
            .build()
            .enqueue(stringCallback, flag)
    }
    
}
