/*
 * Holds a file name and URL, both nullable and mutable.
 */
package com.obvivo.sddlgjj.bean

data class FileDownLoadBean(
    var fileName: String?,
    var url: String?
)
