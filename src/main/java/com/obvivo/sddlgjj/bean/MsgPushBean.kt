/*
 * Holds a pushed message's id, title, content and type strings.
 */
package com.obvivo.sddlgjj.bean

data class MsgPushBean(
    var id: String?,
    var title: String?,
    var content: String?,
    var type: String?
)
