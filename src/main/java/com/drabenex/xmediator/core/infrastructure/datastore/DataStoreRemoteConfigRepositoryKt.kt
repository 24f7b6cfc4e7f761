/*
 * Provides Category.RemoteConfig as a shorthand that always returns one shared REMOTE-CONFIG
 * category instance.
 */
@file:JvmName("DataStoreRemoteConfigRepositoryKt")

package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("REMOTE-CONFIG")

internal val Category.Companion.RemoteConfig: Category
    get() = logCategory
