// Stand-in for com.google.android.ump.ConsentForm (Google User Messaging Platform), which no registry serves.
// A form is an AlertDialog on the activity with an OK button; when it is closed the form is complete and the listener
// gets no error. On a finishing activity it is not shown and the listener gets FormError code 3.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog

class ConsentForm internal constructor(private val title: String) {

    internal fun show(activity: Activity, listener: OnConsentFormDismissedListener, onClosed: () -> Unit) {
        if (activity.isFinishing) {
            return postOnMain {
                listener.onConsentFormDismissed(FormError(ERROR_CODE_INVALID_OPERATION, "The activity is finishing."))
            }
        }
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                onClosed()
                listener.onConsentFormDismissed(null)
            }
            .show()
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
