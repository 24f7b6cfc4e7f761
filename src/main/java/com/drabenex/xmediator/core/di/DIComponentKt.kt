/*
 * Adds two Context extension properties, each backed by its own named Preferences DataStore.
 * General settings and waterfall data therefore live in separate files.
 */
@file:JvmName("DIComponentKt")

package com.drabenex.xmediator.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore instance per name for the process.
 */
internal val Context.xMediatorDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "xmediator_datastore"
)
internal val Context.waterfallDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "xmediator_waterfall_datastore"
)
