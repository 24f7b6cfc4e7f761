/*
 * Always returns the one activity it was built with.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

internal class DefaultActivityProvider(
    private val activity: Activity
) : ActivityProvider {

    override fun provide(): Activity = activity
}
