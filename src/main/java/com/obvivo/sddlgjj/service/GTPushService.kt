package com.obvivo.sddlgjj.service

import com.igexin.sdk.PushService

/**
 * The push SDK's service, run in the app's package.
 */
class GTPushService : PushService()
