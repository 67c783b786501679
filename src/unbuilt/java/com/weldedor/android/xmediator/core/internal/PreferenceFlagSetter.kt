/*
 * Suspending preferences edit that sets the child-directed consent flag to true.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal val setCOPPA: suspend (MutablePreferences) -> Unit = { preferences: MutablePreferences ->
    preferences.set(
        ConsentInformationStore.childDirectedKey,
        true
    )
}
