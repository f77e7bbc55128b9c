package com.obvivo.sddlgjj.bean

/**
 * hasNewer and isForce are "Y" or "N"; the file is downloaded from updateUrl + "/" + fileId.
 */
data class VersionBean(
    var hasNewer: String?,
    var isForce: String?,
    var newVersion: String?,
    var updateUrl: String?,
    var fileId: String?
)
