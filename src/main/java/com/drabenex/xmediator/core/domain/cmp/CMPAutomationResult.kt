/*
 * Reports how automatic consent gathering ended. The result holds a fixed status and, where they
 * are set, the consent provider's name and version and whether ads may be requested. Each status
 * pairs a readable description with a numeric code from 0 to 6.
 */
package com.drabenex.xmediator.core.domain.cmp

/**
 * The provider fields and canRequestAds default to null, so a result built from a status alone
 * carries none of them.
 */
data class CMPAutomationResult(
    val status: StatusCode,
    val cmpProviderName: String? = null,
    val cmpProviderVersion: String? = null,
    val canRequestAds: Boolean? = null
) {
    /**
     * Each status is a singleton object, so statuses can be compared by identity and matched
     * exhaustively in a when expression.
     */
    sealed class StatusCode(val description: String, val code: Int) {
        object SkippedDueToChildDirected :
            StatusCode(SKIPPED_CHILD_DIRECTED, 0)

        object ConsentGathered : StatusCode(CONSENT_GATHERED, 1)
        object ConsentAlreadyGathered : StatusCode(CONSENT_ALREADY_GATHERED, 2)
        object InvalidClassname : StatusCode(INVALID_CLASSNAME, 3)
        object RequirementsUpdateFailed : StatusCode(REQUIREMENTS_UPDATE_FAILED, 4)
        object ConsentGatheringFailed : StatusCode(CONSENT_GATHERING_FAILED, 5)
        object ActivityNotFound : StatusCode(ACTIVITY_NOT_FOUND, 6)

        /**
         * The text constants are private, so callers read them only through each status's
         * description.
         */
        private companion object {
            @Deprecated("")
            const val SKIPPED_CHILD_DIRECTED =
                "Consent gathering skipped due to IsChildDirected being set to true."

            @Deprecated("")
            const val CONSENT_GATHERED = "Consent gathered successfully."

            @Deprecated("")
            const val CONSENT_ALREADY_GATHERED =
                "Consent already gathered on a previous session."

            @Deprecated("")
            const val INVALID_CLASSNAME = "Invalid classname."

            @Deprecated("")
            const val REQUIREMENTS_UPDATE_FAILED =
                "Failed to update consent requirements."

            @Deprecated("")
            const val CONSENT_GATHERING_FAILED = "Failed to gather user consent."

            @Deprecated("")
            const val ACTIVITY_NOT_FOUND = "Activity not found."
        }
    }
}
