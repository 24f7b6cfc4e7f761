// Stand-in for Prebid Mobile's initialization status (org.prebid.mobile.api.data), which no registry serves.
package org.prebid.mobile.api.data

/**
 * Lacks Prebid Mobile's SERVER_STATUS_WARNING.
 */
enum class InitializationStatus { SUCCEEDED, FAILED }
