/*
 * Holds a ResponseListener weakly, so callback() returns null once it is collected; subclasses
 * supply parseResponse to turn JSON into a result.
 */
package com.obvivo.mvp

import com.mimefen.base.http.listener.ResponseListener
import java.lang.ref.WeakReference

abstract class CallbackHolder @JvmOverloads constructor(callback: ResponseListener? = null) {
    
    private val reference = WeakReference(callback)
    
    fun callback(): ResponseListener? = reference.get()
    
    abstract fun parseResponse(json: String, cached: Boolean = true): Any?
    
}
