// Stand-in for com.google.android.ump.ConsentDebugSettings (Google User Messaging Platform), which no registry serves.
// Its debug geography is what ConsentInformation takes as the user's region.
package com.google.android.ump

import android.content.Context

class ConsentDebugSettings private constructor(internal val debugGeography: Int, internal val forceTesting: Boolean) {

    class Builder(context: Context) {
        private var debugGeography = 0
        private var forceTesting = false

        fun setDebugGeography(debugGeography: Int): Builder = apply { this.debugGeography = debugGeography }

        fun setForceTesting(forceTesting: Boolean): Builder = apply { this.forceTesting = forceTesting }

        fun build(): ConsentDebugSettings = ConsentDebugSettings(debugGeography, forceTesting)
    }

    object DebugGeography {
        const val DEBUG_GEOGRAPHY_EEA = 1
        const val DEBUG_GEOGRAPHY_NOT_EEA = 2
    }
}
