/*
 * Defines the "SI-AUTOLOADING" log category; its getter builds a new Category on every read.
 */
@file:JvmName("AutoLoadingFullscreenKt")

package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.autoloadingAd: Category
    get() = Category("SI-AUTOLOADING")
