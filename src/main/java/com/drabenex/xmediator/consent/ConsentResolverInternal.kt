/*
 * Keeps the latest consent values in memory and answers per-vendor consent questions. At
 * construction it registers a listener with the reader. That listener stores each reported value
 * in an atomic holder and passes the TC and AC strings to their decoders, so hasTcConsent and
 * hasAcConsent answer from parsed data. Registering makes the reader replay the values already
 * stored, and init() must be called for later changes to arrive.
 */
package com.drabenex.xmediator.consent

import android.content.Context
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.consent.infrastructure.ACConsentDecoder
import com.drabenex.xmediator.consent.infrastructure.DefaultConsentReader
import com.drabenex.xmediator.consent.infrastructure.GDPR_APPLIES_NO_VALUE
import com.drabenex.xmediator.consent.infrastructure.TCConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

private val logCategory = Category("CONSENT-UTILS")

internal class ConsentResolverInternal(
    context: Context,
    private val consentReader: ConsentReader = DefaultConsentReader(context),
    private val tcConsentDecoder: ConsentDecoder = TCConsentDecoder(),
    private val acConsentDecoder: ConsentDecoder = ACConsentDecoder()
) : ConsentResolver {

    private val tcStringRef = AtomicReference<String?>(null)
    private val acStringRef = AtomicReference<String?>(null)
    // Starts at GDPR_APPLIES_NO_VALUE (-1) and stays there until the reader reports a stored
    // value.
    private val gdprAppliesRef = AtomicInteger(GDPR_APPLIES_NO_VALUE)
    private val usPrivacyStringRef = AtomicReference<String?>(null)

    override val tcString: String?
        get() = tcStringRef.get()

    override val acString: String?
        get() = acStringRef.get()

    override val usPrivacyString: String?
        get() = usPrivacyStringRef.get()

    override val gdprApplies: Int
        get() = gdprAppliesRef.get()

    // Answers come from the decoder fed by the listener below, so they reflect the last reported
    // string and may be null.
    override fun hasTcConsent(vendorId: Int): Boolean? = tcConsentDecoder.hasConsent(vendorId)

    override fun hasAcConsent(vendorId: Int): Boolean? = acConsentDecoder.hasConsent(vendorId)

    // Callbacks can arrive on the reader's background coroutine or another thread. The atomic
    // holders let getters called on other threads see the latest write.
    init {
        consentReader.setConsentListener(object : ConsentListener {
            override fun onUpdatedTcString(consent: String?) {
                tcStringRef.set(consent)
                tcConsentDecoder.setConsent(consent)
            }

            override fun onUpdatedAcConsent(consent: String?) {
                acStringRef.set(consent)
                acConsentDecoder.setConsent(consent)
            }

            override fun onUpdatedGdprApplies(applies: Int) {
                gdprAppliesRef.set(applies)
            }

            override fun onUpdatedUsPrivacy(consent: String?) {
                usPrivacyStringRef.set(consent)
            }


        })
    }

    override fun init() {
        consentReader.init()
    }

}
val Category.Companion.consent: Category
    get() = logCategory
