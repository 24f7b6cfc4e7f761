/*
 * Failures reported by CMP provider operations. Each carries an optional provider error code and a
 * readable reason.
 */
package com.drabenex.xmediator.core.domain.cmp

sealed class CMPError(val cmpCode: Int?, val reason: String) {
    class RequirementsUpdateFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
    class ConsentGatheringFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
    class ShowPrivacyFormFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
}
