package com.drabenex.android.xmediator.device_properties.domain

import android.app.Application

/** Represents a source of device information. */
interface PropertyProvider {

    /**
     * Initializes this provider.
     *
     * @param application The application which [PropertyProvider] will use to retrieve information.
     */
    fun initialize(application: Application)

    /**
     * May return an empty map, e.g. before initialize. Callers should not assume any key is
     * present.
     */
    fun getInfoMap(infoLevel: InfoLevel): Map<String, Any>

    /** Stop this producer to avoid leaking resources. */
    fun close()
}
