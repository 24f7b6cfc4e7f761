// Stand-in for com.google.android.gms.ads.RequestConfiguration (Google Mobile Ads v20+), which no registry serves.
// It carries the child-directed tag and the test device ids; MobileAds keeps the one set last.
package com.google.android.gms.ads

class RequestConfiguration private constructor(
    val tagForChildDirectedTreatment: Int,
    val testDeviceIds: List<String>,
) {
    fun toBuilder(): Builder =
        Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment).setTestDeviceIds(testDeviceIds)

    class Builder {
        private var tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var testDeviceIds = emptyList<String>()

        fun setTagForChildDirectedTreatment(tag: Int): Builder = apply { tagForChildDirectedTreatment = tag }

        fun setTestDeviceIds(ids: List<String>): Builder = apply { testDeviceIds = ids.toList() }

        fun build(): RequestConfiguration = RequestConfiguration(tagForChildDirectedTreatment, testDeviceIds)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
    }
}
