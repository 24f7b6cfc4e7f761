/*
 * Downloads an image for a URL as a Flow whose emitted Bitmap may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow

interface ImageDownloader {
    fun getImage(url: String): Flow<Bitmap?>
}
