/*
 * Wraps one of three callables, chosen by kind: loading favorites through NorviniaDataSource,
 * loading a view model's favorites list, or completing a TaskCompletionSource with null. Each
 * constructor fixes kind and the target that call() casts back.
 */
package com.garlano.ituner.norvinia.sdk

import com.garlano.ituner.repositories.model.UserSelectableHolder
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.home.favorites.HomeFavoritesViewModel
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.Callable

class NorviniaFavoritesCallable : Callable<Any?> {
    // Selects which of the bundled callables call() performs
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(source: NorviniaDataSource?) {
        kind = 0
        target = source
    }

    constructor(model: HomeFavoritesViewModel?) {
        kind = 1
        target = model
    }

    constructor(source: TaskCompletionSource<*>?) {
        kind = 2
        target = source
    }

    @Suppress("UNCHECKED_CAST")
    override fun call(): Any? {
        when (kind) {
            0 -> return NorviniaDataSource.loadFavoritesSource(target as NorviniaDataSource?)
            1 -> {
                val model = target as HomeFavoritesViewModel
                FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: loading FAVORITES")
                // Loading is posted before the repository read, so observers can show progress
                // while call() runs.
                model.mutableItems.postValue(AppAsyncRequest.Loading)
                // Each holder is reduced to its selectable and duplicates are dropped, keeping
                // first-occurrence order: [A, B, A] yields [A, B].
                return model.contentRepository.getFavorites()
                    .map { holder: UserSelectableHolder -> holder.selectable }
                    .distinct()
            }
            else -> {
                (target as TaskCompletionSource<Any?>).setResult(null)
                // The line above completes the task source with a null result and throws if the
                // source was already completed; call() itself returns null.
                return null
            }
        }
    }
}
