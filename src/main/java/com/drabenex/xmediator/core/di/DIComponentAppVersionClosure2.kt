package com.drabenex.xmediator.core.di

internal object DIComponentAppVersionClosure2 : () -> String {
    override fun invoke(): String {
        // Falls back to an empty version when the package info is unavailable
        return try {
            // Flags 0 asks for no extra package data; a null versionName also yields empty.
            DIComponent.application.packageManager.getPackageInfo(DIComponent.bundleId, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
