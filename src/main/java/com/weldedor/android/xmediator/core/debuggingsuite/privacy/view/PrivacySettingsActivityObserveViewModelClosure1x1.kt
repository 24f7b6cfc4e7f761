/*
 * Renders each emitted Consent into the privacy settings activity's views. Every emission rewrites
 * each field, so the screen always reflects only the latest value. Missing values show "N/D" and
 * hide the matching copy button or flag row. The CMP section appears only when a consent string
 * exists.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.core.view.isVisible
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import kotlinx.coroutines.flow.FlowCollector

internal class PrivacySettingsActivityObserveViewModelClosure1x1(
    private val activity: PrivacySettingsActivity
) : FlowCollector<Consent> {

    override suspend fun emit(value: Consent) {
        with(activity) {
            // The container is revealed on the first emission and stays visible after that.
            binding.consentInformationContainer.isVisible = true

            // A null gdprApplies shows "N/D". Otherwise the Boolean is shown as "true" or "false".
            binding.gdprAppliesTextView.text = value.gdprApplies?.toString() ?: "N/D"

            // A null or blank string such as "  " shows "N/D". INVISIBLE hides the copy button but
            // keeps its layout space.
            binding.tcStringTextView.text = value.tcString?.takeIf { it.isNotBlank() }
                ?.also {
                    binding.buttonCopyTcString.visibility = VISIBLE
                }
                ?: "N/D".also {
                    binding.buttonCopyTcString.visibility = INVISIBLE
                }

            binding.acStringTextView.text = value.acString?.takeIf { it.isNotBlank() }
                ?.also {
                    binding.buttonCopyAcString.visibility = VISIBLE
                }
                ?: "N/D".also {
                    binding.buttonCopyAcString.visibility = INVISIBLE
                }

            // The US privacy string has no blank check, so an empty string is shown as empty text
            // rather than "N/D".
            binding.usPrivacyTextView.text = value.usPrivacyString ?: "N/D"

            // The title and value are shown or hidden together, so a label never appears without
            // its flag.
            value.consentInformation.doNotSell?.let { doNotSellFlag ->
                binding.usPrivacyFlag.text = doNotSellFlag.toString()
                binding.usPrivacyFlagTitle.isVisible = true
                binding.usPrivacyFlag.isVisible = true
            } ?: run {
                binding.usPrivacyFlagTitle.isVisible = false
                binding.usPrivacyFlag.isVisible = false
            }

            value.consentInformation.isChildDirected?.let { childDirectedFlag ->
                binding.childDirectedFlag.text = childDirectedFlag.toString()
                binding.childDirectedFlagTitle.isVisible = true
                binding.childDirectedFlag.isVisible = true
            } ?: run {
                binding.childDirectedFlagTitle.isVisible = false
                binding.childDirectedFlag.isVisible = false
            }

            // The CMP section is only shown when at least one consent string is present
            if (value.tcString.isNullOrEmpty().and(value.acString.isNullOrEmpty())) {
                // This test uses isNullOrEmpty, not isNotBlank. A whitespace-only string therefore
                // counts as present here even though its text view shows "N/D".
                binding.cmpIntegrationTitle.isVisible = false
                binding.vendorsListButton.isVisible = false
            } else {
                binding.cmpIntegrationTitle.isVisible = true
                binding.vendorsListButton.isVisible = true
            }
        }
    }
}
