/*
 * Pulls the decimal slot number after a format-specific marker out of a tag string; a tag without
 * the marker yields null.
 */
package com.drabenex.xmediator.mediation.aps.conversion

import kotlin.text.Regex

private val interstitialRegex = "mFSp(\\d+)".toRegex()
private val videoRegex = "mVp(\\d+)".toRegex()
private val bannerRegex = "[m|o]320x50p(\\d+)".toRegex()

internal fun String.videoTagToSlot(): Long? {
    return videoRegex.findSlot(this)
}

internal fun String.interstitialTagToSlot(): Long? {
    return interstitialRegex.findSlot(this)
}

internal fun String.bannerTagToSlot(): Long? {
    return bannerRegex.findSlot(this)
}

/**
 * Only the first match anywhere in the tag counts; digits beyond Long range make toLong throw.
 */
private fun Regex.findSlot(value: String): Long? {
    val result = find(value)

    return if (result != null) {
        val (slot) = result.destructured
        slot.toLong()
    } else {
        null
    }
}
