/*
 * One-shot navigation commands from the test view model; Exit is the only one.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

internal sealed class Navigation {
    object Exit : Navigation()
}
