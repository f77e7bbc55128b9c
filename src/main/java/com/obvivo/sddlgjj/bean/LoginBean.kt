/*
 * Carries a client ID, user ID and client secret for login.
 */
package com.obvivo.sddlgjj.bean

data class LoginBean(
    var clientId: String?,
    var userId: String?,
    var clientSecret: String?
)
