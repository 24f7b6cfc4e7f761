/*
 * Keeps downloaded bitmaps in memory for the whole process, keyed by URL. The concurrent map lets
 * download coroutines save while other threads read, and a later save for a URL replaces the
 * earlier bitmap.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

object InMemoryImagesRepository {
    private val images = ConcurrentHashMap<String, Bitmap>()

    fun save(url: String, bitmap: Bitmap) {
        images[url] = bitmap
    }

    fun get(url: String): Bitmap? = images[url]
}
