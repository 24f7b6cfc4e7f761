// Stand-in for the HyprMX SDK's consent status (com.hyprmx.android.sdk.consent), which no registry serves.
package com.hyprmx.android.sdk.consent

enum class ConsentStatus { CONSENT_STATUS_UNKNOWN, CONSENT_GIVEN, CONSENT_DECLINED }
