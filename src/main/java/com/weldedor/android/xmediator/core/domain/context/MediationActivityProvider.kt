/*
 * Supplies the most recently created MediationActivity, or null if none has been created yet.
 */
package com.weldedor.android.xmediator.core.domain.context

internal class MediationActivityProvider : ActivityProvider {
    override fun provide() = MediationActivity.instance
}
