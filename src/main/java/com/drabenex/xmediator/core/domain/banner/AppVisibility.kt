package com.drabenex.xmediator.core.domain.banner

/**
 * Whether the app process is currently in the foreground or the background.
 */
enum class AppVisibility {
    Foreground, Background
}
