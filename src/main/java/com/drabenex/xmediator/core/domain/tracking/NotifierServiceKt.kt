/*
 * Defines one shared logging category named NOTIFIER and exposes it on Category's companion for
 * the notifier's log calls.
 */
@file:JvmName("NotifierServiceKt")

package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.utils.logging.Category

private val notifierCategory = Category("NOTIFIER")

internal val Category.Companion.Notifier: Category
    get() = notifierCategory
