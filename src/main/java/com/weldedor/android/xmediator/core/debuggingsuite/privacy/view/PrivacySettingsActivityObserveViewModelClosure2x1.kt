/*
 * Handles NetworksConsent results for the same activity and updates the vendor views. NotAvailable
 * leaves every view as it was. Success sets the vendors button to open CMPVendorsActivity and
 * fills the unsupported and not-granted counts, hiding each label when its count is zero. The
 * Consent collector sets vendorsListButton's visibility, and this collector only sets its click
 * action.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import kotlinx.coroutines.flow.FlowCollector

internal class PrivacySettingsActivityObserveViewModelClosure2x1(
    private val activity: PrivacySettingsActivity
) : FlowCollector<NetworksConsent> {

    override suspend fun emit(value: NetworksConsent) {
        when (value) {
            // Returning early keeps whatever text and visibility an earlier Success emission set.
            NetworksConsent.NotAvailable -> return
            is NetworksConsent.Success -> with(activity) {
                // Each Success emission replaces the previous listener, so only one click handler
                // is ever attached.
                binding.vendorsListButton.setOnClickListener {
                    CMPVendorsActivity.launch(this)
                }

                if (value.unavailableNetworks.isEmpty()) {
                    binding.unsupportedVendors.isVisible = false
                } else {
                    // The list size fills the placeholder in the formatted string resource.
                    val unsupportedVendors = getString(
                        R.string.com_weldedor_string_count_unsupported_vendors,
                        value.unavailableNetworks.size
                    )
                    binding.unsupportedVendors.text = unsupportedVendors
                    binding.unsupportedVendors.isVisible = true
                }

                // The two sizes are added without removing duplicates. For example, 2 TCF and 3 AC
                // networks give 5, even if a network appears in both lists.
                val count =
                    value.tcfNotGrantedNetworks.size + value.acNotGrantedNetworks.size

                if (count == 0) {
                    // A zero total hides the label instead of showing a count of zero.
                    binding.notGrantedVendors.isVisible = false
                } else {
                    val notGrantedVendors = getString(
                        R.string.com_weldedor_string_count_not_granted_vendors,
                        count,
                    )

                    binding.notGrantedVendors.text = notGrantedVendors
                    binding.notGrantedVendors.isVisible = true
                }
            }
        }
    }
}
