/*
 * Holds the nullable access token that TokenModel parses from JSON.
 */
package com.obvivo.sddlgjj.bean

data class TokenBean(
    var access_token: String?
)
