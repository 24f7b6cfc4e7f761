/*
 * Loads a network's logo into the view from a fixed URL template with the given name placed into
 * it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

private const val IMAGE_URL = "https://assets.example/networks/%s.png"

internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    val uri = IMAGE_URL.format(name)
    setImageUrl(uri)
}
