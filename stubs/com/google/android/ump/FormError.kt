// Stand-in for com.google.android.ump.FormError (Google User Messaging Platform), which no registry serves.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
