package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** How a test walks the Debugging Suite: the SDK starts each screen, which is then created as Android would. */
internal object SuiteScreens {

    /** Creates and resumes the activity started last (by any activity or the application). */
    fun opened(): Activity {
        // nextStartedActivity takes the intent off Robolectric's record, so each started screen is
        // opened only once.
        val intent = checkNotNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) { "No activity was started" }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start and resume, then makes the activity visible, as a real launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains [text], ignoring case.
     */
    fun View.withText(text: String): List<View> = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
}
