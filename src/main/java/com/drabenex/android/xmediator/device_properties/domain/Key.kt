/*
 * Names every device property as an enum constant and derives each map key by lowercasing the
 * name, so HARDWARE_SCREEN_PPI becomes hardware_screen_ppi. CustomKey names go through the same
 * lowercasing.
 */
package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

enum class Key {
    CONNECTION_TYPE,
    DOWNSTREAM,
    UPSTREAM,
    SOFTWARE_OS_VERSION,
    SOFTWARE_OS_VERSION_RELEASE,
    SOFTWARE_OS_VERSION_SECURITY_PATCH,
    SOFTWARE_OS_VERSION_INCREMENTAL,
    SOFTWARE_OS_VERSION_CODENAME,
    SOFTWARE_OS_VERSION_PREVIEW_SDK_INT,
    SOFTWARE_USER_AGENT,
    SOFTWARE_COUNTRY,
    SOFTWARE_LANGUAGE,
    WEB_VIEW_PACKAGE_NAME,
    WEB_VIEW_PACKAGE_VERSION,
    LIFECYCLE_APP_VISIBILITY,
    MEMORY_APP_USAGE,
    MEMORY_APP_FREE_PERCENTAGE,
    MEMORY_APP_MAX,
    MEMORY_TOTAL,
    MEMORY_FREE,
    MEMORY_THRESHOLD,
    HARDWARE_MAKE,
    HARDWARE_MODEL,
    HARDWARE_VERSION,
    HARDWARE_DEVICE_TYPE,
    HARDWARE_ORIENTATION,
    HARDWARE_SCREEN_HEIGHT,
    HARDWARE_SCREEN_WIDTH,
    HARDWARE_SCREEN_PPI,
    TOTAL_ANR,
    TOTAL_CRASH;

    /**
     * toString returns the key, so a Key used in a string template prints its map key rather than
     * the enum name.
     */
    override fun toString(): String = key(this)
}

/**
 * Locale.US keeps the result independent of the device language, such as Turkish casing rules for
 * the letter I.
 */
fun key(key: Key): String = key.name.lowercase(Locale.US)

fun key(key: CustomKey): String = key.name.lowercase(Locale.US)

/**
 * The JvmName avoids a JVM clash: this extension compiles to a static method taking a CustomKey,
 * which is the same signature as key(CustomKey) above.
 */
@JvmName("keyOf")
fun CustomKey.key(): String = key(this)
