/*
 * Shows the debugging suite's main menu. It links to the integration report, in-app testing and
 * privacy screens, and shows which network is selected for in-app testing. onCreate creates the
 * coroutine scope and view model before the views and the observer use them. The observer then
 * keeps the selected-network panel in step with the view model's flow and with the live-testing
 * toggle. onDestroy releases both the scope and the view model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DebuggingSuiteActivity : Activity() {

    /**
     * Assigned in setUpFields, so it must not be read before onCreate has run it.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var viewModel: MainMenuContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_background)

        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()

        // Order matters: setUpViews and observeViewModel both use the scope and view model created
        // here.
        setUpFields()
        setUpViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // Clears the view model before cancelling this scope, which stops the UI collector.
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun setUpFields() {
        mainScope = CoroutineScope(Dispatchers.Main)
        viewModel = DIComponent.createMainMenuViewModel()
    }

    private fun setUpViews() {
        findViewById<View>(R.id.iconToolbarClose).setOnClickListener { finish() }

        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener {
            IntegrationReportActivity.launch(this)
        }

        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener {
            InAppNetworkTestingActivity.launch(this)
        }

        findViewById<View>(R.id.buttonFinishTest).setOnClickListener {
            showStopTestDialog()
        }

        // Hides the testing entry points when live testing is off; the observer below applies the
        // same toggle again on every emission.
        if (!XMediatorToggles.liveTestingEnabled) {
            findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
            findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
        }

        // The privacy button is only made visible and wired up when this toggle is on; otherwise
        // it keeps the visibility set in the layout.
        if (XMediatorToggles.isConsentResolverEnabled) {
            findViewById<View>(R.id.buttonPrivacySettings).apply {
                visibility = View.VISIBLE

                setOnClickListener {
                    PrivacySettingsActivity.launch(this@DebuggingSuiteActivity)
                }
            }
        }

        showDeveloperSettings()
    }

    private fun showDeveloperSettings() {
        // Adds the developer settings link only when this toggle is set.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        TextView(this).apply {
            text = "Developer settings"
            setOnClickListener { DeveloperSettingsScreen.showIn(this@DebuggingSuiteActivity) }

            // Converts 8 dp to pixels with the system display metrics, truncating the result; for
            // example, a density of 2.0 gives 16 px.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics
            ).toInt()
            setPadding(padding, padding, padding, padding)

            // Lays the link over the existing content instead of inserting it into the layout,
            // pinned to the bottom centre.
            addContentView(
                this,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
            )
        }
    }

    private fun observeViewModel() {
        // Runs on the main dispatcher, so each emission can update views directly on the UI
        // thread.
        mainScope.launch {
            viewModel.selectedNetwork.collect { network ->
                if (XMediatorToggles.liveTestingEnabled) {
                    findViewById<View>(R.id.buttonInAppTesting).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
                }

                // The partner panel shows only with a non-null network and live testing on; for
                // example, a null emission hides it even when testing is enabled.
                if (network != null && XMediatorToggles.liveTestingEnabled) {
                    findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).apply {
                        text = network
                    }
                    findViewById<View>(R.id.containerSelectedPartner).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<RemoteImageView>(R.id.networkImage).apply {
                        setNetworkImageUrlByName(network)
                    }
                } else {
                    findViewById<View>(R.id.containerSelectedPartner).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun showStopTestDialog() {
        // Asks for confirmation; only the positive button clears the selected network, and the
        // negative button just dismisses the dialog.
        AlertDialog
            .Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel.onFinishTestClicked()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ ->
                // Cancel button - do nothing
            }
            .show()
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            // The new-task flag lets this start from a context that is not an Activity, such as
            // the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
