/*
 * Pairs a permission string with a parameter string, both nullable.
 */
package com.obvivo.sddlgjj.bean

data class PermissionBean(
    var permission: String?,
    var param: String?
)
