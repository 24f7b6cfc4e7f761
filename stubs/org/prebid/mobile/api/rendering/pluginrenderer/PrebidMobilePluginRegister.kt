// Stand-in for Prebid Mobile's renderer plugin register (org.prebid.mobile.api.rendering.pluginrenderer), which no
// registry serves: the members mediation/prebid_mobile calls.
package org.prebid.mobile.api.rendering.pluginrenderer

import org.prebid.mobile.api.rendering.PrebidRenderer

object PrebidMobilePluginRegister {
    private val plugins = mutableSetOf<PrebidRenderer>()

    fun getInstance() = this

    fun registerPlugin(renderer: PrebidRenderer) {
        plugins.add(renderer)
    }
}
