/*
 * Turns broadcast intents into an Observable. Each subscription registers its own receiver, with a
 * filter for the given actions, and unregisters it when the subscription is disposed. Received
 * intents whose action is in the list are emitted through tryOnNext from a task handed to
 * ThreadUtils.execute. The optional callback runs once registration is done.
 */
package io.vallelin.locs.work.workers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.vallelin.locs.utils.ThreadUtils
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

class IntentActionsObserver(val context: Context,
                            val actions: List<String>) {

    fun observeIntents(actionAfterCreate: () -> Unit = {}): Observable<Intent> {
        return Observable
            .create<Intent> { emitter ->

                val enforcerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Emission is handed to ThreadUtils.execute rather than done directly
                        // inside onReceive.
                        ThreadUtils.execute {

                            // Intents with an action outside the list, or with a null action, are
                            // silently dropped.
                            when(intent.action) {
                                in actions -> tryOnNext(emitter, intent)
                            }

                        }
                    }
                }
                context.registerReceiver(
                    enforcerReceiver,
                    IntentFilter().apply {
                        actions.forEach {
                            addAction(it)
                        }
                    })


                // Disposing the subscription unregisters this receiver, so each subscriber's
                // receiver is removed exactly when it stops listening.
                emitter.setDisposable(Disposables.fromAction {
                    context.unregisterReceiver(enforcerReceiver)
                })

                // Runs only after the receiver is registered, so a broadcast this callback
                // triggers can still be caught.
                actionAfterCreate()
            }

    }

}
