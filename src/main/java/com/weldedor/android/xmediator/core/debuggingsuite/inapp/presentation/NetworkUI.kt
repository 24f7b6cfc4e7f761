/*
 * Holds one network's id, display name and whether it is shown as selected.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

data class NetworkUI(
    val id: String,
    val name: String,
    val isSelected: Boolean = false,
)
