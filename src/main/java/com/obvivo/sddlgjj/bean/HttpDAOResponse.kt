package com.obvivo.sddlgjj.bean

import com.google.gson.JsonElement

/**
 * The decrypted reply: a header with the result code and message, and a body of any JSON.
 */
data class HttpDAOResponse(
    var header: Header?,
    var body: JsonElement?
) {
    data class Header(
        var resultCode: String?,
        var resultMsg: String?
    )
}
