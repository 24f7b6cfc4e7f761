package com.drabenex.xmediator.core.domain.waterfall.actions

import android.os.Handler
import android.os.Looper

import com.drabenex.xmediator.core.utils.logging.Category

internal const val AD_INSTANCE_PARTNER_NAME = "ad_instance_partner_name"
internal const val AD_INSTANCE_UUID = "ad_instance_uuid"
internal const val AD_INSTANCE_IID = "ad_instance_iid"

private val logCategory = Category("ADAPTER-LOADER")

internal val Category.Companion.adapterLoader: Category
    get() = logCategory


internal fun runOnMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
