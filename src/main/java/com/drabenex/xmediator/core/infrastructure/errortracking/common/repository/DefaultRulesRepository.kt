/*
 * Supplies a fixed set of error rules built in code: each rule pairs one lowercase component id
 * with one or more term strings, and findAllRules returns that same prebuilt set on every call.
 * Nothing is read from disk or network and nothing is mutated, so the result is identical for
 * every instance and every call.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

/**
 * Repository implementation using a preset list of rules
 */
internal class DefaultRulesRepository : RulesRepository {

    /**
     * Returns the single shared set held by the companion rather than a fresh copy; it is created
     * once with setOf, which yields a read-only set that keeps the listing order below.
     */
    override fun findAllRules(): Set<ErrorRule> = staticRules

    /**
     * Private, so the ids and the rule set are reachable only through findAllRules.
     */
    private companion object {
        /**
         * Each rule stores the string value of one of these constants as its component, not the
         * constant's name; the two do not always read alike, so renaming a constant changes
         * nothing at runtime while editing a value changes the component id the rule exposes.
         */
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

        /**
         * Several terms overlap: the single-term rule right after the three-term rule has a term
         * that is the leading part of all three of that rule's terms, and the last rule's first
         * term is the leading part of two terms listed in earlier rules. Because setOf keeps
         * insertion order, reordering entries changes the order in which anything iterating this
         * set meets such overlapping rules, and adding a term widens what that rule can be tied
         * to.
         */
        private val staticRules = setOf(
            ErrorRule(component = ID_ADVIEW, terms = setOf("com.advg")),
            ErrorRule(component = ID_APPLOVIN, terms = setOf("com.applovin", "com.iab.omid.library.applovin")),
            ErrorRule(component = ID_APS, terms = setOf("com.amazon.device.ads")),
            ErrorRule(component = ID_CRITEO, terms = setOf("com.criteo.publisher")),
            ErrorRule(component = ID_FACEBOOK, terms = setOf("com.facebook.ads")),
            ErrorRule(
                component = ID_FYBER,
                terms = setOf(
                    "com.fyber.inneractive.sdk",
                    "com.iab.omid.library.fyber",
                    "com.fyber.marketplace"
                )
            ),
            ErrorRule(component = ID_FAIRBID, terms = setOf("com.fyber")),
            ErrorRule(component = ID_MOLOCO, terms = setOf("com.moloco.sdk")),
            ErrorRule(
                component = ID_HELIUM,
                terms = setOf(
                    "com.chartboost.heliumsdk",
                    "com.chartboost.mediation"
                )
            ),
            ErrorRule(
                component = ID_HELIUM_CHARTBOOST,
                terms = setOf("com.chartboost.sdk")
            ),
            ErrorRule(
                component = ID_ADCOLONY,
                terms = setOf("com.adcolony.sdk", "com.iab.omid.library.adcolony")
            ),
            ErrorRule(component = ID_ADMOB, terms = setOf("com.google.android.gms.ads")),
            ErrorRule(component = ID_HEYZAP, terms = setOf("com.hyprmx.android", "com.iab.omid.library.jungroup")),
            ErrorRule(component = ID_TAPPX, terms = setOf("com.tappx.sdk")),
            ErrorRule(
                component = ID_PREBID,
                terms = setOf("org.prebid.mobile", "com.drabenex.xmediator.mediation.prebid_mobile")
            ),
            ErrorRule(component = ID_INMOBI, terms = setOf("com.inmobi")),
            ErrorRule(component = ID_IRONSOURCE, terms = setOf("com.ironsource")),
            ErrorRule(component = ID_MINTEGRAL, terms = setOf("com.mbridge.msdk")),
            ErrorRule(component = ID_OGURY, terms = setOf("com.ogury.core", "com.iab.omid.library.oguryco", "io.presage")),
            ErrorRule(component = ID_PANGLE, terms = setOf("com.bytedance", "com.bykv.vk.openvk", "com.apm.insight")),
            ErrorRule(component = ID_RICHAUDIENCE, terms = setOf("com.drabenex.xmediator.mediation.ra")),
            ErrorRule(component = ID_STACK, terms = setOf("io.bidmachine", "com.explorestack")),
            ErrorRule(component = ID_STARTIO, terms = setOf("com.startapp", "com.iab.omid.library.startio")),
            ErrorRule(
                component = ID_UNITY,
                terms = setOf("com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar")
            ),
            ErrorRule(component = ID_VUNGLE, terms = setOf("com.vungle.ads")),
            ErrorRule(component = ID_POLLFISH, terms = setOf("com.pollfish")),
            ErrorRule(
                component = ID_XMEDIATOR,
                terms = setOf("com.drabenex.xmediator", "com.drabenex.android.xmediator", "com.weldedor.android")
            ),
        )

    }
}
