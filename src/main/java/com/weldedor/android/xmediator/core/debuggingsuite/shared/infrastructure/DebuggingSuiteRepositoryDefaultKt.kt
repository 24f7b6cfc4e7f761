/*
 * Adds a debuggingSuite property to Category's companion that gives the suite's log category.
 */
@file:JvmName("DebuggingSuiteRepositoryDefaultKt")

package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Created once, so every read of debuggingSuite returns this same instance.
 */
private val logCategory = Category("DEBUGGING-SUITE")

val Category.Companion.debuggingSuite: Category
    get() = logCategory
