package com.obvivo.sddlgjj.bean

import com.obvivo.sddlgjj.base.BaseApp

/**
 * The request header: the saved session's user id and token, null when logged out.
 */
data class PostHead(
    var userId: String? = BaseApp.getSavedUserId(),
    var token: String? = BaseApp.getSavedToken()
)
