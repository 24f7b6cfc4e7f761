/*
 * Shows a debugging screen that lists ad networks grouped by consent state, read from a flow on a
 * view model. onCreate sets the status bar colour and layout. It then creates the view model and a
 * coroutine scope, binds the views and only then starts collecting, because the collector uses
 * both lateinit fields and writes into the bound list. Each Success emission appends a subtitle
 * and one row per network for every non-empty group, with the three denied groups drawn in red.
 * onDestroy clears the view model and cancels the scope, which ends the collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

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
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class CMPVendorsActivity : Activity() {

    /**
     * Created in setupFields and cancelled in onDestroy; the collector runs on the dispatcher
     * exposed as main, so it can touch views directly.
     */
    private lateinit var mainScope: CoroutineScope
    lateinit var binding: CMPVendorsActivityBinding
    private lateinit var viewModel: CMPVendorsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_cmp_vendors)
        actionBar?.hide()
        setupFields()
        setupViews()
        observeViewModel()
    }

    /**
     * Both fields are lateinit, so this relies on setupFields having run in onCreate; the view
     * model is cleared before the scope is cancelled.
     */
    override fun onDestroy() {
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        viewModel = DIComponent.createCMPVendorsViewModel()
        mainScope = CoroutineScope(CoroutineDispatchers().main)
    }

    private fun setupViews() {
        binding = CMPVendorsActivityBinding.bind(this)
        binding.toolbar.setNavigationAction {
            finish()
        }
    }

    private fun observeViewModel() {
        mainScope.launch {
            // Views are appended without clearing the list first, so a later Success emission adds
            // its groups after those already shown.
            viewModel.networksConsent.collect {
                when (it) {
                    // NotAvailable and any other state leave the list as it is.
                    NetworksConsent.NotAvailable -> Unit

                    is NetworksConsent.Success -> {
                        // Group order is fixed: unavailable, TCF not granted, AC not granted, TCF
                        // granted, AC granted. The first three pass true so their names show in
                        // red, and an empty group gets no subtitle at all.
                        if (it.unavailableNetworks.isNotEmpty()) {
                            addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_unsupported)
                            it.unavailableNetworks.forEach { networkConsent ->
                                addCmpVendorView(binding.networksConsentList, networkConsent, true)
                            }
                        }
                        if (it.tcfNotGrantedNetworks.isNotEmpty()) {
                            addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_tcf_not_granted)
                            it.tcfNotGrantedNetworks.forEach { networkConsent ->
                                addCmpVendorView(binding.networksConsentList, networkConsent, true)
                            }
                        }
                        if (it.acNotGrantedNetworks.isNotEmpty()) {
                            addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_ac_not_granted)
                            it.acNotGrantedNetworks.forEach { networkConsent ->
                                addCmpVendorView(binding.networksConsentList, networkConsent, true)
                            }
                        }
                        if (it.tcfGrantedNetworks.isNotEmpty()) {
                            addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_tcf_granted)
                            it.tcfGrantedNetworks.forEach { networkConsent ->
                                addCmpVendorView(binding.networksConsentList, networkConsent)
                            }
                        }
                        if (it.acGrantedNetworks.isNotEmpty()) {
                            addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_ac_granted)
                            it.acGrantedNetworks.forEach { networkConsent ->
                                addCmpVendorView(binding.networksConsentList, networkConsent)
                            }
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Passing the list as parent with attachToRoot false gives the view the list's layout params
     * without attaching it yet. The cast assumes the subtitle layout's root is a TextView.
     */
    private fun addSubtitle(layout: LinearLayout, stringRes: Int) {
        layout.addView(
            LayoutInflater.from(this).inflate(R.layout.com_weldedor_list_item_cmp_list_subtitle, layout, false)
                .apply { (this as TextView).text = getString(stringRes) }
        )
    }

    /**
     * Inflates one row and colours the name red when showInRed is set, otherwise with the
     * on-background colour; vendor-free networks get no ID line.
     */
    private fun addCmpVendorView(
        layout: LinearLayout,
        networkConsent: NetworkConsent,
        showInRed: Boolean = false
    ) {
        val cmpVendorView =
            LayoutInflater.from(this).inflate(R.layout.com_weldedor_list_item_cmp_vendor, layout, false)
        cmpVendorView.findViewById<TextView>(R.id.name).apply {
            text = networkConsent.name
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (showInRed) R.color.com_weldedor_color_x3m_red else R.color.com_weldedor_color_on_background
                )
            )
        }
        // A non-null ID is turned into text with toString and fills the vendor-id format string. A
        // null ID sets the line to GONE so it takes no space. Visibility is set in both cases, so
        // the row does not depend on the layout's default.
        networkConsent.vendorId?.let { id ->
            cmpVendorView.findViewById<TextView>(R.id.vendorId).apply {
                visibility = View.VISIBLE
                text = layout.context.getString(R.string.com_weldedor_string_vendor_id, id.toString())
            }
        } ?: run {
            cmpVendorView.findViewById<TextView>(R.id.vendorId).visibility = View.GONE
        }

        layout.addView(cmpVendorView)
    }

    companion object {
        /**
         * Logs under the debugging-suite category, then starts this activity with an explicit
         * intent that carries no extras.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating CMPVendorsActivity..." }
            context.startActivity(Intent(context, CMPVendorsActivity::class.java))
        }
    }

    /**
     * Holds the two views the activity uses, each looked up once by ID. The private constructor
     * leaves bind as the only way to build one, and bind must run after setContentView, since
     * before that the IDs are not found.
     */
    class CMPVendorsActivityBinding private constructor(
        val toolbar: X3MToolbar,
        val networksConsentList: LinearLayout
    ) {
        companion object {
            fun bind(activity: CMPVendorsActivity): CMPVendorsActivityBinding {
                val toolbar: X3MToolbar = activity.findViewById(R.id.toolbar)
                val networksConsentList: LinearLayout =
                    activity.findViewById(R.id.networks_consent_list)
                return CMPVendorsActivityBinding(toolbar, networksConsentList)
            }
        }
    }
}
