/*
 * Shows a debugging screen with the app's identifiers, its consent values and the integration
 * status of each ad network, and lets the user share the report as plain text. onCreate creates a
 * coroutine scope on the main dispatcher and gets a presenter. It then starts collectors on the
 * presenter's appInfoUI, shareInfo and networkInfo flows, and each emission is written into views.
 * The shareInfo and networkInfo flows are collected through closure objects that are handed this
 * activity. The internal methods are not called inside this class. onDestroy cancels the scope
 * before it clears the presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addShareButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class IntegrationReportActivity : Activity() {

    /**
     * Assigned in onCreate before any launch. Because it runs on the main dispatcher, collectors
     * can write to views directly.
     */
    private lateinit var mainScope: CoroutineScope

    /**
     * Assigned in onCreate from DIComponent. Every collector and the share button read it, so it
     * must be set before addAppInfo and addIntegrationsSection run.
     */
    internal lateinit var presenter: IntegrationReportContract

    private fun addIntegrationsSection() {
        // This coroutine keeps collecting until mainScope is cancelled in onDestroy, and it holds
        // a reference to this activity through the closure.
        mainScope.launch {
            presenter
                .networkInfo
                .collect(IntegrationReportActivityAddIntegrationsSectionClosure1x1(this@IntegrationReportActivity))
        }
    }

    /**
     * Hides the whole missing-adapters block and reuses the same error TextView that
     * addSdkIntegrations uses for its empty case, showing the given string resource there.
     */
    internal fun setErrorMessage(resourceId: Int) {
        findViewById<View>(R.id.x3m_missing_integrations_view)
            .visibility = View.GONE
        findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
            visibility = View.VISIBLE
            text = getString(resourceId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before addAppInfo and addIntegrationsSection, because both launch coroutines
        // in this scope and would throw on an uninitialized lateinit.
        mainScope = CoroutineScope(CoroutineDispatchers().main)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)

        // The layout has to be set before addAppInfo, because its findViewById calls would
        // otherwise return null.
        setContentView(R.layout.com_weldedor_layout_activity_integration_report)
        actionBar?.hide()
        presenter = DIComponent.createDebuggerSuitePresenter()
        addAppInfo()
        addIntegrationsSection()
    }

    override fun onDestroy() {
        // The scope is cancelled first so that no collector writes to views or reads from the
        // presenter after onCleared.
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    private fun addAppInfo() {
        val toolbar = findViewById<X3MToolbar>(R.id.toolbar)
        toolbar.setNavigationAction { finish() }
        // The click does not return anything here. The result to share arrives later through the
        // shareInfo flow collected below.
        toolbar.buttons { addShareButton { presenter.onShareClicked() } }

        mainScope.launch {
            presenter
                .appInfoUI
                .collect{ ui ->
                    XMediatorLogger.debug(Category.debuggingSuite) {
                        "App info -> appKey: ${ui.appKey}, SDK Version: ${ui.sdkVersion}, App Version: ${ui.appVersion}, Bundle ID: ${ui.bundleId}"
                    }
                    findViewById<TextView>(R.id.app_key).text = ui.appKey
                    findViewById<TextView>(R.id.sdk_version).text = ui.sdkVersion
                    findViewById<TextView>(R.id.app_version).text = ui.appVersion
                    findViewById<TextView>(R.id.bundle_id).text = ui.bundleId
                    findViewById<TextView>(R.id.ifa_id).text = ui.ifa
                    findViewById<TextView>(R.id.xifa_id).text = ui.xIfa
                    // The consent block is touched only when the toggle is off. When the toggle is
                    // on, the block keeps whatever visibility the layout declares.
                    if (!XMediatorToggles.isConsentResolverEnabled) {
                        findViewById<View>(R.id.x3m_consent_information).visibility = View.VISIBLE
                        ui.consentInformation.let {
                            // The block is hidden only when both values are null. If only one is
                            // null, that one shows "N/D": hasUserConsent=true with doNotSell=null
                            // displays "true" and "N/D".
                            if (it.hasUserConsent == null && it.doNotSell == null) {
                                findViewById<View>(R.id.x3m_consent_information).visibility = View.GONE
                            } else {
                                findViewById<View>(R.id.x3m_consent_information).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.x3m_has_user_consent_id).text = it.hasUserConsent?.toString() ?: "N/D"
                                findViewById<TextView>(R.id.x3m_do_not_sell_id).text = it.doNotSell?.toString() ?: "N/D"
                            }
                        }
                    }
                }
        }

        mainScope.launch {
            presenter
                .shareInfo
                .collect(IntegrationReportActivityAddAppInfoClosure3x1(this@IntegrationReportActivity))
        }
    }

    internal fun share(info: ShareInfo) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The whole report is sent as a single JSON string in EXTRA_TEXT, and the type is set
            // to "text/plain" to match.
            putExtra(Intent.EXTRA_TEXT, info.toJsonString())
            type = "text/plain"
        }
        // Wrapping the intent in a chooser shows the app picker titled "Integration report" on
        // every share.
        startActivity(Intent.createChooser(intent, "Integration report"))
    }

    internal fun addSdkIntegrations(successAdapters: List<NetworkStatus.Successful>) {
        val sdkIntegrations: LinearLayout = findViewById(R.id.sdk_integrations)
        // An empty list shows the empty-integrations text in the shared error TextView. A
        // non-empty list hides that view and appends one row per adapter. Rows are never removed,
        // so calling this again adds duplicate rows.
        if (successAdapters.isEmpty()) {
            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                visibility = View.VISIBLE
                text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
            }
        } else {
            findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE
            successAdapters.forEach {
                XMediatorLogger.debug(Category.debuggingSuite, IntegrationReportActivityAddSdkIntegrationsClosure(it))
                addPartnerStatusSuccess(it, sdkIntegrations)
            }
        }
    }

    internal fun addMissingIntegrations(missingAdapters: List<NetworkStatus.MissingAdapter>) {
        val missingIntegrations: LinearLayout = findViewById(R.id.adapter_missing_integrations)
        // An empty list hides the whole missing section, including its header, rather than showing
        // a message.
        if (missingAdapters.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        } else {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
            missingAdapters.forEach {
                XMediatorLogger.debug(Category.debuggingSuite, IntegrationReportActivityAddMissingIntegrationsClosure(it))
                addPartnerStatusMissing(it, missingIntegrations)
            }
        }
    }

    private fun addPartnerStatusSuccess(
        item: NetworkStatus.Successful,
        partnerListLayout: LinearLayout
    ) {
        val layoutInflater = LayoutInflater.from(this)
        // Passing the parent with attachToRoot=false gives the row the parent's layout params
        // without attaching it, so it is added explicitly below.
        val statusView = layoutInflater.inflate(
            R.layout.com_weldedor_layout_list_item_success_partner,
            partnerListLayout,
            false
        )
        statusView.findViewById<TextView>(R.id.tv_network_name).text = item.name
        statusView.findViewById<TextView>(R.id.tv_sdk_version).text = item.sdkVersion
        statusView.findViewById<TextView>(R.id.tv_adapter_version).text = item.adapterVersion
        statusView.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(
            item.name)

        // Appends at the end, so rows appear in the same order as the list.
        partnerListLayout.addView(statusView)
    }

    private fun addPartnerStatusMissing(
        item: NetworkStatus.MissingAdapter,
        partnerListLayout: LinearLayout
    ) {
        // Same inflate-then-add pattern as the success rows, but with the missing-partner layout
        // and an error text instead of versions.
        val layoutInflater = LayoutInflater.from(this)
        val statusView = layoutInflater.inflate(
            R.layout.com_weldedor_layout_list_item_missing_partner,
            partnerListLayout,
            false
        )
        statusView.findViewById<TextView>(R.id.tv_network_name).text = item.name
        statusView.findViewById<TextView>(R.id.tv_adapter_error).text = item.error
        statusView.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(
            item.name)
        // Appended in list order, after any rows added by earlier calls.
        partnerListLayout.addView(statusView)
    }

    companion object {

        /**
         * Starts the screen with no extras. All of the displayed data comes from the presenter
         * that onCreate creates.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
