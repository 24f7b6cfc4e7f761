/*
 * Sends log messages to Android logcat, choosing the Log priority call that matches each Level and
 * tagging every line with a fixed prefix and the category.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata

class LocalLoggingAppender : LoggingAppender {

    override fun setMetadata(metadata: Metadata) {
        super.setMetadata(metadata)
    }

    /**
     * The message lambda is invoked only inside the matching branch. A category whose string form
     * is Ads produces the tag [XMed:Ads].
     */
    override fun sendLog(category: Category, level: Level, message: () -> String) {
        when (level) {
            Level.DEBUG -> Log.d("[$TAG:$category]", message())
            Level.INFO -> Log.i("[$TAG:$category]", message())
            Level.WARN -> Log.w("[$TAG:$category]", message())
            Level.ERROR -> Log.e("[$TAG:$category]", message())
        }
    }

    /**
     * Any two instances compare equal because the class holds no state of its own. hashCode uses
     * the class hash so that it stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int = javaClass.hashCode()

    companion object {
        private const val TAG = "XMed"
    }
}
