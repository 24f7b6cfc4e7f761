/*
 * Shows a debugging screen with privacy and consent data, filled from a view model and offering
 * copy-to-clipboard buttons. onCreate applies the status bar color and the layout, then runs
 * setupFields, setupViews and observeViewModel in that order. The view model comes from
 * DIComponent and the coroutine scope runs on the main dispatcher. Two coroutines collect the view
 * model's consent and networksConsent flows, passing each value to a closure class that is given
 * this activity. onDestroy clears the view model and cancels the scope, which stops both
 * collectors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class PrivacySettingsActivity : Activity() {

    private lateinit var viewModel: PrivacySettingsViewModel
    private lateinit var mainScope: CoroutineScope
    /**
     * This is internal rather than private, so code in the same module outside this class can
     * reach the bound views.
     */
    internal lateinit var binding: PrivacySettingsActivityBinding
    /**
     * setContentView must come before setupViews, because bind looks up views with findViewById,
     * which finds nothing before the layout is set. setupFields must come before observeViewModel,
     * or reading the lateinit fields throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_privacy_settings)
        actionBar?.hide()
        setupFields()
        setupViews()
        observeViewModel()
    }

    /**
     * The view model is cleared before the scope is cancelled, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        this.viewModel = DIComponent.createPrivacySettingsViewModel()
        // The scope uses the main dispatcher, so the collectors resume on the main thread, where
        // views can be updated.
        this.mainScope = CoroutineScope(CoroutineDispatchers().main)
    }

    private fun setupViews() {
        this.binding = PrivacySettingsActivityBinding.bind(this)
        this.binding.toolbar.setNavigationAction {
            finish()
        }
        // The text is read when the button is clicked, so the copy holds whatever value the
        // consent collector last wrote into the view.
        this.binding.buttonCopyTcString.setOnClickListener {
            copyToClipboard(
                label = "IABTCF_TCString",
                text = this.binding.tcStringTextView.text.toString(),
                confirmationMessage = this.getString(R.string.com_weldedor_string_iab_tcstring_copied)
            )
        }
        this.binding.buttonCopyAcString.setOnClickListener {
            copyToClipboard(
                label = "IABTCF_AddtlConsent",
                text = this.binding.acStringTextView.text.toString(),
                confirmationMessage = this.getString(R.string.com_weldedor_string_iab_addtl_copied)
            )
        }
    }

    private fun observeViewModel() {
        // collect suspends for as long as its flow is active, so each flow gets its own launch.
        // Inside a single coroutine, the second collect would not start until the first one ended.
        this.mainScope.launch { viewModel.consent.collect(PrivacySettingsActivityObserveViewModelClosure1x1(this@PrivacySettingsActivity)) }
        this.mainScope.launch {
            viewModel.networksConsent.collect(
                PrivacySettingsActivityObserveViewModelClosure2x1(this@PrivacySettingsActivity)
            )
        }
    }

    private fun copyToClipboard(
        label: String,
        text: String,
        confirmationMessage: String
    ) {
        // The clip replaces whatever the primary clip held before. The label is the key name
        // passed by the caller, and the toast confirms the copy right after the clip is set.
        with(getSystemService(CLIPBOARD_SERVICE) as ClipboardManager) {
            setPrimaryClip(ClipData.newPlainText(label, text))
            Toast.makeText(this@PrivacySettingsActivity, confirmationMessage, Toast.LENGTH_SHORT)
                .show()
        }
    }

    companion object {
        /**
         * Logs under the debuggingSuite category and then starts this activity with an explicit
         * intent that carries no extras.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating PrivacySettingsActivity..." }
            context.startActivity(Intent(context, PrivacySettingsActivity::class.java))
        }
    }

    /**
     * The constructor is private, so instances come only from bind. bind must run after the layout
     * is set, since every field is looked up by id in the activity's current content view.
     */
    class PrivacySettingsActivityBinding private constructor(
        val toolbar: X3MToolbar,
        val buttonCopyTcString: View,
        val buttonCopyAcString: View,
        val tcStringTextView: TextView,
        val acStringTextView: TextView,
        val consentInformationContainer: View,
        val gdprAppliesTextView: TextView,
        val usPrivacyTextView: TextView,
        val usPrivacyFlagTitle: View,
        val usPrivacyFlag: TextView,
        val childDirectedFlagTitle: View,
        val childDirectedFlag: TextView,
        val cmpIntegrationTitle: View,
        val vendorsListButton: View,
        val unsupportedVendors: TextView,
        val notGrantedVendors: TextView
    ) {
        companion object {
            fun bind(activity: PrivacySettingsActivity) =
                PrivacySettingsActivityBinding(
                    toolbar = activity.findViewById(R.id.toolbar),
                    buttonCopyTcString = activity.findViewById(R.id.button_copy_tcstring),
                    buttonCopyAcString = activity.findViewById(R.id.button_copy_ac_string),
                    tcStringTextView = activity.findViewById(R.id.x3m_tcstring),
                    acStringTextView = activity.findViewById(R.id.x3m_additional_consent),
                    consentInformationContainer = activity.findViewById(R.id.x3m_consent_information_container),
                    gdprAppliesTextView = activity.findViewById(R.id.x3m_gdpr_applies),
                    usPrivacyTextView = activity.findViewById(R.id.x3m_us_privacy),
                    usPrivacyFlagTitle = activity.findViewById(R.id.x3m_title_us_privacy_flag),
                    usPrivacyFlag = activity.findViewById(R.id.x3m_us_privacy_flag),
                    childDirectedFlagTitle = activity.findViewById(R.id.x3m_title_child_directed_flag),
                    childDirectedFlag = activity.findViewById(R.id.x3m_child_directed_flag),
                    cmpIntegrationTitle = activity.findViewById(R.id.cmpIntegrationTitle),
                    vendorsListButton = activity.findViewById(R.id.vendorsListButton),
                    unsupportedVendors = activity.findViewById(R.id.unsupportedVendors),
                    notGrantedVendors = activity.findViewById(R.id.notGrantedVendors)
                )
        }
    }
}
