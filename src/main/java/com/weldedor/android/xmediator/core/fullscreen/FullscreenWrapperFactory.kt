package com.weldedor.android.xmediator.core.fullscreen

internal interface FullscreenWrapperFactory<T> {
    fun create(placementId: String, autoLoadingFullscreenListener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}
