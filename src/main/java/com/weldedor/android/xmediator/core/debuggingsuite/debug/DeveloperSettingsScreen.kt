/*
 * Shows a developer-settings dialog whose single row opens Google's Ad Inspector. The row is built
 * by addActionButton from a two-line list item with the theme's selectable background. Opening
 * first calls the optional Google adapter through reflection. If that throws, it logs a warning
 * and calls MobileAds directly, also through reflection, with a dynamic proxy as the close
 * listener. A failed fallback is only logged.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Proxy

internal object DeveloperSettingsScreen {
    fun showIn(activity: Activity) {
        // Vertical container for the action rows; it is handed to the dialog as its whole content
        // view.
        val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        rows.addActionButton("Google Ad Inspector", "Opens Google's Ad Inspector") { openGoogleAdInspector(activity) }
        AlertDialog.Builder(activity)
            .setTitle("Developer settings")
            .setView(rows)
            .show()
    }
}

internal fun LinearLayout.addActionButton(
    title: String?,
    description: String?,
    action: () -> Unit
) {
    val button = View.inflate(context, android.R.layout.simple_list_item_2, null)
    button.findViewById<TextView>(android.R.id.text1).text = title
    button.findViewById<TextView>(android.R.id.text2).text = description
    val typedValue = TypedValue()
    // Passing true resolves references, so resourceId ends up holding the drawable that gives the
    // row its pressed feedback.
    button.context.theme.resolveAttribute(
        android.R.attr.selectableItemBackground,
        typedValue,
        true
    )
    button.setBackgroundResource(typedValue.resourceId)
    // The action runs on every click; nothing here dismisses the dialog.
    button.setOnClickListener { action() }
    addView(button)
}

internal fun openGoogleAdInspector(context: Context) {
    try {
        openGoogleAdInspectorViaAdapter(context)
    } catch (t: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector through adapter: ${t.message}" }
        fallbackOpenGoogleAdInspector(context)
    }
}

// The Google adapter is optional, so it is reached through reflection
private fun openGoogleAdInspectorViaAdapter(context: Context) {
    // If the adapter is absent, Class.forName throws ClassNotFoundException, which
    // openGoogleAdInspector catches to reach the fallback. The null receiver in invoke means the
    // method is static.
    Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
        .getMethod(
            "openAdInspector",
            Context::class.java,
            Runnable::class.java,
        )
        .invoke(null, context, closeRunnable())
}

private fun fallbackOpenGoogleAdInspector(context: Context) {
    try {
        XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's AdInspector using fallback" }
        val mobileAdsClazz = Class.forName("com.google.android.gms.ads.MobileAds")
        val closeListener = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
        // The proxy implements the listener interface at runtime: only onAdInspectorClosed runs
        // the close log, and every other call on it returns null.
        mobileAdsClazz.getMethod("openAdInspector", Context::class.java, closeListener).invoke(
            null,
            context,
            Proxy.newProxyInstance(
                closeListener.classLoader, arrayOf(closeListener)
            ) { _, method, _ ->
                if (method.name == "onAdInspectorClosed") {
                    closeRunnable().run()
                }
                null
            })
    } catch (t: Exception) {
        // There is no further fallback, so when both paths fail the click only produces two
        // warnings.
        XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector using fallback: ${t.message}" }
    }
}

/**
 * Each call builds a new Runnable whose only effect is a debug log line.
 */
private fun closeRunnable() = Runnable {
    XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
}
