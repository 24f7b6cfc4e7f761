/*
 * Converts an adapter's Gson-parsed viewability settings into a ViewabilityConfiguration, filling
 * each missing optional field with a fallback.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.banner.VisibleArea
import com.google.gson.annotations.SerializedName

internal class ViewabilityAdapterConfigDto(
    @SerializedName("min_view_time")
    val time: Long,

    @SerializedName("interval")
    val interval: Long?,

    @SerializedName("min_view_perc")
    val minVisiblePercentage: Float?,

    @SerializedName("min_view_points")
    val minVisiblePoints: Long?,

    @SerializedName("use_network_callback")
    val useNetworkCallback: Boolean?,

    @SerializedName("view_error_threshold")
    val viewErrorThreshold: Long?
) {
    /**
     * Only min_view_time is required. A missing view_error_threshold falls back to that time, so
     * min_view_time 1000 with no threshold gives 1000. A missing interval takes the default
     * configuration's interval, a missing use_network_callback gives false, and points and
     * percentage, either possibly null, go to VisibleArea.from.
     */
    fun toViewabilityConfig() =
        ViewabilityConfiguration(
            time,
            interval = interval ?: ViewabilityConfiguration.default.interval,
            minVisibleArea = VisibleArea.from(minVisiblePoints, minVisiblePercentage),
            useNetworkCallback = useNetworkCallback ?: false,
            viewErrorThreshold = viewErrorThreshold ?: time
        )
}
