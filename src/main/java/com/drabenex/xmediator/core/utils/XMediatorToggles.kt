/*
 * Turns sets of feature-flag strings into typed on/off answers for the rest of the SDK. Two sets
 * are kept: a public one replaced by setToggles and an internal one replaced by
 * setInternalToggles. Every query checks both, so a name in either set counts as present. Getters
 * backed by a name ending in disabled are negated, so their feature is on until that string is
 * supplied, while the others stay off until their name appears. Per-network impression tracking
 * builds its flag names at query time from a network name and an ad type.
 */
package com.drabenex.xmediator.core.utils

import java.util.Locale

/**
 * There is one instance for the whole process, so a setter call changes every later reading
 * anywhere in the SDK.
 */
@Suppress("SpellCheckingInspection")
object XMediatorToggles {

    /**
     * This set comes from the host app through the public setter. It is kept apart so internal
     * updates never erase it.
     */
    private val toggles = mutableSetOf<String>()
    /**
     * This set comes from inside the SDK. Each setter replaces only its own set.
     */
    private val internalToggles = mutableSetOf<String>()

    /**
     * The setter replaces rather than merges: names from an earlier call that are missing from the
     * new set stop counting, and an empty set clears every public toggle. Elements are copied into
     * the object's own set, so later changes to the caller's set have no effect.
     */
    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        this.toggles.clear()
        this.toggles.addAll(toggles)
    }

    /**
     * Uses the same replace rule as setToggles but acts on the internal set, leaving the public
     * toggles untouched.
     */
    internal fun setInternalToggles(toggles: Set<String>) {
        internalToggles.clear()
        internalToggles.addAll(toggles)
    }

    /**
     * Builds a new set on each call, with names shared by both sets appearing once; for example,
     * {a, b} and {b, c} give {a, b, c}. The result is a snapshot that does not follow later setter
     * calls.
     */
    internal fun getAll(): Set<String> = toggles + internalToggles
    /**
     * The getter is renamed on the JVM because its default name, getAll, would clash with the
     * function above.
     */
    internal val all: Set<String> @JvmName("all") get() = getAll()

    /**
     * Matches whole strings exactly and with case sensitivity, with no prefix or wildcard
     * matching, so a name that differs only in case counts as absent.
     */
    private fun isEnabled(toggle: String): Boolean = toggles.contains(toggle) || internalToggles.contains(toggle)

    /**
     * None of these getters has a backing field; each re-reads both sets on every access, so
     * results follow the latest setter call. Positive flags like this one are false unless their
     * name is present.
     */
    internal val xifaInAdapterEnabled get() = isEnabled(XIFA_IN_ADAPTER)

    /**
     * This getter is inverted: it is true by default and becomes false only when the disabling
     * name is present in either set.
     */
    internal val devicePropertiesEnabled get() = !isEnabled(DEVICE_PROPERTIES_DISABLED)
    internal val healthTrackingEnabled get() = isEnabled(HEALTH_TRACKING_ENABLED)
    internal val detectStrictModeViolationsEnabled get() = isEnabled(DETECT_STRICT_MODE_VIOLATIONS_ENABLED)
    internal val statsLocalEnabled get() = !isEnabled(STATS_LOCAL_DISABLED)

    /**
     * Same inverted pattern: removing the name from the toggles turns the feature back on.
     */
    internal val bannerAppBidderSizeEnabled get() = !isEnabled(BANNER_APP_BIDDER_SIZE_DISABLED)

    /**
     * Disables exponential backoff on banner load failures
     */
    internal val bannerExponentialBackoffDisabled get() = isEnabled(BANNER_EXPONENTIAL_BACKOFF_DISABLED)

    /**
     * The property name says enabled while its flag is a disabling one, so it reads true when no
     * flag is set.
     */
    internal val bannerRequestCancellingFixEnabled get() = !isEnabled(BANNER_REQUEST_CANCELLING_FIX_DISABLED)

    /**
     * Tracking stays on unless the tracking-disabled name is supplied.
     */
    internal val trackingEnabled get() = !isEnabled(TRACKING_DISABLED)

    internal val fullscreenRelaxedStateMachineEnabled get() = isEnabled(FULLSCREEN_RELAXED_STATE_MACHINE_ENABLED)

    internal val crashTrackingEnabled get() = !isEnabled(CRASH_TRACKING_DISABLED)

    internal val anrTrackingEnabled get() = !isEnabled(ANR_TRACKING_DISABLED)

    internal val isConsentInformationEnabled get() = !isEnabled(CONSENT_INFORMATION_DISABLED)

    internal val isCMPConsentStringEnabled get() = !isEnabled(CONSENT_STRINGS_DISABLED)

    internal val isSendReportsToApiEnabled get() = !isEnabled(SEND_REPORTS_TO_API_DISABLED)

    internal val isSendReportsRetryEnabled get() = !isEnabled(SEND_REPORTS_RETRY_DISABLED)

    internal val isPopulateExtrasEnabled get() = isEnabled(POPULATE_EXTRAS_ENABLED)

    /**
     * Function form of the same lookup; it returns true when the disabling name is present, which
     * is not negated here.
     */
    internal fun isRemoteLoggingDisabled() = isEnabled(REMOTE_LOGGING_DISABLED)

    internal val isAllowBannerDisableAutorefresh get() = isEnabled(ALLOW_BANNER_DISABLE_AUTOREFRESH)

    /**
     * Reads true when the flag is present, because the property name already says disabled.
     */
    internal val isLatencyFixDisabled get() = isEnabled(LATENCY_FIX_DISABLED)

    /**
     * The circuit breaker is on by default; supplying its disable name turns it off.
     */
    internal val isCircuitBreakerEnabled get() = !isEnabled(CIRCUIT_BREAKER_DISABLED)

    internal fun isApplicationErrorTrackingEnabled() = !isEnabled(APPLICATION_ERROR_TRACKING_DISABLED)

    internal val isCleanWaterfallCacheEnabled get() = !isEnabled(CLEAN_WATERFALL_CACHE_DISABLED)

    internal val initMessageLogEnabled get() = !isEnabled(INIT_MESSAGE_LOG_DISABLED)

    internal val useMediationActivity get() = isEnabled(USE_MEDIATION_ACTIVITY)

    internal val isAllowBannerReloadingEnabled get() = !isEnabled(ALLOW_BANNER_ADS_RELOADING_DISABLED)

    internal val isBufferEnabled get() = !isEnabled(BUFFER_DISABLED)

    /**
     * This is off unless the name is present; nothing else in this object depends on it.
     */
    internal val forceTestDevice get() = isEnabled(FORCE_TEST_DEVICE)

    internal val isDebuggerSuiteEnabled get() = !isEnabled(DEBUGGER_SUITE_DISABLED)

    internal val isDebuggerSuiteShakeDetectionEnabled get() = !isEnabled(DEBUGGER_SUITE_SHAKE_DETECTION_DISABLED)

    internal val isMetaViaAdMobDebugEnabled get() = isEnabled(IS_META_VIA_ADMOB_DEBUG_ENABLED)

    internal val adapterVersionsEnabled get() = !isEnabled(ADAPTER_VERSIONS_DISABLED)

    internal val isBannerBlockDescendantsFocusabilityEnabled get() = !isEnabled(BANNER_BLOCK_DESCENDANTS_FOCUSABILITY_DISABLED)

    /**
     * True only when the live-testing disable name is absent and the debugger suite is also on.
     * Supplying the debugger suite disable name alone therefore turns live testing off as well.
     */
    internal val liveTestingEnabled get() = !isEnabled(LIVE_TESTING_DISABLED) && isDebuggerSuiteEnabled

    internal fun isFastFirstImpressionEnabled() = !isEnabled(FAST_FIRST_IMPRESSION_DISABLED)

    internal val isCleanSavedIsChildDirectedEnabled get() = isEnabled(CLEAN_SAVED_IS_CHILD_DIRECTED_ENABLED)

    internal fun isBannerAutorefreshV2Enabled() = isEnabled(BANNER_AUTOREFRESH_V2_ENABLED)

    internal fun isBannerManualLoadForceAutorefreshEnabled() = isEnabled(BANNER_MANUAL_LOAD_FORCE_AUTOREFRESH)

    internal fun isRequestBodyCompressionEnabled() = !isEnabled(NO_REQUEST_BODY_COMPRESSION)

    internal fun isUnexpectedFailToLoadLogEnabled() = isEnabled(FULLSCREEN_UNEXPECTED_FAIL_LOG)

    internal fun isRecoveryUnexpectedFailEnabled() = isEnabled(FULLSCREEN_RECOVERY_UNEXPECTED_FAIL)

    /**
     * Waterfall pacing is on by default, and its name is a bare string without the shared prefix.
     */
    internal val isWaterfallPacingEnabled get() = !isEnabled(WATERFALL_PACING_DISABLED)

    internal val bannerImpressionErrorEnabled get() = !isEnabled(BANNER_IMPRESSION_ERROR_DISABLED)

    internal val debuggingSuiteHeliumAdapters get() = !isEnabled(DEBUGGING_SUITE_HELIUM_ADAPTERS_DISABLED)

    internal val isDebuggingSuiteHeliumMetaAdapterEnabled get() = isEnabled(DEBUGGING_SUITE_HELIUM_META_ADAPTER_ENABLED)

    internal val debuggingSuiteDeveloperSettings get() = isEnabled(DEBUGGING_SUITE_DEVELOPER_SETTINGS)

    internal val bannerDestroyOnRefresh get() = isEnabled(BANNER_DESTROY_ON_REFRESH_ENABLED)

    internal val isClientSessionIdForStatsEnabled get() = !isEnabled(CLIENT_SESSION_STATS_DISABLED)

    /**
     * Function form of an inverted flag: dynamic stats are on until their disable name is
     * supplied.
     */
    internal fun isDynamicStatsEnabled() = !isEnabled(DYNAMIC_STATS_DISABLED)

    internal val isSafeDataBaseEnabled get() = isEnabled(USE_SAFE_DB_ENABLED)

    internal val isAdOpportunityEnabled get() = isEnabled(AD_OPPORTUNITY_ENABLED)

    internal val trackNativeCrashes get() = isEnabled(TRACK_NATIVE_CRASHES)

    internal val trackWebViewProperties get() = isEnabled(TRACK_WEB_VIEW_PROPERTIES)

    internal val isConsentResolverEnabled get() = isEnabled(ADAPTER_CONSENT_RESOLVER)

    /**
     * The name ends in disabled and reads true when that flag is present, unlike the negated
     * getters whose names end in enabled.
     */
    internal val viewabilityObstructionDisabled get() = isEnabled(BANNER_VIEWABILITY_OBSTRUCTED_DISABLED)

    /**
     * Same direct reading as above: the result is true only when the reset-disabled name is
     * supplied.
     */
    internal val clientSessionResetDisabled get() = isEnabled(CLIENT_SESSION_RESET_DISABLED)
    internal val isInstanceSoftTimeoutEnabled get() = isEnabled(INSTANCE_SOFT_TIMEOUT_ENABLED)

    /**
     * Passes the fixed ad type that is spliced into the built names; for example, network AdNet
     * gives xmediator_adnet_sdk_fullscreen_impression_enabled.
     */
    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?) = trackNetworkSdkImpressionEnabled(networkName, "fullscreen")

    /**
     * Same lookup as the fullscreen variant, with banner as the ad-type segment.
     */
    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?) = trackNetworkSdkImpressionEnabled(networkName, "banner")

    /**
     * The result is true when the all-networks flag or this network's own enable flag is present
     * and this network's disable flag is absent, so the disable flag wins over both. Example: with
     * network ABC, {xmediator_all_networks_sdk_banner_impression_enabled,
     * xmediator_abc_sdk_banner_impression_disabled} gives false, and dropping the second entry
     * gives true.
     */
    private fun trackNetworkSdkImpressionEnabled(networkName: String?, adType: String): Boolean {
        // A null network name yields false, even when the all-networks flag is present.
        networkName ?: return false
        // Lowercasing uses a fixed locale, so the built name does not follow device-specific case
        // rules such as the Turkish dotless i. The stored toggle strings are matched as given, so
        // they must already be lowercase.
        val lowerCaseName = networkName.lowercase(Locale.ENGLISH)
        return (isEnabled("${prefix}_all_networks_sdk_${adType}_impression_enabled") || isEnabled("${prefix}_${lowerCaseName}_sdk_${adType}_impression_enabled")) &&
            !isEnabled("${prefix}_${lowerCaseName}_sdk_${adType}_impression_disabled")
    }

    /**
     * This is the leading segment for many flag names and for the per-network names; some
     * constants below use it and others are bare strings.
     */
    private const val prefix = "xmediator"

    /**
     * The names in this group have no prefix; callers must pass exactly these strings to the
     * setters.
     */
    private const val BANNER_AUTOREFRESH_V2_ENABLED = "banner_autorefresh_v2"
    private const val BANNER_MANUAL_LOAD_FORCE_AUTOREFRESH = "banner_manual_load_force_autorefresh"
    /**
     * The constant's name and its string differ in wording; only the string is matched, and the
     * getter negates it.
     */
    private const val NO_REQUEST_BODY_COMPRESSION = "request_body_compression_disabled"
    private const val CLIENT_SESSION_STATS_DISABLED = "client_session_id_for_stats_disabled"
    private const val DYNAMIC_STATS_DISABLED = "dynamic_stats_disabled"
    /**
     * Unlike its neighbours, this name carries the prefix.
     */
    private const val LIVE_TESTING_DISABLED = "${prefix}_live_testing_disabled"

    /**
     * From here the stored strings start with the prefix and an underscore; for example,
     * TRACKING_DISABLED becomes xmediator_tracking_disabled.
     */
    private const val DEVICE_PROPERTIES_DISABLED = "${prefix}_device_properties_tracking_disabled"
    private const val HEALTH_TRACKING_ENABLED = "${prefix}_health_tracking_enabled"
    private const val DETECT_STRICT_MODE_VIOLATIONS_ENABLED = "${prefix}_detect_strict_mode_violations_enabled"
    private const val STATS_LOCAL_DISABLED = "${prefix}_historic_cpm_load_stats_properties_disabled"
    private const val BANNER_APP_BIDDER_SIZE_DISABLED = "${prefix}_banner_app_bidder_size_disabled"
    private const val BANNER_EXPONENTIAL_BACKOFF_DISABLED = "${prefix}_banner_exponential_backoff_disabled"
    private const val BANNER_REQUEST_CANCELLING_FIX_DISABLED = "${prefix}_banner_request_cancelling_fix_disabled"
    private const val TRACKING_DISABLED = "${prefix}_tracking_disabled"
    private const val FULLSCREEN_RELAXED_STATE_MACHINE_ENABLED = "${prefix}_fullscreen_relaxed_state_machine_enabled"
    private const val CRASH_TRACKING_DISABLED = "${prefix}_crash_tracking_disabled"
    private const val ANR_TRACKING_DISABLED = "${prefix}_anr_tracking_disabled"
    private const val CONSENT_INFORMATION_DISABLED = "${prefix}_consent_information_disabled"
    private const val CONSENT_STRINGS_DISABLED = "${prefix}_consent_strings_disabled"
    private const val SEND_REPORTS_TO_API_DISABLED = "${prefix}_send_error_reports_to_api_disabled"
    private const val SEND_REPORTS_RETRY_DISABLED = "${prefix}_send_error_reports_retry_disabled"
    private const val POPULATE_EXTRAS_ENABLED = "${prefix}_populate_extras_enabled"
    private const val REMOTE_LOGGING_DISABLED = "${prefix}_remote_logging_disabled"
    private const val ALLOW_BANNER_DISABLE_AUTOREFRESH = "${prefix}_allow_banner_disable_autorefresh"
    private const val LATENCY_FIX_DISABLED = "${prefix}_latency_fix_disabled"
    private const val CIRCUIT_BREAKER_DISABLED = "${prefix}_is_circuit_breaker_disabled"
    private const val APPLICATION_ERROR_TRACKING_DISABLED = "${prefix}_is_application_error_tracking_disabled"
    private const val CLEAN_WATERFALL_CACHE_DISABLED = "${prefix}_is_clean_waterfall_cache_disabled"
    private const val INIT_MESSAGE_LOG_DISABLED = "${prefix}_init_message_log_disabled"
    private const val USE_MEDIATION_ACTIVITY = "${prefix}_use_mediation_activity"
    private const val ALLOW_BANNER_ADS_RELOADING_DISABLED = "${prefix}_allow_banner_ads_reloading_disabled"
    private const val BUFFER_DISABLED = "${prefix}_buffer_disabled"
    /**
     * This is a bare name without the prefix, even though it sits among the prefixed ones.
     */
    private const val XIFA_IN_ADAPTER = "xifa_in_adapter"
    private const val FORCE_TEST_DEVICE = "${prefix}_force_test_device"
    private const val DEBUGGER_SUITE_DISABLED = "${prefix}_debugger_suite_disabled"
    private const val DEBUGGER_SUITE_SHAKE_DETECTION_DISABLED = "${prefix}_debugger_suite_shake_detection_disabled"
    private const val IS_META_VIA_ADMOB_DEBUG_ENABLED = "${prefix}_is_meta_via_admob_debug_enabled"
    private const val ADAPTER_VERSIONS_DISABLED = "${prefix}_adapter_versions_disabled"
    private const val BANNER_BLOCK_DESCENDANTS_FOCUSABILITY_DISABLED = "${prefix}_banner_block_descendants_focusability_disabled"
    private const val FAST_FIRST_IMPRESSION_DISABLED = "${prefix}_fast_first_impression_disabled"
    private const val CLEAN_SAVED_IS_CHILD_DIRECTED_ENABLED = "${prefix}_clean_saved_is_child_directed_enabled"
    /**
     * From here to the end every name is bare, without the prefix.
     */
    private const val FULLSCREEN_UNEXPECTED_FAIL_LOG = "fullscreen_unexpected_fail_log"
    private const val FULLSCREEN_RECOVERY_UNEXPECTED_FAIL = "fullscreen_recovery_unexpected_fail"
    private const val WATERFALL_PACING_DISABLED = "waterfall_pacing_disabled"
    private const val BANNER_IMPRESSION_ERROR_DISABLED = "banner_impression_error_disabled"
    private const val DEBUGGING_SUITE_HELIUM_ADAPTERS_DISABLED = "debugging_suite_helium_adapters_disabled"
    /**
     * The constant ends in ENABLED but its string has no such suffix; only the string matters for
     * matching.
     */
    private const val DEBUGGING_SUITE_HELIUM_META_ADAPTER_ENABLED = "debugging_suite_helium_meta_adapter"
    private const val DEBUGGING_SUITE_DEVELOPER_SETTINGS = "debugging_suite_developer_settings"
    private const val BANNER_DESTROY_ON_REFRESH_ENABLED = "banner_destroy_on_refresh"
    private const val USE_SAFE_DB_ENABLED = "safe_database"
    private const val AD_OPPORTUNITY_ENABLED = "ad_opportunity"
    private const val TRACK_NATIVE_CRASHES = "track_native_crashes"
    private const val TRACK_WEB_VIEW_PROPERTIES = "track_web_view_properties"
    private const val ADAPTER_CONSENT_RESOLVER = "adapter_consent_resolver"
    private const val BANNER_VIEWABILITY_OBSTRUCTED_DISABLED = "banner_viewability_obstructed_disabled"
    private const val CLIENT_SESSION_RESET_DISABLED = "client_session_reset_disabled"
    /**
     * The string lacks the enabled suffix the constant name has, and its getter reads it directly,
     * without negation.
     */
    private const val INSTANCE_SOFT_TIMEOUT_ENABLED = "instance_soft_timeout"
}
