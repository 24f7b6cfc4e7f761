package com.drabenex.xmediator.mediation.aps.utils

import org.json.JSONObject

/** The bid's ad markup ("bid_adm") for renderers that take one: a script that hands over the bid's APS targeting. */
internal fun toAdm(customTargeting: Map<String, String>): Map<String, String> =
    mapOf("bid_adm" to "<script type=\"text/javascript\">window.amznTargeting = ${JSONObject(customTargeting)};</script>")
