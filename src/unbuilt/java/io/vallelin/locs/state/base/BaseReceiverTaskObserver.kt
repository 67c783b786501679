/*
 * Bridges a BroadcastReceiver into the Observable built by BaseObservable. Each subscription first
 * awaits the request task, whose errors go to the emitter, then registers the receiver with the
 * subclass's intent filter. Each received intent is converted, passed to handleResult and emitted,
 * and disposal unregisters the receiver. The context defaults to the application context and the
 * timeout to 15 seconds.
 */
package io.vallelin.locs.state.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.utils.ThreadUtils
import io.vallelin.wireless.utils.tryOnNext
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

internal abstract class BaseReceiverTaskObserver<TASK_RESULT, RESULT>(
    val context: Context = ContextProvider.applicationContext,
    timeoutMillis: Long = TimeUnit.SECONDS.toMillis(15),
    val isTest: Boolean = false
): BaseTaskObserver<TASK_RESULT, RESULT>(
    timeoutMillis
), ReceiverContract {


    /**
     * With isTest true, intents are handled on the receiving thread instead of through
     * ThreadUtils.execute, so a test can check the result right after delivery.
     */
    val receiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isTest) {
                onReceivedSync(intent)
            } else {
                onReceived(intent)
            }
        }
    }

    /**
     * Description: Handle convert [Intent] to [RESULT].
     *
     * @param intent Intent
     * @return RESULT
     * **/
    abstract fun convert(intent: Intent?): RESULT?


    open fun handleResult(result: RESULT) {}

    /**
     * ************************************************
     *
     * From [BaseTaskObserver]
     *
     * ************************************************
     * */

    override fun onObservableCreate(emitter: ObservableEmitter<RESULT>) {
        super.onObservableCreate(emitter)
        // Registration happens on every subscription; observeUpdates attaches the matching
        // unregister step through provideDisposableAction.
        registerReceiver(context)
    }

    fun onReceived(intent: Intent?) {
        ThreadUtils.execute { onReceivedSync(intent = intent) }
    }

    fun onReceivedSync(intent: Intent?) {
        // A null conversion drops the intent, so neither handleResult nor the emitter sees it;
        // handleResult always runs before emission.
        convert(intent)?.let { result ->
            handleResult(result)

            // emitter stays null until observeUpdates is subscribed, and then holds the latest
            // subscriber's emitter.
            emitter?.run {
                tryOnNext(this, result)
            }
        }
    }


    /**
     * ************************************************
     *
     * From [BaseObservable]
     *
     * ************************************************
     * */

    override fun provideDisposableAction(emitter: ObservableEmitter<RESULT>): Action {
        return object: Action {
            override fun run() {
                // Uses the constructor context, so it unregisters the same receiver instance that
                // onObservableCreate registered.
                unregisterReceiver(context)
            }
        }
    }


    /**
     * ************************************************
     *
     * From [ReceiverContract]
     *
     * ************************************************
     * */

    override fun provideReceiver(): BroadcastReceiver = receiver

}
