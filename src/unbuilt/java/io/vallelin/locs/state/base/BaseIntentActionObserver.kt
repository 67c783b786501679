package io.vallelin.locs.state.base

import android.content.Intent
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.work.workers.IntentActionsObserver
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Observing starts from this constructor, before any subclass properties are initialized.
 */
internal abstract class BaseIntentActionObserver<ITEM, LISTENER>(
    val actions: List<String> = listOf(),
    intentActionsObserver: IntentActionsObserver =
        IntentActionsObserver(ContextProvider.applicationContext, actions),
    val compositeDisposable: CompositeDisposable =
        CompositeDisposable(),
    val listeners: CopyOnWriteArrayList<LISTENER> =
        CopyOnWriteArrayList()
) {

    /**
     * Each subscription is added to compositeDisposable so stopObserving can cancel it.
     */
    val observer: Observer<Intent> = object : Observer<Intent> {

        override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
        }

        override fun onError(e: Throwable) {
            onObserverError(e)
        }

        override fun onComplete() {}

        override fun onNext(intent: Intent) {
            // A null item is dropped and no listener is called.
            convertIntentToItem(intent)?.run {
                onNextItem(this)
            }
        }

    }

    /**
     * observer is declared above, so it is already set here, but intents may arrive before a
     * subclass finishes construction.
     */
    init {
        startObserving(intentActionsObserver)
    }

    /**
     * Adds listener to the [listeners].
     *
     * @param listener LISTENER
     * **/
    fun addListener(listener: LISTENER) {
        // CopyOnWriteArrayList lets listeners be added or removed while onNextItem iterates on
        // another thread.
        listeners.add(listener)
    }

    /**
     * Removes listener from the [listeners] if exists.
     *
     * @param listener LISTENER
     * **/
    fun removeListener(listener: LISTENER) {
        listeners.remove(listener)
    }

    /**
     * Description: Handle convert [Intent] to ITEM. Return null to ignore.
     *
     * @param intent Intent
     * @return ITEM
     * **/
    abstract fun convertIntentToItem(intent: Intent): ITEM

    /**
     * Description: Handle onError of the [observer].
     *
     * @param e Throwable
     * **/
    abstract fun onObserverError(e: Throwable)

    /**
     * Description: Handle result and decide what to do next. For example
     * notify listeners.
     *
     * @param item ITEM
     * **/
    abstract fun onNextItem(item: ITEM)

    /**
     * Description: Start observing registered [IntentActionsObserver]
     * through provided [observer].
     * **/
    fun startObserving(
        intentActionsObserver: IntentActionsObserver
    ) {
        // Subscription and delivery each get a new thread, so onNextItem never runs on the
        // caller's thread.
        intentActionsObserver.observeIntents()
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .subscribe(observer)
    }

    /**
     * Description: Stop observing [IntentActionsObserver] registered ones
     * by disposing the current [compositeDisposable].
     * **/
    fun stopObserving() {
        // A disposed CompositeDisposable disposes anything added later, so observing cannot be
        // restarted on this instance.
        compositeDisposable.dispose()
    }

}
