package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

/**
 * Repository implementation using a preset list of rules
 */
internal class DefaultRulesRepository : RulesRepository {

    override fun findAllRules(): Set<ErrorRule> = staticRules

    private companion object {
        const val ID_ADVIEW = "adview"
        const val ID_APPLOVIN = "applovin"
        const val ID_APS = "aps"
        const val ID_CRITEO = "criteo"
        const val ID_FACEBOOK = "facebook"
        const val ID_FYBER = "fyber"
        const val ID_FAIRBID = "fairbid"
        const val ID_ADMOB = "google"
        const val ID_HEYZAP = "hyprmx"
        const val ID_HELIUM = "helium"
        const val ID_HELIUM_CHARTBOOST = "chartboost"
        const val ID_MOLOCO = "moloco"
        const val ID_PREBID = "prebidmobile"
        const val ID_TAPPX = "tappx"
        const val ID_INMOBI = "inmobi"
        const val ID_IRONSOURCE = "ironsource"
        const val ID_MINTEGRAL = "mintegral"
        const val ID_OGURY = "ogury"
        const val ID_PANGLE = "pangle"
        const val ID_RICHAUDIENCE = "richaudience"
        const val ID_STACK = "stack"
        const val ID_STARTIO = "startio"
        const val ID_UNITY = "unity"
        const val ID_VUNGLE = "vungle"
        const val ID_POLLFISH = "pollfish"
        const val ID_ADCOLONY = "adcolony"
        const val ID_XMEDIATOR = "xmediator"

        private val staticRules = setOf(
            ErrorRule(id = ID_ADVIEW, searchScopes = setOf("com.advg")),
            ErrorRule(id = ID_APPLOVIN, searchScopes = setOf("com.applovin", "com.iab.omid.library.applovin")),
            ErrorRule(id = ID_APS, searchScopes = setOf("com.amazon.device.ads")),
            ErrorRule(id = ID_CRITEO, searchScopes = setOf("com.criteo.publisher")),
            ErrorRule(id = ID_FACEBOOK, searchScopes = setOf("com.facebook.ads")),
            ErrorRule(
                id = ID_FYBER,
                searchScopes = setOf(
                    "com.fyber.inneractive.sdk",
                    "com.iab.omid.library.fyber",
                    "com.fyber.marketplace"
                )
            ),
            ErrorRule(id = ID_FAIRBID, searchScopes = setOf("com.fyber")),
            ErrorRule(id = ID_MOLOCO, searchScopes = setOf("com.moloco.sdk")),
            ErrorRule(
                id = ID_HELIUM,
                searchScopes = setOf(
                    "com.chartboost.heliumsdk",
                    "com.chartboost.mediation"
                )
            ),
            ErrorRule(
                id = ID_HELIUM_CHARTBOOST,
                searchScopes = setOf("com.chartboost.sdk")
            ),
            ErrorRule(
                id = ID_ADCOLONY,
                searchScopes = setOf("com.adcolony.sdk", "com.iab.omid.library.adcolony")
            ),
            ErrorRule(id = ID_ADMOB, searchScopes = setOf("com.google.android.gms.ads")),
            ErrorRule(id = ID_HEYZAP, searchScopes = setOf("com.hyprmx.android", "com.iab.omid.library.jungroup")),
            ErrorRule(id = ID_TAPPX, searchScopes = setOf("com.tappx.sdk")),
            ErrorRule(
                id = ID_PREBID,
                searchScopes = setOf("org.prebid.mobile", "com.drabenex.xmediator.mediation.prebid_mobile")
            ),
            ErrorRule(id = ID_INMOBI, searchScopes = setOf("com.inmobi")),
            ErrorRule(id = ID_IRONSOURCE, searchScopes = setOf("com.ironsource")),
            ErrorRule(id = ID_MINTEGRAL, searchScopes = setOf("com.mbridge.msdk")),
            ErrorRule(id = ID_OGURY, searchScopes = setOf("com.ogury.core", "com.iab.omid.library.oguryco", "io.presage")),
            ErrorRule(id = ID_PANGLE, searchScopes = setOf("com.bytedance", "com.bykv.vk.openvk", "com.apm.insight")),
            ErrorRule(id = ID_RICHAUDIENCE, searchScopes = setOf("com.drabenex.xmediator.mediation.ra")),
            ErrorRule(id = ID_STACK, searchScopes = setOf("io.bidmachine", "com.explorestack")),
            ErrorRule(id = ID_STARTIO, searchScopes = setOf("com.startapp", "com.iab.omid.library.startio")),
            ErrorRule(
                id = ID_UNITY,
                searchScopes = setOf("com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar")
            ),
            ErrorRule(id = ID_VUNGLE, searchScopes = setOf("com.vungle.ads")),
            ErrorRule(id = ID_POLLFISH, searchScopes = setOf("com.pollfish")),
            ErrorRule(
                id = ID_XMEDIATOR,
                searchScopes = setOf("com.drabenex.xmediator", "com.drabenex.android.xmediator", "com.weldedor.android")
            ),
        )

    }
}
