/*
 * Uses the application's package name as the bundle identifier.
 */
package com.drabenex.xmediator.core.di

internal object DIComponentBundleIdClosure2 : () -> String {
    override fun invoke(): String = DIComponent.application.packageName
}
