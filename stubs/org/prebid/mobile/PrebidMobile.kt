// Stand-in for Prebid Mobile's settings (org.prebid.mobile.PrebidMobile), which no registry serves: the members
// mediation/prebid_mobile sets.
package org.prebid.mobile

object PrebidMobile {
    enum class LogLevel { DEBUG }

    /** Banner request timeout in milliseconds. */
    var bannerTimeout: Int = 0

    private var level: LogLevel? = null

    /**
     * Only stored: unlike Prebid Mobile, logging is unchanged.
     */
    fun setLogLevel(logLevel: LogLevel) {
        level = logLevel
    }
}
