/*
 * Builds a shareable debugging report from app details and network adapter results and serializes
 * it as pretty-printed JSON with Gson. The from factory copies the app fields, maps each
 * successful and missing adapter into AdapterShareInfo, and reduces consent to a ConsentShareInfo
 * or null. JSON key names come from the SerializedName annotations, so renaming a property leaves
 * the output unchanged while editing an annotation changes it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class ShareInfo private constructor(
    @SerializedName("appKey") val appKey: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("sdkVersion") val sdkVersion: String,
    @SerializedName("xifa") val xifa: String,
    @SerializedName("bundleId") val bundleId: String,
    @SerializedName("idfa") val idfa: String,
    @SerializedName("consentInfomation") val consentInfomation: ConsentShareInfo?,
    @SerializedName("integratedAdapters") val integratedAdapters: List<AdapterShareInfo>?,
    @SerializedName("missingIntegration") val missingIntegration: List<AdapterShareInfo>?,
) {

    /**
     * A new Gson instance is built on each call; Gson skips null fields by default, so absent
     * consent or adapter lists are left out of the output rather than written as null.
     */
    fun toJsonString(): String =
        GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(this)

    companion object {
        fun from(
            appInfo: AppInfoUI,
            networkInfo: NetworkInfo,
        ) = with(appInfo) {
            // Only a Success result yields adapter lists; Failed and SdkNotInitialized give null
            // for both, so the report omits both keys, while a Success with no adapters still
            // writes two empty arrays.
            val (successAdapter, errorAdapter) = when (networkInfo) {
                is NetworkInfo.Success ->
                    networkInfo.successAdapters.map {
                        AdapterShareInfo.from(it)
                    } to networkInfo.missingAdapters
                        .map {
                            AdapterShareInfo.from(it)
                        }

                else -> null to null
            }
            ShareInfo(
                appKey = this.appKey,
                appVersion = this.appVersion,
                sdkVersion = this.sdkVersion,
                xifa = this.xIfa,
                bundleId = this.bundleId,
                idfa = this.ifa,
                consentInfomation = ConsentShareInfo.from(this.consentInformation),
                integratedAdapters = successAdapter,
                missingIntegration = errorAdapter,
            )
        }
    }

    internal class ConsentShareInfo private constructor(
        @SerializedName("hasUserConsent") val hasUserConsent: Boolean?,
        @SerializedName("doNotSell") val doNotSell: Boolean?,
        @SerializedName("isChildDirected") val isChildDirected: Boolean?,
    ) {
        companion object {
            /**
             * Returns null when all three flags are null, so the consent key is dropped from the
             * JSON; otherwise all three are copied and any null ones are again omitted. Example:
             * only doNotSell = true serializes as {"doNotSell": true}.
             */
            fun from(consentInformation: ConsentInformation) =
                if (
                    consentInformation.hasUserConsent != null ||
                    consentInformation.doNotSell != null ||
                    consentInformation.isChildDirected != null
                ) {
                    with(consentInformation) {
                        ConsentShareInfo(
                            hasUserConsent = this.hasUserConsent,
                            doNotSell = doNotSell,
                            isChildDirected = isChildDirected,
                        )
                    }
                } else {
                    null
                }
        }
    }

    /**
     * Version fields default to null, so an adapter built without them serializes with partnerName
     * alone.
     */
    internal class AdapterShareInfo private constructor(
        @SerializedName("partnerName") val partnerName: String,
        @SerializedName("adapterVersion") val adapterVersion: String? = null,
        @SerializedName("sdkVersion") val sdkVersion: String? = null,
    ) {
        companion object {
            /**
             * A successful adapter copies its name along with both the adapter and SDK versions.
             */
            fun from(adapter: NetworkStatus.Successful): AdapterShareInfo =
                with(adapter) {
                    AdapterShareInfo(
                        partnerName = name,
                        adapterVersion = adapterVersion,
                        sdkVersion = sdkVersion,
                    )
                }

            /**
             * A missing adapter carries only its name; both versions stay null and are left out of
             * the JSON.
             */
            fun from(adapter: NetworkStatus.MissingAdapter): AdapterShareInfo =
                with(adapter) {
                    AdapterShareInfo(
                        partnerName = name,
                    )
                }
        }
    }
}
