package com.google.android.gms.internal.measurement

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import app.billing.SwitchedLambda
import app.lifecycle2.AppLifecycleTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The photo explorer's settings, in the DataStore "photo_explorer_lib". */
private val Context.explorerSettings by preferencesDataStore("photo_explorer_lib")

/**
 * A setting of the photo explorer (kind 1: whether the pages show the photo with the text); [Y] is
 * its DataStore key, read through SwitchedLambda(2) with false when unset.
 */
class R1_2(val kind: Int) {
    val Y: Preferences.Key<Boolean> = booleanPreferencesKey("include_image")

    private val store get() = requireNotNull(AppLifecycleTracker.instance).context.explorerSettings

    /** The setting as it changes, held while [scope] lives; a failed read is a failed Result. */
    fun l(scope: CoroutineScope): StateFlow<Result<Boolean>> =
        store.data.map { Result.success(SwitchedLambda(2, this)(it) as Boolean) }
            .catch { emit(Result.failure(it)) }
            .stateIn(scope, SharingStarted.Eagerly, Result.success(false))

    /** Stores [value]. */
    suspend fun u(value: Boolean) {
        store.edit { it[Y] = value }
    }
}
