/*
 * Wraps a single nullable data string from a response.
 */
package com.obvivo.sddlgjj.bean

data class ResponseData(
    var data: String?
)
