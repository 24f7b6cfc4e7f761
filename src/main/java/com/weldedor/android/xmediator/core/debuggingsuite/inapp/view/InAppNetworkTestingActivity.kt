/*
 * Shows a list of networks for in-app testing and lets the user start a test on one network or
 * stop the running test, each after a confirmation dialog. onCreate sets up the scope, view model
 * and adapter before wiring views and observers, because those later steps read the lateinit
 * fields. Each list the view model emits fills the adapter and records which row is selected.
 * Clicks compare against that recorded row to choose between the stop dialog and the start dialog.
 * An Exit navigation event or the toolbar's navigation action finishes the activity, and onDestroy
 * releases the listener, the view model and the scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.Navigation
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class InAppNetworkTestingActivity : Activity() {

    private lateinit var mainScope: CoroutineScope
    private lateinit var viewModel: InAppNetworkTestingContract
    /**
     * Position of the selected network, or -1 when none is selected, in which case no click
     * matches it and every click offers a new test.
     */
    private var previousSelectedNetwork = -1
    lateinit var adapter: NetworksListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        actionBar?.hide()

        setupFields()
        setupViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // Detaches the click listener from the adapter, then clears the view model and cancels the
        // scope, which ends both flow collectors.
        adapter.onItemClickListener = null
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        // The Main dispatcher lets the collectors update the adapter and call finish on the UI
        // thread.
        mainScope = CoroutineScope(Dispatchers.Main)
        viewModel = DIComponent.createInAppNetworkTestingViewModel()
        adapter = NetworksListAdapter()
        adapter.onItemClickListener = ::showConfirmationDialog
    }

    private fun setupViews() {
        val listView: ListView = findViewById(R.id.networksList)
        listView.adapter = adapter
        // Every recycled row is cast to NetworkItemView, so the adapter must only create views of
        // that type.
        listView.setRecyclerListener {
            (it as NetworkItemView).onViewRecycled()
        }
        findViewById<X3MToolbar>(R.id.toolbar)
            .setNavigationAction {
                finish()
            }
    }

    private fun observeViewModel() {
        mainScope.launch {
            viewModel.networks.collect {
                // This is recomputed on each emission before the list is submitted, so later
                // clicks are compared with the latest selection.
                previousSelectedNetwork = it.indexOfFirst { data -> data.isSelected }
                adapter.submitList(it)
            }
        }
        mainScope.launch {
            viewModel.navigation.collect {
                // Only Exit is handled, and any other navigation value is ignored.
                when (it) {
                    is Navigation.Exit -> finish()
                    else -> Unit
                }
            }
        }
    }

    private fun showConfirmationDialog(networkPosition: Int) {
        // For example, if row 2 is selected, tapping row 2 offers to stop the test, while tapping
        // row 4 offers to start a test on network 4.
        if (networkPosition == previousSelectedNetwork) {
            showStopTestDialog()
        } else {
            showSelectNewNetworkDialog(networkPosition)
        }
    }

    private fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel.stopTest()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun showSelectNewNetworkDialog(networkPosition: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _, _ ->
                viewModel.onNetworkSelected(networkPosition)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    companion object {
        /**
         * Builds an explicit intent with no extras, so the screen's state comes only from the view
         * model created in onCreate.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating InAppNetworkTestingActivity..." }
            val intent = Intent(context, InAppNetworkTestingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
