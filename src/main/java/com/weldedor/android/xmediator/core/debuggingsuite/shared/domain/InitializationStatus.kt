package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

internal enum class InitializationStatus {
    NotInitialized,
    Initializing,
    Success,
    Failed,
}
