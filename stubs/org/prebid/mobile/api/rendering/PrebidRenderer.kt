// Stand-in for Prebid Mobile's own renderer (org.prebid.mobile.api.rendering.PrebidRenderer), which no registry
// serves: mediation/prebid_mobile only creates it to register it as a plugin.
package org.prebid.mobile.api.rendering

class PrebidRenderer
