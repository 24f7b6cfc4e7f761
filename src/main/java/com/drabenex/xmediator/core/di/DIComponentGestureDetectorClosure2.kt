/*
 * Supplies the gesture detector as a OneShakeDetector bound to the application context, creating a
 * new detector each call.
 */
package com.drabenex.xmediator.core.di

import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector

internal object DIComponentGestureDetectorClosure2 : () -> OneShakeDetector {
    override fun invoke(): OneShakeDetector {
        return OneShakeDetector(DIComponent.application)
    }
}
